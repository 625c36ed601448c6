/* Stand-in for the outside web framework's converter of database-localized values. */
package com.sterlingcommerce.ui.web.framework.presentation.data;

public class SCUIDBLocalizedDataConvertor {
}

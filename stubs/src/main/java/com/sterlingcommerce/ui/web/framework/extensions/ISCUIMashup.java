/* Stand-in for the outside web framework's mashup interface. */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

public interface ISCUIMashup {

	Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext);
}

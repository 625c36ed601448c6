/* Stand-in for the outside framework's common helpers: only the members this project calls. */
package com.yantra.yfc.util;

import com.yantra.yfc.core.YFCObject;

public class YFCCommon extends YFCObject {
}

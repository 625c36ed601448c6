/* Stand-in for the outside framework's per-thread user context: only the members this project calls; it keeps the user id of the current thread. */
package com.yantra.yfc.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCUserContext {

	private static final Logger LOG = LoggerFactory.getLogger(YFCUserContext.class);

	private static final ThreadLocal<YFCUserContext> CURRENT = ThreadLocal.withInitial(YFCUserContext::new);

	private String userId;

	private YFCUserContext() {
	}

	/** The context of the current thread. */
	public static YFCUserContext getInstance() {
		return CURRENT.get();
	}

	public void setUserId(String userId) {
		this.userId = userId;
		LOG.debug("User context: user id {}", userId);
	}
}

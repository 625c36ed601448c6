/* Stand-in for the outside framework's server registry: only the members this project calls; it keeps the names of the traceable components. */
package com.yantra.ycp.sys.admin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YantraServer {

	private static final Logger LOG = LoggerFactory.getLogger(YantraServer.class);

	private static final Set<String> TRACEABLE_COMPONENTS = new CopyOnWriteArraySet<String>();

	private YantraServer() {
	}

	public static void addTraceableComponentsForWUFConsole(String componentName) {
		if (componentName != null && TRACEABLE_COMPONENTS.add(componentName)) {
			LOG.debug("Traceable component added: {}", componentName);
		}
	}
}

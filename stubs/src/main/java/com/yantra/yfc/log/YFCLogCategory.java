/* Stand-in for the outside framework's logging category: only the members this project calls, over slf4j. */
package com.yantra.yfc.log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCLogCategory {

	/** Start times of the running timers of this thread, by timer name. */
	private static final ThreadLocal<Map<String, Long>> TIMERS = ThreadLocal.withInitial(HashMap::new);

	private final Logger logger;

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class<?> cls) {
		return new YFCLogCategory(LoggerFactory.getLogger(cls));
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(LoggerFactory.getLogger(name));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.valueOf(message));
		}
	}

	/** Verbose is the level below debug: slf4j's trace. */
	public boolean isVerboseEnabled() {
		return logger.isTraceEnabled();
	}

	public void verbose(Object message) {
		if (logger.isTraceEnabled()) {
			logger.trace(String.valueOf(message));
		}
	}

	public void error(String message) {
		logger.error(message);
	}

	/** An exception is logged with its stack trace, anything else as its text. */
	public void error(Object message) {
		if (message instanceof Throwable) {
			Throwable t = (Throwable) message;
			logger.error(String.valueOf(t.getMessage()), t);
		} else {
			logger.error(String.valueOf(message));
		}
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void info(Object message) {
		if (logger.isInfoEnabled()) {
			logger.info(String.valueOf(message));
		}
	}

	/** Timers are reported at debug level. */
	public boolean isTimerEnabled() {
		return logger.isDebugEnabled();
	}

	public void beginTimer(String name) {
		TIMERS.get().put(name, Long.valueOf(System.nanoTime()));
		if (logger.isDebugEnabled()) {
			logger.debug("Timer started: {}", name);
		}
	}

	public void endTimer(String name) {
		Long start = TIMERS.get().remove(name);
		if (logger.isDebugEnabled()) {
			if (start == null) {
				logger.debug("Timer ended: {} (never started)", name);
			} else {
				logger.debug("Timer ended: {} took {} ms", name, Long.valueOf((System.nanoTime() - start.longValue()) / 1000000L));
			}
		}
	}
}

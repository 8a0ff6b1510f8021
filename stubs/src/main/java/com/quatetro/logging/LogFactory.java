/*
 * Stand-in for the maker's logging library, which no registry serves: only the members that the
 * code calls, handing on to commons-logging.
 */
package com.quatetro.logging;

/**
 * Gives the loggers of the <code>com.quatetro.logging</code> stand-in.
 */
public class LogFactory
{
	/**
	 * @param name the name of the logger
	 * @return the logger of the given name
	 */
	public static Log getLog(String name) {
		return new Log(org.apache.commons.logging.LogFactory.getLog(name));
	}

	/**
	 * @param name the name of the logger
	 * @param sub the name of the sub-logger
	 * @return the logger named <code>name.sub</code>
	 */
	public static Log getLog(String name, String sub) {
		return getLog(name + "." + sub);
	}
}

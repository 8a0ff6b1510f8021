/*
 * Stand-in for the maker's logging library, which no registry serves: only the members that the
 * code calls, handing on to commons-logging. A message key is written with its arguments, since
 * the catalog of message texts is not in the project.
 */
package com.quatetro.logging;

import java.util.Arrays;

/**
 * A named logger whose messages are keys into a message catalog.
 */
public class Log
{
	/** The commons-logging logger that the messages are handed on to */
	private final org.apache.commons.logging.Log delegate;

	/**
	 * Creates a logger handing on to the given commons-logging logger.
	 * @param delegate the commons-logging logger
	 */
	Log(org.apache.commons.logging.Log delegate) {
		this.delegate = delegate;
	}

	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return delegate.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return delegate.isWarnEnabled();
	}

	/**
	 * Logs a plain debug text.
	 * @param message the text to log
	 */
	public void debug(String message) {
		delegate.debug(message);
	}

	/**
	 * Logs the message of the given key at info level.
	 * @param key the key of the message
	 * @param args the arguments of the message
	 */
	public void info(String key, Object[] args) {
		delegate.info(format(key, args));
	}

	/**
	 * Logs the message of the given key at warn level.
	 * @param key the key of the message
	 * @param args the arguments of the message
	 */
	public void warn(String key, Object[] args) {
		delegate.warn(format(key, args));
	}

	/**
	 * Logs the message of the given key at warn level, with its cause.
	 * @param key the key of the message
	 * @param cause the exception that caused the message
	 * @param args the arguments of the message
	 */
	public void warn(String key, Throwable cause, Object[] args) {
		delegate.warn(format(key, args), cause);
	}

	/**
	 * Logs the message of the given key at error level.
	 * @param key the key of the message
	 * @param args the arguments of the message
	 */
	public void error(String key, Object[] args) {
		delegate.error(format(key, args));
	}

	/**
	 * Writes the key followed by its arguments, e.g. <code>1019 [/tmp/in/a.txt, /out/a.txt]</code>.
	 */
	private static String format(String key, Object[] args) {
		return key + " " + Arrays.asList(args);
	}
}

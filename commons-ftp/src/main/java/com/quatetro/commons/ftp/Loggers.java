/*
 * Package-wide Log constants, both named "ftpts", the second with a "debug" qualifier.
 */
package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;

interface Loggers
{
	public static final Log MAIN = LogFactory.getLog("ftpts");
	public static final Log DEBUG = LogFactory.getLog("ftpts", "debug");
}

/*
 * Stand-in for the maker's utility library, which no registry serves: only the member that the
 * code calls, handing on to the JDK.
 */
package com.quatetro.wutil;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class WFile
{
	/**
	 * Creates an empty file in the default temporary directory.
	 * @param prefix the prefix of the file name
	 * @param suffix the suffix of the file name
	 * @return the created file
	 * @throws IOException when the file could not be created
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix);
	}
}

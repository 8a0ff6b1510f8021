/*
 * Stand-in for the maker's validation library, which no registry serves: only the members that
 * the code calls.
 */
package com.quatetro.kernel.validation;

import java.io.File;

/**
 * Argument checks that throw an <code>IllegalArgumentException</code> naming the value when they
 * do not hold.
 */
public class ValidateUtils
{
	/**
	 * @param value the value to check
	 * @param name the name of the value
	 */
	public static void notNull(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException("<" + name + "> is null");
		}
	}

	/**
	 * @param directory the directory that must exist
	 */
	public static void directoryExists(File directory) {
		if (!directory.exists()) {
			throw new IllegalArgumentException("Directory <" + directory + "> doesn't exist");
		}
	}

	/**
	 * @param directory the path that must denote a directory
	 */
	public static void isDirectory(File directory) {
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException("<" + directory + "> isn't a directory");
		}
	}

	/**
	 * @param file the file that must exist
	 */
	public static void fileExists(File file) {
		if (!file.exists()) {
			throw new IllegalArgumentException("File <" + file + "> doesn't exist");
		}
	}
}

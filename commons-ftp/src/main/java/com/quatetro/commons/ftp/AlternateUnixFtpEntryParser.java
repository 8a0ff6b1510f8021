package com.quatetro.commons.ftp;

import java.text.ParseException;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ConfigurableFTPFileEntryParserImpl;

/**
 * Parser of Unix-style listing lines without the link-count column, such as
 * <code>-rw-r--r--   owner   group   1234 Jan 31 12:00 name</code>. It is tried when the
 * standard Unix parser does not read a line.
 */
class AlternateUnixFtpEntryParser extends ConfigurableFTPFileEntryParserImpl
{
	/** Type, three permission triads, owner, group, size, date and name */
	private static final String REGEX =
		"([bcdlps-])([r-][w-][xsStT-])([r-][w-][xsStT-])([r-][w-][xsStT-])\\+?\\s+"
		+ "(\\S+)\\s+(\\S+)\\s+(\\d+)\\s+([a-zA-Z]{3}\\s+\\d{1,2}\\s+(?:\\d{4}|\\d{1,2}:\\d{2}))\\s+(.+)";

	/**
	 * Constructor of <code>AlternateUnixFtpEntryParser</code> class
	 */
	public AlternateUnixFtpEntryParser() {
		super(REGEX);
		configure(null);
	}

	/**
	 * @see org.apache.commons.net.ftp.FTPFileEntryParser#parseFTPEntry(java.lang.String)
	 */
	public FTPFile parseFTPEntry(String entry) {
		if (!matches(entry)) {
			return null;
		}
		FTPFile file = new FTPFile();
		file.setRawListing(entry);
		char type = group(1).charAt(0);
		file.setType(type == 'd' ? FTPFile.DIRECTORY_TYPE
			: type == 'l' ? FTPFile.SYMBOLIC_LINK_TYPE
			: type == '-' ? FTPFile.FILE_TYPE : FTPFile.UNKNOWN_TYPE);
		for (int access = FTPFile.USER_ACCESS; access <= FTPFile.WORLD_ACCESS; access++) {
			String triad = group(2 + access);
			file.setPermission(access, FTPFile.READ_PERMISSION, triad.charAt(0) != '-');
			file.setPermission(access, FTPFile.WRITE_PERMISSION, triad.charAt(1) != '-');
			file.setPermission(access, FTPFile.EXECUTE_PERMISSION, triad.charAt(2) != '-' && !Character.isUpperCase(triad.charAt(2)));
		}
		file.setUser(group(5));
		file.setGroup(group(6));
		file.setSize(Long.parseLong(group(7)));
		try {
			file.setTimestamp(parseTimestamp(group(8)));
		}
		catch (ParseException e) {
			// An unreadable date leaves the timestamp unset, the rest of the entry is kept
		}
		file.setName(group(9));
		return file;
	}

	/**
	 * @see org.apache.commons.net.ftp.parser.ConfigurableFTPFileEntryParserImpl#getDefaultConfiguration()
	 */
	protected FTPClientConfig getDefaultConfiguration() {
		return new FTPClientConfig(FTPClientConfig.SYST_UNIX, "MMM d yyyy", "MMM d HH:mm", null, null, null);
	}
}

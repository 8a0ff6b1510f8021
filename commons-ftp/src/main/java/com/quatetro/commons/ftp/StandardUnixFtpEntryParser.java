package com.quatetro.commons.ftp;

import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * Parser of the standard Unix listing format, tried first by the parser of
 * <code>{@link AlternateFtpFileEntryParserFactory}</code>.
 */
class StandardUnixFtpEntryParser extends UnixFTPEntryParser
{
}

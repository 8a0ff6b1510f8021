/*
 * Replaces the Unix listing parser that the commons-net parser factory hands out with a composite
 * of two entry parsers, so that listings in either Unix style can be read.
 */
package com.quatetro.commons.ftp;

import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.CompositeFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;

class AlternateFtpFileEntryParserFactory extends DefaultFTPFileEntryParserFactory
{
    /**
     * Constructor of <code>AlternateFtpFileEntryParserFactory</code> class
     */
    public AlternateFtpFileEntryParserFactory () {
    }
    
    /**
     * @see org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory#createUnixFTPEntryParser()
     */
    @Override
    public FTPFileEntryParser createUnixFTPEntryParser() {
        // Order matters: the composite tries the standard Unix parser before the alternate one.
        return new CompositeFileEntryParser(new FTPFileEntryParser[] {
            new StandardUnixFtpEntryParser(),
            new AlternateUnixFtpEntryParser()
        });
    }
}

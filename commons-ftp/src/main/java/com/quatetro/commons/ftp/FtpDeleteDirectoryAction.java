package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The class <code>FtpDeleteDirectoryAction</code> allows to delete an empty
 * remote directory. The deletion is not recursive and all files and
 * sub-directories must have been previously deleted.
 * 
 * 
 */
public class FtpDeleteDirectoryAction extends FtpAction
{
    /**
     * The remote directory to delete
     */
    protected String remoteDirectory;

    /*
     * (non-Javadoc)
     * 
     * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
     */
    @Override
    public boolean execute ( FTPClient client ) throws FtpException
    {
        boolean success = false;

        // Checked before any server call. Blank means null, empty or whitespace only.
        if ( StringUtils.isBlank( remoteDirectory ) ) {
            throw new FtpException( "Attribute <remoteDirectory> is mandatory with FTPDeleteDirectoryAction" );
        }
        // Suppress trailing / if needed
        String remoteDir = remoteDirectory;
        // Removes only one trailing '/'. For example, '/a/b/' becomes '/a/b', but '/a/b//' becomes
        // '/a/b/'.
        if ( remoteDir.endsWith( FTP_FILE_SEPARATOR ) ) {
            remoteDir = StringUtils.chop( remoteDir );
        }

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Removing remote directory <" + remoteDir + "> ..." );
        }

        try {
            // A false result means the server refused, for example because the directory is not
            // empty. That gives a warning, not an exception. Only I/O failures throw.
            success = client.removeDirectory( remoteDir );
        } catch ( IOException e ) {
            throw new FtpException( "I/O error when removing remote directory <" + remoteDir + ">", e );
        }
        if ( success ) {
            if ( logger.isInfoEnabled() ) {
                logger.info( "1020", new Object[] { remoteDir } );
            }
        } else {
            logger.warn( "2013", new Object[] { remoteDir } );
        }

        // A non-critical action reports true even when the server refused.
        return ( isCritical() ? success : true );
    }

    /**
     * @return Returns the remoteDirectory.
     */
    public String getRemoteDirectory ()
    {
        return remoteDirectory;
    }

    /**
     * @param remoteDirectory
     *            The remoteDirectory to set.
     */
    public void setRemoteDirectory ( String remoteDirectory )
    {
        this.remoteDirectory = remoteDirectory;
    }
}

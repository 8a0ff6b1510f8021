package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The class <code>FtpDeleteFileAction</code> allows to delete a remote file on
 * the FTP connection.
 * 
 * 
 */
public class FtpDeleteFileAction extends FtpAction
{
    /**
     * The pathName
     */
    protected String pathName;

    /**
     * Constructor of <code>FtpDeleteFileAction</code> class
     * @param pathName
     *            the path of the file to delete
     */
    public FtpDeleteFileAction ( String pathName )
    {
        this.pathName = pathName;
    }

    /**
     * Constructor of <code>FtpDeleteFileAction</code> class
     */
    public FtpDeleteFileAction ()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp
     * .FTPClient)
     */
    @Override
    public boolean execute ( FTPClient client ) throws FtpException
    {
        boolean success = false;

        try {

            // Sits inside the try block, but an FtpException is not an IOException, so it
            // propagates unchanged.
            if ( StringUtils.isBlank( pathName ) ) {
                throw new FtpException( "Attribute <pathName> is mandatory with FTPDeleteFileAction" );
            }

            if ( logger.isDebugEnabled() ) {
                logger.debug( "Deleting remote file <" + pathName + "> ..." );
            }

            // A false result means the server refused the deletion. Only an I/O failure throws.
            success = client.deleteFile( pathName );

        } catch ( IOException e ) {
            throw new FtpException( "I/O error when deleting remote file <" + pathName + ">", e );
        }

        if ( success ) {
            logger.info( "1011", new Object[] { pathName } );
        } else {
            logger.warn( "2005", new Object[] { pathName } );
        }

        // A non-critical action reports true even when the server refused.
        return ( isCritical() ? success : true );
    }

    /**
     * @return Returns the pathName.
     */
    public String getPathName ()
    {
        return pathName;
    }

    /**
     * @param pathName
     *            The pathName to set.
     */
    public void setPathName ( String pathName )
    {
        // DeleteDirectoryListener reuses one instance and sets this before every execute.
        this.pathName = pathName;
    }

}

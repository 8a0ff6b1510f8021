package com.quatetro.commons.ftp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The class <code>FtpDownloadDirectoryAction</code> allows to download a remote
 * directory and all its contents (files and sub-directories) to a local
 * directory.
 * 
 * 
 */
public class FtpDownloadDirectoryAction extends FtpAction
{
    /**
     * The remote directory to download
     */
    protected String remoteDirectory;

    /**
     * The destination local directory
     */
    protected String localDirectory;

    /*
     * (non-Javadoc)
     * 
     * @see com.quatetro.commons.ftp.FtpAction#execute(org.apache.commons.net.ftp.FTPClient)
     */
    @Override
    public boolean execute ( FTPClient client ) throws FtpException
    {
        boolean success = false;

        // Both attributes are checked before any server call, the local one first.
        if ( StringUtils.isBlank( localDirectory ) ) {
            throw new FtpException( "Attribute <localDirectory> is mandatory with FTPDownloadDirectoryAction" );
        }
        if ( StringUtils.isBlank( remoteDirectory ) ) {
            throw new FtpException( "Attribute <remoteDirectory> is mandatory with FTPDownloadDirectoryAction" );
        }

        DownloadDirectoryListener listener = new DownloadDirectoryListener( client );
        // Must be set before explore, because onExplorationStarted copies it as the local root.
        listener.setStartingLocalDirectory( localDirectory );

        FtpDirectoryExplorer explorer = new FtpDirectoryExplorer();
        explorer.setListener( listener );

        // explore both walks the tree and downloads. The first failed file aborts the run and
        // surfaces as an FtpException wrapping an ExplorationException.
        try {
            // Traverse the directory (and all sub-directories)
            explorer.explore( client, remoteDirectory, true );

            success = true;

        } catch ( IOException e ) {
            throw new FtpException( "I/O error", e );
        } catch ( ExplorationException e ) {
            throw new FtpException( "Error when exploring remote directory <" + remoteDirectory + ">", e );
        }

        if ( success ) {
            if ( logger.isInfoEnabled() ) {
                logger.info( "1034", new Object[] { remoteDirectory, localDirectory } );
            }
        } else {
            logger.warn( "2018", new Object[] { remoteDirectory, localDirectory } );
        }

        // A non-critical action reports true whatever the outcome.
        return ( isCritical() ? success : true );
    }

    /**
     * @return Returns the localDirectory.
     */
    public String getLocalDirectory ()
    {
        return localDirectory;
    }

    /**
     * @param localDirectory
     *            The localDirectory to set.
     */
    public void setLocalDirectory ( String localDirectory )
    {
        // The listener refuses any local file that would resolve outside this directory.
        this.localDirectory = localDirectory;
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

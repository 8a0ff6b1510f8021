package com.quatetro.commons.ftp;

import com.quatetro.logging.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * The class <code>DownloadDirectoryListener</code> extends an
 * IFtpDirectoryExplorerListener instance to download a remote directory and its
 * contents (files and sub-directories) to a local directory.
 * 
 * 
 */
class DownloadDirectoryListener implements IFtpDirectoryExplorerListener
{
    /**
     * Internal logger
     */
    protected static Log logger = Loggers.MAIN;

    /**
     * FTP client
     */
    protected FTPClient client;

    /**
     * The sub-action to apply for file download
     */
    private FtpDownloadFileAction getFileAction = new FtpDownloadFileAction();

    /**
     * dynamically computed local directory when directory/files are found
     */
    private String localDirectory;

    /**
     * The starting remote directory
     */
    private String startingRemoteDirectory;

    /**
     * The starting local directory
     */
    private String startingLocalDirectory;

    /**
     * The count of downloaded files
     */
    private int fileCount = 0;

    /**
     * The global downloaded size 
     */
    private long fileSize = 0;

    /**
     * The count of downloaded directories
     */
    private int directoryCount = 0;

    /**
     * Internal stopWatch for timing purposes
     */
    private StopWatch stopWatch = new StopWatch();

    /**
     * Formatter to display downloaded bytes size
     */
    private DecimalFormat fileSizeDecimalFormat = new DecimalFormat( "###,###,###,###,###,##0" );

    /**
     * Formatter to display downloaded rate (ko/s)
     */
    private DecimalFormat rateDecimalFormat = new DecimalFormat( "###,###,###,##0.00" );

    /**
     * Constructor of <code>DownloadDirectoryListener</code> class
     * @param client
     *            an active FTP client connection
     */
    public DownloadDirectoryListener ( FTPClient client )
    {
        this.client = client;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onDirectoryFound
     * (java.lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public void onDirectoryFound ( String path, FTPFile directory ) throws ExplorationException
    {
        // Path relative to the starting remote directory. For example, start '/data', path
        // '/data/in' and name 'x' give '/in/x'. substringAfter cuts at the first occurrence of the
        // start string.
        String relativeRemotePath = StringUtils.substringAfter( path + "/" + directory.getName(), this.startingRemoteDirectory );

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Found directory <" + relativeRemotePath + ">" );
        }

        // Retrieve the corresponding local path
        relativeRemotePath = StringUtils.replace( relativeRemotePath, "/", File.separator );
        // The relative part keeps its leading separator, so plain concatenation yields '<local
        // root>/in/x'.
        File localDirectoryFile = new File( this.startingLocalDirectory + relativeRemotePath );
        // Rejects relative parts such as '..' that would resolve outside the local root, before
        // anything is created.
        checkInsideStartingLocalDirectory( localDirectoryFile );

        // Create corresponding local directory (if needed)
        if ( ! localDirectoryFile.exists() ) {
            // mkdirs also creates missing parents. A failure aborts the whole exploration.
            if ( ! localDirectoryFile.mkdirs() ) {
                throw new ExplorationException( "Unable to create local directory <" + localDirectoryFile.getAbsolutePath() + ">" );
            }
        }

        // Store the path of the last created local directory
        this.localDirectory = localDirectoryFile.getAbsolutePath();

        // Counts every directory found, including ones that already existed locally.
        directoryCount++;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onFileFound(java
     * .lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public void onFileFound ( String path, FTPFile file ) throws ExplorationException
    {
        // Only the directory part is made relative here, and the file name is appended separately.
        // For a file directly in the start directory this yields an empty part, so the file lands
        // in the local root.
        String relativeRemoteDirectory = StringUtils.substringAfter( path, this.startingRemoteDirectory );

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Found file <" + path + "/" + file.getName() + ">" );
        }

        // Retrieve the corresponding local path
        relativeRemoteDirectory = StringUtils.replace( relativeRemoteDirectory, "/", File.separator );
        // Checks the exact target file before the download writes to it.
        checkInsideStartingLocalDirectory( new File( this.startingLocalDirectory + relativeRemoteDirectory, file.getName() ) );
        this.getFileAction.setLocalDirectory( this.startingLocalDirectory + relativeRemoteDirectory );
        this.getFileAction.setLocalFilename( file.getName() );
        this.getFileAction.setRemoteDirectory( path );
        this.getFileAction.setRemoteFilename( file.getName() );

        // Execute (download) the file
        try {
            // The first failed file aborts the whole exploration, and the original FtpException is
            // kept as the cause.
            this.getFileAction.execute( this.client );
        } catch ( FtpException e ) {
            throw new ExplorationException( "Unable to download file <" + file.getName() + "> from remote directory <" + path + ">", e );
        }

        // Manage count and size of downloaded files
        fileCount++;
        // Size is read back from the downloaded local file, not taken from the FTP listing. It
        // feeds the rate shown in onExplorationEnded.
        fileSize += new File( this.startingLocalDirectory + relativeRemoteDirectory, file.getName() ).length();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#traverseDirectory
     * (java.lang.String, org.apache.commons.net.ftp.FTPFile)
     */
    @Override
    public boolean traverseDirectory ( String path, FTPFile directory ) throws ExplorationException
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onExplorationStarted
     * (java.lang.String)
     */
    @Override
    public void onExplorationStarted ( String directory ) throws ExplorationException
    {
        this.stopWatch.start();

        // Stored before any other callback, because onDirectoryFound and onFileFound strip this
        // prefix from every path.
        this.startingRemoteDirectory = directory;

        // Initialize the local directory with the root directory
        this.localDirectory = this.startingLocalDirectory;

        if ( logger.isInfoEnabled() ) {
            logger.info( "1031", new Object[] { this.startingRemoteDirectory } );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatetro.commons.ftp.IFtpDirectoryExplorerListener#onExplorationEnded
     * ()
     */
    @Override
    public void onExplorationEnded () throws ExplorationException
    {
        this.stopWatch.stop();

        if ( logger.isInfoEnabled() ) {
            logger.info( "1032", new Object[] { new Integer( fileCount ),
                                                new Integer( directoryCount ),
                                                stopWatch.toString() } );

            // Compute and display download rate
            float rate = ( fileSize / 1024F ) / this.stopWatch.getTime() * 1000F;

            logger.info( "1033", new Object[] { this.fileSizeDecimalFormat.format( fileSize ),
                                                this.rateDecimalFormat.format( rate ) } );
        }
    }

    /**
     * @return Returns the startingLocalDirectory.
     */
    public String getStartingLocalDirectory ()
    {
        return startingLocalDirectory;
    }

    /**
     * @param startingLocalDirectory
     *            The startingLocalDirectory to set.
     */
    public void setStartingLocalDirectory ( String startingLocalDirectory )
    {
        this.startingLocalDirectory = startingLocalDirectory;
    }

    /**
     * Checks that the given local file lies within the starting local directory.
     * @param localFile
     *            the local file or directory to check
     * @throws ExplorationException
     *             when the path resolves outside the starting local directory
     */
    private void checkInsideStartingLocalDirectory ( File localFile ) throws ExplorationException
    {
        try {
            // Both sides are made canonical so that '..' and symbolic links are resolved before
            // comparing.
            File base = new File( this.startingLocalDirectory ).getCanonicalFile();
            File target = localFile.getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling match by prefix. Without it, base '/tmp/out'
            // would accept '/tmp/outside'.
            if ( ! basePath.endsWith( File.separator ) ) {
                basePath = basePath + File.separator;
            }
            // The base itself is accepted. Anything else must start with the base plus a
            // separator.
            if ( ! target.equals( base ) && ! target.getPath().startsWith( basePath ) ) {
                throw new ExplorationException( "Local path <" + localFile.getPath() + "> is outside of local directory <" + this.startingLocalDirectory + ">" );
            }
        } catch ( IOException e ) {
            // If a path cannot be resolved it is treated as an exploration failure, with the
            // IOException kept as the cause.
            throw new ExplorationException( "Unable to resolve local path <" + localFile.getPath() + ">", e );
        }
    }
}

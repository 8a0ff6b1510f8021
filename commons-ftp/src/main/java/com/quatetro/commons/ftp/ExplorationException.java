package com.quatetro.commons.ftp;

/**
 * The class <code>ExplorationException</code> is used to signal an exploration/traversal
 * problem emitted from a <code>DirectoryExplorer</code> instance to its listener
 * and therefore to its creator when listener decides to abort the exploration.
 * 
 * 
 */
class ExplorationException extends Exception
{

    /**
     * Needed to make ExplorationException serializable
     */
    private static final long serialVersionUID = -7705664721418675929L;

    /**
     * Constructor of <code>ExplorationException</code> class
     */
    ExplorationException ()
    {
        super();
    }

    /**
     * Constructor of <code>ExplorationException</code> class
     * @param message
     *            a detailed message
     * @param cause
     *            an underlying exception (i.e. the cause of this exception)
     */
    ExplorationException ( String message, Throwable cause )
    {
        // Used when wrapping a lower-level failure, such as an FtpException from a download or an
        // IOException from path resolution, so the cause stays attached.
        super( message, cause );
    }

    /**
     * Constructor of <code>ExplorationException</code> class
     * @param message
     *            a detailed message
     */
    ExplorationException ( String message )
    {
        // Message only, with no cause kept. The delete listener reports its failures this way.
        super( message );
    }

    /**
     * Constructor of <code>ExplorationException</code> class
     * @param cause
     *            an underlying exception (i.e. the cause of this exception)
     */
    ExplorationException ( Throwable cause )
    {
        super( cause );
    }
}

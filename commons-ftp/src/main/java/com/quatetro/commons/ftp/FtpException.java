package com.quatetro.commons.ftp;

/**
 * The class <code>FtpException</code> signals a failure of an FTP action, of an
 * <code>FtpTemplate</code> or of an <code>FtpManager</code>.
 */
public class FtpException extends Exception
{
	/**
	 * Needed to make FtpException serializable
	 */
	private static final long serialVersionUID = 4242735914066204133L;

	/**
	 * Constructor of <code>FtpException</code> class
	 * @param message
	 *            a detailed message
	 */
	public FtpException(String message)
	{
		super(message);
	}

	/**
	 * Constructor of <code>FtpException</code> class
	 * @param message
	 *            a detailed message
	 * @param cause
	 *            an underlying exception (i.e. the cause of this exception)
	 */
	public FtpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

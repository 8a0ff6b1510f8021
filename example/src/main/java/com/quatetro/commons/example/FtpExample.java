package com.quatetro.commons.example;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPFile;

import com.quatetro.commons.ftp.FtpClientConfiguration;
import com.quatetro.commons.ftp.FtpUtils;
import com.quatetro.commons.zip.ZipUtils;

/**
 * Uploads a local directory to an FTP server, lists the remote directory, downloads it back into a
 * new local folder and zips that folder.
 */
public class FtpExample
{
	/**
	 * @param args host, port, user, password, local directory and remote directory
	 * @throws Exception when a step fails
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 6) {
			System.out.println("Usage: FtpExample <host> <port> <user> <password> <local directory> <remote directory>");
			return;
		}
		FtpClientConfiguration configuration = new FtpClientConfiguration();
		configuration.setServer(args[0]);
		configuration.setPort(args[1]);
		configuration.setUserid(args[2]);
		configuration.setPassword(args[3]);
		String localDirectory = args[4];
		String remoteDirectory = args[5];

		System.out.println("Upload of " + localDirectory + " to " + remoteDirectory + ": "
			+ FtpUtils.uploadDirectory(configuration, localDirectory, remoteDirectory));

		System.out.println("Listing of " + remoteDirectory + ":");
		for (FTPFile file : FtpUtils.listFiles(configuration, remoteDirectory)) {
			System.out.println("  " + file.getName() + " " + file.getSize());
		}

		File download = Files.createTempDirectory("ftp-download").toFile();
		System.out.println("Download of " + remoteDirectory + " to " + download + ": "
			+ FtpUtils.downloadDirectory(configuration, remoteDirectory, download.getPath()));

		File archive = new File(download.getPath() + ".zip");
		ZipUtils.zipDirectory(download, archive);
		System.out.println("Archive of " + download + ": " + archive);
	}
}

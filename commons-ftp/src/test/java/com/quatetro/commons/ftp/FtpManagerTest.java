/*
 * Runs FtpManager, FtpTemplate and FtpUtils against a live FTP server shared by the whole class.
 * Before each test the server's home is emptied and a new client configuration is built. The tests
 * check that queued actions run only when execute is called, in one session and in order. They
 * check that only a failing critical action makes execute false, that a template's handle method
 * gets a logged-in client, and that login, connection and blank-attribute failures all surface as
 * FtpException.
 */
package com.quatetro.commons.ftp;

import static com.quatetro.commons.ftp.FtpServerResource.read;
import static com.quatetro.commons.ftp.FtpServerResource.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Several actions in one session, own code on a logged-in client, and the rules that they rest
 * on.
 */
public class FtpManagerTest
{
	/**
	 * The class rule starts the server once before the first test and stops it after the last
	 * test.
	 */
	@ClassRule
	public static FtpServerResource server = new FtpServerResource();

	private FtpClientConfiguration configuration;

	@Before
	public void setUp() {
		// Files left by earlier tests are removed. The configuration is rebuilt because some tests
		// change its password or port.
		server.clean();
		configuration = server.configuration();
	}

	@Test
	public void executeRunsEveryActionInOneSession() throws Exception {
		FtpManager manager = new FtpManager(configuration);
		// The directory must be made before the rename moves the file into it, so the order in
		// which actions are added matters.
		manager.addAction(makeDirectory("/dir"));
		FtpRenameFileAction rename = new FtpRenameFileAction();
		rename.setFilename("/a.txt");
		rename.setNewFilename("/dir/b.txt");
		manager.addAction(rename);
		// The source file is written after the actions are queued, which shows that adding an
		// action runs nothing.
		write(server.file("a.txt"), "moved");
		assertTrue(manager.execute());
		assertEquals("moved", read(server.file("dir/b.txt")));
	}

	@Test
	public void failingCriticalActionMakesExecuteFalseAndTheNextStillRuns() throws Exception {
		FtpManager manager = new FtpManager(configuration);
		// Deleting a missing file fails. The test expects this action to count as critical without
		// any setting, while the following action still creates its directory.
		manager.addAction(new FtpDeleteFileAction("/missing.txt"));
		manager.addAction(makeDirectory("/after"));
		assertFalse(manager.execute());
		assertTrue(server.file("after").isDirectory());
	}

	@Test
	public void failingNonCriticalActionLeavesExecuteTrue() throws Exception {
		FtpManager manager = new FtpManager(configuration);
		FtpDeleteFileAction delete = new FtpDeleteFileAction("/missing.txt");
		delete.setCritical(false);
		manager.addAction(delete);
		assertTrue(manager.execute());
	}

	@Test
	public void templateHandlesALoggedInClient() throws Exception {
		FtpTemplate template = new FtpTemplate(configuration) {
			protected boolean handle(FTPClient client) throws Exception {
				// The value returned by handle becomes the result of run, so it is true only if
				// the directory was made and the working directory is the login home "/".
				return client.makeDirectory("own") && "/".equals(client.printWorkingDirectory());
			}
		};
		assertTrue(template.run());
		assertTrue(server.file("own").isDirectory());
	}

	@Test(expected = FtpException.class)
	public void wrongPasswordGivesFtpException() throws Exception {
		configuration.setPassword("wrong");
		FtpUtils.makeDirectory(configuration, "/never");
	}

	@Test(expected = FtpException.class)
	public void noServerListeningGivesFtpException() throws Exception {
		// The port was free when it was probed and is closed again, so the connection is expected
		// to be refused.
		configuration.setPort(Integer.toString(FtpServerResource.freePort()));
		FtpUtils.makeDirectory(configuration, "/never");
	}

	@Test
	public void blankMandatoryAttributeGivesFtpException() {
		// Each action lacks its mandatory attribute, or has a blank one in the case of the delete.
		// Each is given an unconnected client, so every action must fail its check before it
		// touches the network.
		FtpAction[] actions = { new FtpUploadFileAction(), new FtpDownloadFileAction(), new FtpDeleteFileAction(" "),
			new FtpMakeDirectoryAction(), new FtpDeleteDirectoryAction(), new FtpCleanDirectoryAction(),
			new FtpForceDeleteDirectoryAction(), new FtpRenameFileAction(), new FtpListFilesAction(),
			new FtpUploadDirectoryAction(), new FtpDownloadDirectoryAction(), new FtpSendSiteCommandAction() };
		for (FtpAction action : actions) {
			try {
				action.execute(new FTPClient());
				fail(action.getClass().getName());
			}
			catch (FtpException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Attribute <"));
			}
		}
	}

	private static FtpMakeDirectoryAction makeDirectory(String path) {
		FtpMakeDirectoryAction action = new FtpMakeDirectoryAction();
		action.setRemoteDirectory(path);
		return action;
	}
}

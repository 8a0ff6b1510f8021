/*
 * Starts an Apache FtpServer on the loopback address at a free port, with one user who has write
 * permission and whose home is a new temporary directory. JUnit calls before and after around a
 * class or a test, and after stops the server and then deletes the home. The other methods build a
 * client configuration for that user, map server paths to local files, empty the home, and read or
 * write UTF-8 text.
 */
package com.quatetro.commons.ftp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.rules.ExternalResource;

/**
 * An Apache FtpServer on a free loopback port, with one user whose writable home is a temporary
 * folder; started before the tests of a class and stopped after them.
 */
public class FtpServerResource extends ExternalResource
{
	/**
	 * The same credentials are saved for the server's user and handed to every client
	 * configuration.
	 */
	static final String USER = "tester";
	static final String PASSWORD = "secret";

	private FtpServer server;
	private File home;
	private int port;

	@Override
	protected void before() throws Exception {
		// The home is created on each start, so file and clean work only after before has run.
		home = Files.createTempDirectory("ftphome").toFile();
		port = freePort();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user upload, create, rename and delete. Without it, the tests
		// that change the server would fail.
		user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@Override
	protected void after() {
		// The server is stopped first, so it no longer serves the directory while it is deleted.
		server.stop();
		delete(home);
	}

	/**
	 * @return a configuration of the test user on this server
	 */
	FtpClientConfiguration configuration() {
		FtpClientConfiguration configuration = new FtpClientConfiguration();
		configuration.setServer("127.0.0.1");
		// The client configuration holds its port as a string.
		configuration.setPort(Integer.toString(port));
		configuration.setUserid(USER);
		configuration.setPassword(PASSWORD);
		return configuration;
	}

	/**
	 * @return the file of the server's home at the given path
	 */
	File file(String path) {
		return new File(home, path);
	}

	/**
	 * Empties the server's home.
	 */
	void clean() {
		// Only the children are deleted; the home itself stays, because it is the user's home
		// directory.
		for (File child : home.listFiles()) {
			delete(child);
		}
	}

	static int freePort() throws IOException {
		// Port 0 lets the operating system pick any free port. The socket is closed in finally, so
		// the port is released for the server or a test to use.
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		}
		finally {
			socket.close();
		}
	}

	static File write(File file, String content) throws IOException {
		// Missing parent directories are created, for example dir for "dir/in.txt".
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static void delete(File file) {
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			// In reverse order, every path sorts before the directory that contains it, so files
			// and subdirectories are deleted before their parents. File.delete would fail on a
			// directory that is not empty.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		catch (IOException e) {
			// The checked IOException is wrapped because after and clean cannot throw it.
			throw new IllegalStateException(e);
		}
	}
}

package fr.dalrano.pressiptc;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Test helper: a real FTP server on 127.0.0.1, on a free port, with one user "photo" who may write
 * in the given home folder.
 */
final class LoopbackFtp {

	/**
	 * Started by the constructor and never stopped here, so the test that builds it must call
	 * stop().
	 */
	final FtpServer server;

	final int port;

	LoopbackFtp(File home, String password) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, so tests do not clash over a fixed one.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("photo");
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		this.server = factory.createServer();
		this.server.start();
		// Read after start(), when the listener is bound and reports the real port instead of 0.
		this.port = factory.getListener("default").getPort();
	}
}

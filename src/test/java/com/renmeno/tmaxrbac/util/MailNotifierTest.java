/*
 * Sends one mail through a GreenMail SMTP server that requires login, then waits for delivery and
 * checks the subject and recipient. The port and auth switch are passed as the JavaMail system
 * properties mail.smtp.port and mail.smtp.auth. The id and password given to MailNotifier are
 * Base64 text.
 */
package com.renmeno.tmaxrbac.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** MailNotifier.send reaches an SMTP server on a loopback port, logging in with the Base64-written id and password. */
public class MailNotifierTest {
	@Test
	public void sendReachesTheSmtpServer() throws Exception {
		// A dynamic port avoids clashes with other servers on the machine.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		try {
			smtp.getManagers().getUserManager().setAuthRequired(true);
			smtp.setUser("rbac-admin@localhost", "rbac", "secret");
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			System.setProperty("mail.smtp.auth", "true");
			MailNotifier mn = new MailNotifier();
			mn.setSMTPServer("127.0.0.1");
			mn.setSMTPUserid("cmJhYw==");    // as in changewatcher.xml
			mn.setSMTPUserpass("c2VjcmV0");
			mn.addReceiver("rbac-admin@localhost");
			assertTrue(mn.send("3 changes", "<li>u001 added</li>"));
			// Waits up to 5000 ms for one message, because delivery happens on the server's side
			// and may lag behind send.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage m = smtp.getReceivedMessages()[0];
			assertEquals("3 changes", m.getSubject());
			assertEquals("rbac-admin@localhost", m.getAllRecipients()[0].toString());
		} finally {
			System.getProperties().remove("mail.smtp.auth");
			// Stopped in finally so the server and its port are released even when an assertion
			// fails.
			smtp.stop();
		}
	}
}

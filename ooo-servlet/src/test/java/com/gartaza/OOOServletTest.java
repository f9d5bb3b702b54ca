package com.gartaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import addin.OOOAddin;

// The servlet as web.xml registers it, in Jetty, with the OOO addin stand-in on a queue folder and a directory of the test's own.
public class OOOServletTest {
	static File folder;
	static File directoryFile;
	static Server server;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("ooo-test").toFile();
		directoryFile = new File(folder, "directory.properties");
		// Set before the addin and the server start, because the stubs look these properties up
		// when they are used.
		System.setProperty("domino.directory", directoryFile.getPath());
		System.setProperty("domino.mq", new File(folder, "mq").getPath());
		// OOOAddin.main never returns, so it runs on its own thread; as a daemon it does not keep
		// the JVM alive after the tests end.
		Thread addin = new Thread(() -> OOOAddin.main(new String[0]));
		addin.setDaemon(true);
		addin.start();
		File replyList = new File(folder, "mq/MQ$OOOServletList");
		// The list folder is absent (list() gives null) until the addin creates it, and 4 is the
		// number of reply queue names the addin puts there. The wait is at most 500 × 10 ms, about
		// 5 s, after which the setup carries on regardless.
		for (int i = 0; i < 500 && (replyList.list() == null || replyList.list().length < 4); i++) {
			Thread.sleep(10);
		}
		// Port 0 lets the system pick a free port, which is read back from the connector for the
		// URL.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp use the test classpath's copies of the stub
		// classes, so it shares their system properties and queues.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/servlet/OOO";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void openLists() throws IOException {
		// Every test starts with empty allow and deny lists for this server, since
		// allowAndDenyLists leaves other lists behind.
		directory("", "");
	}

	// the server's directory: Ann (group Sales) and Zoe (a name outside ASCII) have a mail file, Carl (group Sales) has none; setup documents for this server and another
	static void directory(String allowList, String denyList) throws IOException {
		Files.write(directoryFile.toPath(), Arrays.asList(
				"server=CN=Test/O=Acme",
				"databases=mail1.box",
				"user.ann=CN=Ann Lee/OU=Sales/O=Acme;annpass;CN=Test/O=Acme;mail/ann.nsf;Sales",
				"user.carl=CN=Carl Roe/O=Acme;carlpass;CN=Test/O=Acme;;Sales",
				"user.zoe=CN=Zo\\u00eb Brandt/O=Acme;zoepass;CN=Test/O=Acme;mail/zoe.nsf;",
				"setup.1.Server=CN=Other/O=Acme",
				"setup.1.DenyList=Sales",
				"setup.2.Server=CN=Test/O=Acme",
				"setup.2.AllowList=" + allowList,
				"setup.2.DenyList=" + denyList));
	}

	static HttpURLConnection request(String query, String credentials, String userAgent, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		if (credentials != null) {
			// Credentials are encoded as UTF-8, so a name or password outside ASCII reaches the
			// server the same way.
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		if (form != null) {
			// Enabling output makes HttpURLConnection send a POST, so passing a form is what
			// separates post() from get().
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	static String body(HttpURLConnection connection) throws IOException {
		// For status codes of 400 and above, getInputStream throws, so the error body is read from
		// getErrorStream instead.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// The \A delimiter makes the whole stream a single token; an empty body would make
			// next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		}
	}

	static String get(String query, String userAgent) throws IOException {
		return body(request(query, "ann:annpass", userAgent, null));
	}

	static String post(String form) throws IOException {
		return body(request("", null, null, form));
	}

	// the request files left in the temp folder
	static int requestFiles() {
		// Tests compare this count before and after a request, showing that the servlet removes
		// the ND_ request files it writes.
		return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("ND_")).length;
	}

	@Test
	public void getShowsTheUsersPage() throws IOException {
		int files = requestFiles();
		String page = get("", null);
		assertTrue(page, page.contains("Out of office: Ann Lee/Sales/Acme"));
		assertTrue(page, page.contains("Page: desktop"));
		assertEquals(files, requestFiles());
		// Zoe's name checks that a character outside ASCII survives the round trip from the
		// directory to the page.
		page = body(request("", "zoe:zoepass", null, null));
		assertTrue(page, page.contains("Out of office: Zo\u00eb Brandt/Acme"));
	}

	@Test
	public void getShowsMobileAndIosInstallationPages() throws IOException {
		assertTrue(get("", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0)").contains("Page: mobile"));
		assertTrue(get("", "Mozilla/5.0 (Linux; Android 14)").contains("Page: mobile"));
		assertTrue(get("?installation_ios", null).contains("Page: iOS installation"));
	}

	@Test
	public void getWithoutCredentialsAsksForThem() throws IOException {
		HttpURLConnection connection = request("", null, null, null);
		assertEquals(401, connection.getResponseCode());
		assertEquals("Basic realm=\"Authorisation for OOO servlet\"", connection.getHeaderField("WWW-Authenticate"));
	}

	@Test
	public void setThenReadSettings() throws IOException {
		int files = requestFiles();
		// The + in the form decodes to a space, which is why the settings read back hold "Back on
		// Monday".
		assertEquals("OK", post("Action=2&UserName=ann&Password=annpass&Message=Back+on+Monday&Subject=Away&OOOEnable=1"
				+ "&StartTimeYear=2026&StartTimeMonth=12&StartTimeDay=20&EndTimeYear=2027&EndTimeMonth=1&EndTimeDay=4"));
		String settings = post("Action=1&UserName=ann&Password=annpass");
		assertTrue(settings, settings.contains("Message=\"Back on Monday\""));
		assertTrue(settings, settings.contains("StartTimeDay=\"20\""));
		assertTrue(settings, settings.contains("EndTimeYear=\"2027\""));
		// MailBox comes from Ann's mail file in the directory, not from the form that was posted.
		assertTrue(settings, settings.contains("MailBox=\"mail/ann.nsf\""));
		assertEquals(files, requestFiles());
	}

	@Test
	public void postWithoutValidActionIsInvalid() throws IOException {
		assertEquals("Invalid Parameter", post("UserName=ann&Password=annpass"));
		assertEquals("Invalid Parameter", post("Action=3&UserName=ann&Password=annpass"));
	}

	@Test
	public void allowAndDenyLists() throws IOException {
		String notAllowed = "You are not allowed to use this service.";
		directory("", "Ann Lee/Sales/Acme");
		assertEquals(notAllowed, post("Action=1&UserName=ann&Password=annpass"));
		// The group is given in lower case, so the deny match on groups ignores case.
		directory("", "sales");
		assertEquals(notAllowed, post("Action=1&UserName=ann&Password=annpass"));
		directory("CN=Carl Roe/O=Acme", "");
		assertEquals(notAllowed, post("Action=1&UserName=ann&Password=annpass"));
		// An allow list admits Ann through her Sales group even though her name is not in it.
		directory("CN=Carl Roe/O=Acme,Sales", "");
		assertTrue(post("Action=1&UserName=ann&Password=annpass").contains("<OOOObject>"));
	}

	@Test
	public void userWithoutMailFile() throws IOException {
		assertEquals("Cannot locate user mail file", post("Action=1&UserName=carl&Password=carlpass"));
	}

	@Test
	public void wrongPassword() throws IOException {
		assertTrue(post("Action=1&UserName=ann&Password=wrong").startsWith("Error ID:"));
	}

	@Test
	public void noAddinRunningOrNoFreeReplyQueue() throws IOException {
		// The folder does not exist, so the reply queue cannot be opened. The property is restored
		// in finally because later tests share it.
		System.setProperty("domino.mq", new File(folder, "no-addin").getPath());
		try {
			assertEquals("Error:Cannot open mq.", get("", null));
		} finally {
			System.setProperty("domino.mq", new File(folder, "mq").getPath());
		}
		File replyList = new File(folder, "mq/MQ$OOOServletList");
		File taken = new File(folder, "taken");
		taken.mkdir();
		// Moving every name out of the reply list leaves none to take, which gives the "Too many
		// connection." reply for both GET and POST. The names are moved back in finally.
		for (File name : replyList.listFiles()) {
			name.renameTo(new File(taken, name.getName()));
		}
		try {
			assertEquals("Error:Too many connection.", get("", null));
			assertEquals("Error:Too many connection.", post("Action=1&UserName=ann&Password=annpass"));
		} finally {
			for (File name : taken.listFiles()) {
				name.renameTo(new File(replyList, name.getName()));
			}
		}
	}
}

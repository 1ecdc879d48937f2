/*
 * Starts a real server on a free port, with a web.conf written under a temporary folder, and
 * checks what raw socket requests get back. A shared server, started once for the class with a
 * thread limit of 80, serves a fixture tree of plain files, a docs directory with its own index,
 * and a hidden directory. A second server with a limit of 1 is started only for the thread-limit
 * test. An empty answer means the server closed the connection without writing a byte.
 */
package igpp.bliss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the real server on a web.conf written in a temporary directory and sends it requests.
 */
public class HttpServerTest {
	@ClassRule
	public static TemporaryFolder sTemp = new TemporaryFolder();

	static File sRoot;
	static HttpServer sServer;

	/**
	 * The test's servlet class: answers with the URI it was given.
	 */
	public static class Hello {
		/**
		 * Loaded by name from the config's /hello servlet, so it must stay public with a public
		 * no-argument constructor and this exact run signature.
		 */
		public void run(Request request, Response response) throws Exception {
			response.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\nHello " + request.getURI()).getBytes());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		sRoot = sTemp.newFolder("root");
		new File(sRoot, "docs").mkdir();
		new File(sRoot, ".secret").mkdir();
		write(new File(sRoot, "a.txt"), "hello");
		write(new File(sRoot, "docs/index.htm"), "<p>docs</p>");
		write(new File(sRoot, "index.htm"), "<p>home</p>");
		write(new File(sRoot, ".secret/x"), "secret");
		// The argument is the thread limit, not the port; startServer picks the port itself.
		sServer = startServer(80);
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String config(int port, int limit, String outputLog) throws Exception {
		File conf = sTemp.newFile();
		// Two servlets are configured: /hello maps to this test's Hello class, and /gone names a
		// class that cannot be loaded.
		write(conf, "<?xml version=\"1.0\"?>\n<WebServer><RootPath>" + sRoot + "</RootPath><Port>" + port
				+ "</Port><AccessLog>" + sTemp.getRoot() + "/access" + port + ".log</AccessLog><OutputLog>"
				+ outputLog + "</OutputLog><ThreadLimit>" + limit + "</ThreadLimit>"
				+ "<Servlet><Path>/hello</Path><ServletClass>" + Hello.class.getName() + "</ServletClass></Servlet>"
				+ "<Servlet><Path>/gone</Path><ServletClass>NoSuchClass</ServletClass></Servlet></WebServer>\n");
		return conf.getPath();
	}

	static HttpServer startServer(int limit) throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed at once so the
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HttpServer server = new HttpServer();
		server.loadConfig(config(port, limit, ""));
		java.lang.Thread thread = new java.lang.Thread(server::await);
		thread.setDaemon(true);
		thread.start();
		// Polls for up to about five seconds (50 tries, 100 ms apart) until a connection succeeds;
		// the probe connection itself reaches the server as a request.
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket(InetAddress.getLocalHost(), port)) {
				break;
			} catch (Exception e) {
				java.lang.Thread.sleep(100);
			}
		}
		return server;
	}

	/** Sends a request and returns all that comes back before the server closes. */
	static String get(HttpServer server, String uri) throws Exception {
		try (Socket socket = new Socket(InetAddress.getLocalHost(), server.mOptions.getPortInt())) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(("GET " + uri + " HTTP/1.0\r\nHost: x\r\n\r\n").getBytes());
			InputStream in = socket.getInputStream();
			// Reads until the server closes the socket; the 5000 ms timeout makes a server that
			// never closes fail the test rather than hang it.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void startReadsSettingsAndDumpsThemToTheOutputLog() throws Exception {
		File log = new File(sTemp.getRoot(), "output.log");
		// With a non-empty OutputLog the dump is expected in that file rather than on the console,
		// so System.out is put back in finally.
		PrintStream console = System.out;
		HttpServer server = new HttpServer();
		try {
			server.loadConfig(config(1234, 7, log.getPath()));
			server.mOptions.dump();
		} finally {
			System.setOut(console);
		}
		String out = new String(Files.readAllBytes(log.toPath()));
		assertTrue(out, out.contains("Options.Port: 1234") && out.contains("Options.ThreadLimit: 7"));
		assertTrue(out, out.contains("Servlet.Path: /hello") && out.contains("Servlet.ServletClass: NoSuchClass"));
	}

	@Test(expected = NumberFormatException.class)
	public void startFailsOnABadSetting() throws Exception {
		File conf = sTemp.newFile();
		// "many" is not a number, so loading is expected to throw NumberFormatException.
		write(conf, "<WebServer><ThreadLimit>many</ThreadLimit></WebServer>");
		new HttpServer().loadConfig(conf.getPath());
	}

	@Test
	public void staticFileAndMissingFile() throws Exception {
		String answer = get(sServer, "/a.txt");
		assertTrue(answer, answer.startsWith("HTTP/1.0 200 OK\r\n"));
		// text/plain is guessed from the .txt name, and the length 5 is the byte count of "hello".
		assertTrue(answer, answer.contains("Content-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello"));
		assertTrue(get(sServer, "/missing.txt").startsWith("HTTP/1.0 404 "));
	}

	@Test
	public void directoryServesItsIndex() throws Exception {
		assertTrue(get(sServer, "/docs/").endsWith("<p>docs</p>"));
		// Without the trailing slash the index is still found, since appendURI adds a "/" only
		// when one is missing.
		assertTrue(get(sServer, "/docs").endsWith("<p>docs</p>"));
		assertTrue(get(sServer, "/").endsWith("<p>home</p>"));
	}

	@Test
	public void hiddenPathsCloseWithNoResponse() throws Exception {
		assertEquals("", get(sServer, "/.secret/x"));
		// %2e is decoded to "." before the path is checked, so the encoded form is refused like
		// the plain one.
		assertEquals("", get(sServer, "/%2esecret/x"));
		assertEquals("", get(sServer, "/WEB-INF/classes/x"));
		assertEquals("", get(sServer, "//WEB-INF/classes/x"));
		assertEquals("", get(sServer, "/docs/../.secret/x"));
	}

	@Test
	public void servletAnswersAndAMissingClassCloses() throws Exception {
		// The query string is dropped before matching, so "/x/hello?q=1" ends in /hello and Hello
		// echoes "/x/hello".
		assertEquals("HTTP/1.0 200 OK\r\n\r\nHello /x/hello", get(sServer, "/x/hello?q=1"));
		PrintStream console = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// The class-loading failure is reported on System.err from a server thread, after the
		// socket has closed, so stderr is captured and polled for up to about five seconds.
		System.setErr(new PrintStream(errors, true));
		try {
			assertEquals("", get(sServer, "/gone"));
			for (int i = 0; i < 50 && !errors.toString().contains("NoSuchClass"); i++) {
				java.lang.Thread.sleep(100);
			}
		} finally {
			System.setErr(console);
		}
		assertTrue(errors.toString(), errors.toString().contains("ClassNotFoundException: NoSuchClass"));
	}

	@Test
	public void accessLogHasALineARequest() throws Exception {
		get(sServer, "/a.txt?logged");
		File log = new File(sServer.mOptions.getAccessLog());
		String text = new String(Files.readAllBytes(log.toPath()));
		String address = InetAddress.getLocalHost().getHostAddress();
		// The access log line is expected to hold the client address and the full request line,
		// query included, with each separated by a tab.
		assertTrue(text, text.contains("\t/" + address + "\tGET /a.txt?logged HTTP/1.0\n"));
	}

	@Test
	public void threadLimitClosesNewConnections() throws Exception {
		HttpServer server = startServer(1);
		// Waits so that the start-up probe no longer holds the only slot.
		java.lang.Thread.sleep(300); // the start-up probe's task ends
		// The idle connection takes the single slot, so a second request is expected to be closed
		// with no answer until it goes.
		try (Socket idle = new Socket(InetAddress.getLocalHost(), server.mOptions.getPortInt())) {
			java.lang.Thread.sleep(500);
			assertEquals("", get(server, "/a.txt"));
		}
		java.lang.Thread.sleep(300);
		assertTrue(get(server, "/a.txt").endsWith("hello"));
	}

	@Test
	public void settingsAsXML() throws Exception {
		String xml = sServer.mOptions.getXMLDocument(0);
		assertTrue(xml, xml.startsWith("<Options>\n  <RootPath>" + sRoot + "</RootPath>\n"));
		// Index 1 is the second servlet, /gone; each depth adds two spaces of indentation.
		assertTrue(xml, xml.contains("  <Servlet>\n    <ElementPath>/Options[0]/Servlet[1]</ElementPath>\n"
				+ "    <Path>/gone</Path>\n    <ServletClass>NoSuchClass</ServletClass>\n  </Servlet>\n"));
	}
}

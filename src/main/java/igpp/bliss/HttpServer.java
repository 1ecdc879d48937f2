package igpp.bliss;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class HttpServer {
	// --------------------------------------------------------------------------
	// Public Methods:
	// --------------------------------------------------------------------------

	public static void main(String[] args) {
		// Any configuration error ends the program here, before a socket is opened.
		HttpServer server = new HttpServer();
		try {
			server.loadConfig("web.conf");
			// This runs after loadConfig, so the dump goes to the output log that openLog pointed
			// System.out at.
			server.mOptions.dump();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		server.await();
	}

	// --------------------------------------------------------------------------
	/**
	 * Process a configuration file. Example: ./web.conf
	 *
	 * @param fileName Name of config file.
	 * @throws Exception If config file can't be parsed.
	 */
	public void loadConfig(String fileName) throws Exception {
		String path = "";
		// A relative name is resolved against SPASE_HOME, or the working directory if that is
		// unset. For example, "web.conf" with SPASE_HOME=/opt/spase gives /opt/spase/web.conf.
		if (!fileName.startsWith("/")) { // It is relative
			path = System.getenv("SPASE_HOME");
			if (path == null) {
				path = ".";
			}
			if (!path.endsWith("/")) {
				path += "/";
			}
		}
		// Loading must come first so that openLog sees the configured log file names.
		mOptions.load(path + fileName, "WebServer");
		mOptions.openLog();
	}

	// --------------------------------------------------------------------------
	/**
	 * Main thread. Creates a new instance of HttpTask for each client socket
	 * accepted. If the thread limit is reached, new connections are closed.
	 */
	public void await() {
		ServerSocket serverSocket = null;
		try {
			System.out.println("Host: " + InetAddress.getLocalHost().toString());
			// Backlog of one, bound to the local host address only.
			serverSocket = new ServerSocket(mOptions.getPortInt(), 1,
					InetAddress.getLocalHost());
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

		while (true) {
			Socket socket = null;
			// A failed accept or task start is printed and the loop keeps accepting.
			try {
				socket = serverSocket.accept();
				runTask(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// --------------------------------------------------------------------------
	public void runTask(Socket socket) throws Exception {
		// Remove terminated threads
		boolean foundOne = true;
		// Removing an entry shifts later indices, so each pass drops one finished task and rescans
		// until none is left.
		while (foundOne) {
			foundOne = false;
			for (int tt = 0; tt < mTaskList.size(); tt++) {
				HttpTask task = mTaskList.get(tt);
				if (task.getState() == Thread.State.TERMINATED) {
					mTaskList.remove(tt);
					foundOne = true;
					break;
				}
			}
		}
		// At the limit the connection is closed without any response.
		if (mTaskList.size() < mOptions.mThreadLimit) {
			HttpTask httpTask = new HttpTask(socket, mOptions);
			mTaskList.add(httpTask);
			httpTask.start();
		} else {
			socket.close();
		}
	}

	// --------------------------------------------------------------------------
	// Data members:
	// --------------------------------------------------------------------------
	ArrayList<HttpTask> mTaskList = new ArrayList<HttpTask>();

	Options mOptions = new Options();
}

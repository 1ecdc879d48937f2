package igpp.bliss;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One thread per accepted connection; all tasks share the same Options instance.
 */
class HttpTask extends Thread {
	public HttpTask(Socket socket, Options options) {
		mSocket = socket;
		mOptions = options;
	}

	public void run() {
		// The socket is closed however the task ends, hidden paths and failures included.
		try (Socket socket = mSocket) {
			InputStream input = mSocket.getInputStream();
			OutputStream output = mSocket.getOutputStream();

			/**
			 * The Request Object.
			 */
			Request request = new Request(input);
			request.parse();

			// This check runs on the URI as requested, before any index name is appended.
			if (isHidden(request.getURI())) {
				return; // Hidden resources are not served
			}
			// A directory URI gets the index name added, so "/docs/" serves index.htm under the
			// default Index.
			if (isDir(request.getURI())) {
				request.appendURI(mOptions.getIndex());
			}

			/**
			 * Log the request.
			 */
			mOptions.log(mSocket.getInetAddress().toString()
					+ request.getLogEntry());

			/**
			 * The Response Object.
			 */
			Response response = new Response(output);
			response.setRequest(request);
			response.setRoot(mOptions.getRootPath());
			/**
			 * Either serves a static resource or loads a servlet class.
			 */
			Servlet servlet = getServlet(request.getURI());
			if (servlet != null) {
				// The class is loaded again on every request.
				servlet.loadClass(mOptions.getRootPath());
				servlet.dump();
				servlet.run(request, response);
			} else {
				response.sendStaticResource();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------
	public boolean isDir(String uri) {
		return (new File(mOptions.getRootPath(), uri).isDirectory());
	}

	// --------------------------------------------------------------------------
	public boolean isHidden(String uri) {
		if (uri.startsWith(".")) { // URI can not start with dot
			return true;
		}
		// Checked as the file lookup reads it: with a leading slash and repeated slashes folded, so
		// "//WEB-INF" is caught too.
		if (("/" + uri).replaceAll("/+", "/").startsWith("/WEB-INF")) { // URI can not access Java files
			return true;
		}
		// This rejects any segment that starts with a dot, such as "/.git" or "/a/../b".
		if (uri.indexOf("/.") != -1) {
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------
	/**
	 * Browse through all servlets to find a match.
	 *
	 * @param uri The URI to find.
	 * @return The servlet that can process the URI.
	 */
	public Servlet getServlet(String uri) {
		for (int ss = 0; ss < mOptions.mServlet.size(); ss++) {
			Servlet servlet = mOptions.mServlet.get(ss);
			if (uri.endsWith(servlet.getPath())) {
				return servlet;
			}
		}
		return null;
	}

	// --------------------------------------------------------------------------
	Socket mSocket = null;
	Options mOptions = null;
}

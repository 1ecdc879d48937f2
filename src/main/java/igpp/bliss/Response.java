package igpp.bliss;

import java.io.File;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An HTTP response written to a client connection.
 */
public class Response {
	public Response(OutputStream output) {
		mOutput = output;
	}

	// --------------------------------------------------------------------------
	public void setRequest(Request request) {
		mRequest = request;
	}

	public void setRoot(String root) {
		mRoot = root;
	}

	/**
	 * @return The stream a servlet writes its whole answer to, status line and headers included.
	 */
	public OutputStream getOutputStream() {
		return mOutput;
	}

	// --------------------------------------------------------------------------
	/**
	 * Answer the file at root + URI, or 404 when there is no such file.
	 *
	 * @throws Exception If the answer can't be written.
	 */
	public void sendStaticResource() throws Exception {
		File file = new File(mRoot, mRequest.getURI());
		if (file.isFile()) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			send("200 OK", type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
		} else {
			send("404 Not Found", "text/html", "<h1>File Not Found</h1>".getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	void send(String status, String type, byte[] body) throws Exception {
		String header = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\n\r\n";
		mOutput.write(header.getBytes(StandardCharsets.ISO_8859_1));
		mOutput.write(body);
		mOutput.flush();
	}

	// --------------------------------------------------------------------------
	OutputStream mOutput = null;
	Request mRequest = null;
	String mRoot = null;
}

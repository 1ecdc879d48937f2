package igpp.bliss;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP request read from a client connection.
 */
public class Request {
	public Request(InputStream input) {
		mInput = input;
	}

	// --------------------------------------------------------------------------
	/**
	 * Read the request line and the header lines. The URI is kept without its query string and
	 * percent-decoded.
	 *
	 * @throws Exception If the request can't be read or the URI can't be decoded.
	 */
	public void parse() throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(mInput,
				StandardCharsets.ISO_8859_1));
		mRequestLine = reader.readLine();
		// The headers are read so that the client's request is consumed before the socket closes.
		String line = mRequestLine;
		while (line != null && line.length() > 0) {
			line = reader.readLine();
		}
		String[] part = mRequestLine.split(" ");
		String uri = part.length > 1 ? part[1] : "";
		if (uri.indexOf('?') != -1) {
			uri = uri.substring(0, uri.indexOf('?'));
		}
		// A "+" in a path is itself, not a space.
		mURI = URLDecoder.decode(uri.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	// --------------------------------------------------------------------------
	/**
	 * @return The decoded path requested.
	 */
	public String getURI() {
		return mURI;
	}

	/**
	 * Add a name to the URI with one "/" between, such as an index name to a directory.
	 *
	 * @param name The name to add.
	 */
	public void appendURI(String name) {
		mURI += (mURI.endsWith("/") ? "" : "/") + name;
	}

	/**
	 * @return What follows the client address on an access log line.
	 */
	public String getLogEntry() {
		return "\t" + mRequestLine;
	}

	// --------------------------------------------------------------------------
	InputStream mInput = null;
	String mRequestLine = "";
	String mURI = "";
}

/*
 * Holds the web server's settings (root path, port, index file, thread limit, log file names and
 * servlet entries) and writes them back out as XML or plain text. Options are filled through the
 * setters or the `Node` constructor, then `openLog` must run before `log` to open the log streams
 * and redirect standard output. One instance is shared by the server and every request task, which
 * read the root path, index and servlet list and write through `log`.
 */
package igpp.bliss;

import igpp.util.XMLParser;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

public class Options extends XMLParser {
	// --------------------------------------------------------------------------
	// Constructors:
	// --------------------------------------------------------------------------

	public Options() {
		setClassName("Options");
	}

	// --------------------------------------------------------------------------
	public Options(Node node) throws Exception {
		setClassName("Options");
		processNode(node);
	}

	/**
	 * Both files are opened in append mode, and an empty name leaves that stream unset. An
	 * exception skips the rest of the try block, so a failed access log also leaves the output log
	 * unopened.
	 */
	public void openLog() {
		try {
			if (mAccessLog.length() > 0) {
				mAccessLogStream = new PrintStream(new FileOutputStream(mAccessLog, true));
			}
			if (mOutputLog.length() > 0) {
				mOutputLogStream = new PrintStream(new FileOutputStream(mOutputLog, true));
			}
		} catch (Exception e) {
			// Reports through the current output stream, which is still `System.out` unless the
			// output log was already opened.
			mOutputLogStream.println("Unable to open log file: " + e.getMessage());
		}
		// With no output log file, this sets `System.out` to itself and nothing changes; otherwise
		// all later console output, including `dump`, goes to the file.
		System.setOut(mOutputLogStream);
	}

	public void log(String line) {
		// A new formatter on each call keeps the non-thread-safe `SimpleDateFormat` from being
		// shared by concurrent tasks; entries read like `2024-01-31T09:05:00.123-0800`, then a
		// tab, then the line.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Date date = new Date();
		if (mAccessLogStream == null) {
			System.out.println(formatter.format(date) + "\t" + line);
		} else {
			mAccessLogStream.println(formatter.format(date) + "\t" + line);
			// Flushing each entry makes it reach the file at once rather than waiting in the
			// buffer.
			mAccessLogStream.flush();
		}
	}

	@Override
	public String getXMLDocument(int depth) {
		return getXMLDocument(depth, null, 0); // do not record element path
	}

	@Override
	public String getXMLDocument(int depth, String parentPath, int index) {
		String xml = "";

		String elementPath = getElementPath(parentPath, index);
		xml += getTagOpen(depth, getClassName());

		// Passing a null `parentPath` through the one-argument overload leaves out the
		// `ElementPath` element.
		if (parentPath != null) {
			xml += getTaggedValue(depth + 1, "ElementPath", elementPath);
		}

		xml += getTaggedValue(depth + 1, "RootPath", mRootPath);
		xml += getTaggedValue(depth + 1, "Port", mPort);
		xml += getTaggedValue(depth + 1, "Description", mDescription);
		xml += getTaggedValue(depth + 1, "AccessLog", mAccessLog);
		xml += getTaggedValue(depth + 1, "OutputLog", mOutputLog);
		xml += getTaggedValue(depth + 1, "Index", mIndex);
		xml += getTaggedValue(depth + 1, "ThreadLimit", Integer.toString(mThreadLimit));

		// Each servlet gets this element's path and its position in the list, 0, 1, 2 and so on.
		int servletIndex = 0;
		for (XMLParser xmlParser : mServlet) {
			xml += xmlParser.getXMLDocument(depth + 1, elementPath, servletIndex);
			servletIndex += 1;
		}

		return xml + getTagClose(depth, getClassName());
	}

	// --------------------------------------------------------------------------
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	public void setRootPath(String[] value) {
		// The array overloads keep only the first value and throw on an empty array.
		mRootPath = value[0];
	}

	public String getRootPath() {
		return mRootPath;
	}

	// --------------------------------------------------------------------------
	public void setPort(String port) {
		mPort = port;
	}

	public void setPort(String[] port) {
		mPort = port[0];
	}

	public String getPort() {
		return mPort;
	}

	public int getPortInt() {
		// A non-numeric port throws `NumberFormatException` here, when the server socket is
		// created.
		return Integer.parseInt(mPort);
	}

	// --------------------------------------------------------------------------
	public void setDescription(String description) {
		mDescription = description;
	}

	public void setDescription(String[] value) {
		mDescription = value[0];
	}

	public String getDescription() {
		return mDescription;
	}

	// --------------------------------------------------------------------------
	public void setAccessLog(String accessLog) {
		mAccessLog = accessLog;
	}

	public void setAccessLog(String[] value) {
		mAccessLog = value[0];
	}

	public String getAccessLog() {
		return mAccessLog;
	}

	// --------------------------------------------------------------------------
	public void setOutputLog(String outputLog) {
		mOutputLog = outputLog;
	}

	public void setOutputLog(String[] value) {
		mOutputLog = value[0];
	}

	public String getOutputLog() {
		return mOutputLog;
	}

	// --------------------------------------------------------------------------
	public void setIndex(String index) {
		mIndex = index;
	}

	public void setIndex(String[] value) {
		mIndex = value[0];
	}

	public String getIndex() {
		return mIndex;
	}

	// --------------------------------------------------------------------------
	public void setThreadLimit(String value) {
		// The parsed value caps how many request tasks the server keeps alive; a non-numeric value
		// throws.
		mThreadLimit = Integer.parseInt(value);
	}

	public void setThreadLimit(String[] value) {
		mThreadLimit = Integer.parseInt(value[0]);
	}

	public int getThreadLimit() {
		return mThreadLimit;
	}

	// --------------------------------------------------------------------------
	public void setServlet(Node node) throws Exception {
		Servlet servlet = new Servlet();
		servlet.processNode(node);
		mServlet.add(servlet);
	}

	public ArrayList<Servlet> getServlet() {
		return mServlet;
	}

	// --------------------------------------------------------------------------
	public void dump() {
		System.out.println(getClassName() + ".RootPath: " + mRootPath);
		System.out.println(getClassName() + ".Port: " + mPort);
		System.out.println(getClassName() + ".Description: " + mDescription);
		System.out.println(getClassName() + ".Index: " + mIndex);
		System.out.println(getClassName() + ".ThreadLimit: " + mThreadLimit);
		System.out.println(getClassName() + ".AccessLog: " + mAccessLog);
		System.out.println(getClassName() + ".OutputLog: " + mOutputLog);
		Servlet.dump(mServlet);
	}

	public static void dump(ArrayList<Options> optionsList) {
		for (int oo = 0; oo < optionsList.size(); oo++) {
			optionsList.get(oo).dump();
		}
	}

	/**
	 * This stays null until set, and request tasks build file paths from it.
	 */
	String mRootPath = null;
	String mPort = "8080";
	String mDescription = "";
	String mAccessLog = "webserver.log";
	String mOutputLog = "output.log";
	String mIndex = "index.htm";
	int mThreadLimit = 80;
	ArrayList<Servlet> mServlet = new ArrayList<>();
	PrintStream mAccessLogStream = null;
	/**
	 * Defaults to the console stream captured when the object is created.
	 */
	PrintStream mOutputLogStream = System.out;
}

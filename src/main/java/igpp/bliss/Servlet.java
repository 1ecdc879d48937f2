package igpp.bliss;

import igpp.util.XMLParser;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
 * A servlet setting: the URI ending it answers and the class that answers it. The class is
 * loaded from RootPath/WEB-INF/classes and has a public no-argument constructor and a public
 * method run(Request, Response).
 */
public class Servlet extends XMLParser {
	public Servlet() {
		setClassName("Servlet");
	}

	// --------------------------------------------------------------------------
	/**
	 * Load the servlet class anew from rootPath/WEB-INF/classes.
	 *
	 * @param rootPath The root of the served files.
	 * @throws Exception If the class can't be loaded.
	 */
	public void loadClass(String rootPath) throws Exception {
		URL classes = new File(rootPath, "WEB-INF/classes").toURI().toURL();
		mLoadedClass = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader())
				.loadClass(mServletClass);
	}

	/**
	 * Make an instance of the loaded class and call its run(Request, Response).
	 *
	 * @param request The request to answer.
	 * @param response The response to write to.
	 * @throws Exception If the class can't be run.
	 */
	public void run(Request request, Response response) throws Exception {
		Object instance = mLoadedClass.getConstructor().newInstance();
		mLoadedClass.getMethod("run", Request.class, Response.class).invoke(instance, request, response);
	}

	@Override
	public String getXMLDocument(int depth, String parentPath, int index) {
		String xml = getTagOpen(depth, getClassName());

		if (parentPath != null) {
			xml += getTaggedValue(depth + 1, "ElementPath", getElementPath(parentPath, index));
		}
		xml += getTaggedValue(depth + 1, "Path", mPath);
		xml += getTaggedValue(depth + 1, "ServletClass", mServletClass);

		return xml + getTagClose(depth, getClassName());
	}

	// --------------------------------------------------------------------------
	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	// --------------------------------------------------------------------------
	public void setServletClass(String servletClass) {
		mServletClass = servletClass;
	}

	// --------------------------------------------------------------------------
	public void dump() {
		System.out.println(getClassName() + ".Path: " + mPath);
		System.out.println(getClassName() + ".ServletClass: " + mServletClass);
	}

	public static void dump(ArrayList<Servlet> servletList) {
		for (int ss = 0; ss < servletList.size(); ss++) {
			servletList.get(ss).dump();
		}
	}

	String mPath = "";
	String mServletClass = "";
	Class<?> mLoadedClass = null;
}

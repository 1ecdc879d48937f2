package igpp.web;

import igpp.util.Text;
import igpp.util.XMLParser;

import java.io.File;

/**
 * The Site class carries site information that can be transferred to
 * the client in the form of an xml document. Essentially, it is a data
 * holding container for a large collection of strings.
 */
public class Site extends XMLParser {
  /**
   * Every field below starts with a default, and the getters return that default until a setter or
   * load replaces it. mVersion is shown only in the usage message of main and is not part of
   * getXMLDocument.
   */
  String mVersion             = "1.0.0";
  /**
   * Empty until load runs; afterwards it holds the full path of the file that load read, even if
   * that read failed.
   */
  String mConfigPathName      = "";
  String mSiteName            = "Site Name";
  String mSiteDescription     = "Generic Site Description";
  String mSiteAuthor          = "Site Owner";
  String mSiteWebMaster       = "";
  String mSiteAdmin           = "";
  String mSiteRelease         = "";
  String mSiteTheme           = "default";
  String mSiteHome            = "";
  String mSiteLanguage        = "en-us";
  String mSiteCharacterEncoding = "ISO-8859-1";
  /**
   * An empty root means no root has been set, and load then falls back to the directory it was
   * given. The root also prefixes every stylesheet URL returned by getThreadRSS and the
   * getThread...XSL methods.
   */
  String mSiteRoot            = "";
  String mIconFeed            = "/theme/common/images/feed-icon-16x16.png";
  String mLabelSearch         = "Search";
  String mLabelRSS            = "RSS";
  String mLabelAtom           = "Atom";
  /**
   * With the empty default, the channel and thread paths built below start with the separator. For
   * example, channel "news" gives "/news" on a system using "/".
   */
  String mThreadPath          = "";
  /**
   * These five stylesheet fields hold bare file names. The getters without the Value suffix turn
   * them into paths under the site root.
   */
  String mThreadRSS           = "threadRSS.xsl";
  String mThreadFeedXSL       = "threadFeed.xsl";
  String mThreadFullXSL       = "threadFull.xsl";
  String mThreadChannelXSL    = "threadChannel.xsl";
  String mThreadChannelListXSL = "threadChannelList.xsl";
  /**
   * Empty by default, so getUserPathName then yields a path that starts at the separator.
   */
  String mUserPath            = "";
  String mUserLogin           = "";
  String mUserLogout          = "";
  String mPoweredByLabel      = "Example Lab - Webpack";
  String mPoweredByLink       = "http://www.lab.example/webpack";

  /**
   * The main method is used to test the utility methods in this class.
   *
   * @param arg is the array of the command line arguments.
   */
  public static void main(String arg[]) {
    Site site = new Site();

    // Without a path argument, main prints the version and usage and ends the process with status
    // 1.
    if (arg.length < 1) {
      System.out.println("Version: " + site.mVersion);
      System.out.println("Usage: " + site.getClass().getName() + " {path}");
      System.exit(1);
    }
    try {
      // Any failure while loading is printed as a stack trace, and no document is printed.
      site.load(arg[0]);
      // Level 0 puts the Site element at the left margin, with its children one level in.
      System.out.println(site.getXMLDocument(0));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The constructor sets the class name for reference by derived classes.
   */
  public Site() {
    // getXMLDocument wraps all its elements in the tag returned by getClassName, so this name
    // becomes the root element of the document.
    setClassName("Site");
  }

  /**
   * Loads up a site.xml config file.
   *
   * @param path is the site root directory containing WEB-INF/conf/site.xml.
   * @exception java.lang.Exception is throw if the file can't be loaded.
   */
  public void load(String path) throws Exception {
    // The config file is always at a fixed place under the given directory: "/srv/site" gives
    // "/srv/site/WEB-INF/conf/site.xml". The path is stored before loading, so getConfigPathName
    // reports it even when the load throws.
    mConfigPathName = path + "/WEB-INF/conf/site.xml";
    super.load(mConfigPathName);
    // This check must come after super.load, so that a SiteRoot taken from the file wins. Only a
    // root still empty after loading falls back to the given directory.
    if (mSiteRoot.length() == 0) {
      mSiteRoot = path;
    } 
  }

  /**
   * Get the xml document that represents this object.
   *
   * @param level is the indentation level for pretty formatting.
   * @return the xml document representing the site configuration.
   */
  public String getXMLDocument(int level) {
    // Element names match the names of the get and set methods. The five stylesheet elements carry
    // the bare file names, not the URLs under the site root. mVersion and mConfigPathName are not
    // written.
    String xml = "";

    xml += getTagOpen(level,getClassName());
    xml += getTaggedValue(level+1,"SiteName",mSiteName);
    xml += getTaggedValue(level+1,"SiteDescription",mSiteDescription);
    xml += getTaggedValue(level+1,"SiteAuthor",mSiteAuthor);
    xml += getTaggedValue(level+1,"SiteWebMaster",mSiteWebMaster);
    xml += getTaggedValue(level+1,"SiteAdmin",mSiteAdmin);
    xml += getTaggedValue(level+1,"SiteRelease",mSiteRelease);
    xml += getTaggedValue(level+1,"SiteTheme",mSiteTheme);
    xml += getTaggedValue(level+1,"SiteHome",mSiteHome);
    xml += getTaggedValue(level+1,"SiteLanguage",mSiteLanguage);
    xml += getTaggedValue(level+1,"SiteRoot",mSiteRoot);
    xml += getTaggedValue(level+1,"SiteCharacterEncoding",mSiteCharacterEncoding);
    xml += getTaggedValue(level+1,"IconFeed",mIconFeed);
    xml += getTaggedValue(level+1,"LabelSearch",mLabelSearch);
    xml += getTaggedValue(level+1,"LabelRSS",mLabelRSS);
    xml += getTaggedValue(level+1,"LabelAtom",mLabelAtom);
    xml += getTaggedValue(level+1,"ThreadPath",mThreadPath);
    xml += getTaggedValue(level+1,"ThreadRSS",mThreadRSS);
    xml += getTaggedValue(level+1,"ThreadFeedXSL",mThreadFeedXSL);
    xml += getTaggedValue(level+1,"ThreadFullXSL",mThreadFullXSL);
    xml += getTaggedValue(level+1,"ThreadChannelXSL",mThreadChannelXSL);
    xml += getTaggedValue(level+1,"ThreadChannelListXSL",mThreadChannelListXSL);
    xml += getTaggedValue(level+1,"UserPath",mUserPath);
    xml += getTaggedValue(level+1,"UserLogin",mUserLogin);
    xml += getTaggedValue(level+1,"UserLogout",mUserLogout);
    xml += getTaggedValue(level+1,"PoweredByLabel",mPoweredByLabel);
    xml += getTaggedValue(level+1,"PoweredByLink",mPoweredByLink);
    xml += getTagClose(level,getClassName());

    return xml;
  }

  /**
   * The stringValue method makes sure that strings return an empty string
   * rather than a null string.
   *
   * @param value is the string to test
   * @return "" for a null value or the string value.
   */
  public String stringValue(String value) {
    if (value == null) {
      return "";
    }
    return value;
  }

  /**
   * The getUserPathName will form a fully qualified user profile name.
   *
   * @param user is the login name.
   * @return login name appended to the standard user profile xml path.
   */
  public String getUserPathName(String user) {
    // The login name goes between the user path and ".xml" unchanged. For example, user path
    // "/srv/users" and user "guest" give "/srv/users/guest.xml" where the separator is "/".
    return mUserPath + System.getProperty("file.separator") + user + ".xml";
  }

  /**
   * Get the xml file for the description for a particular thread.
   *
   * @param channel is the name of the thread channel.
   * @param thread is the name of the thread in the channel.
   * @return the relative path to the topic.xml file for the thread.
   */
  public String getThreadDescription(String channel, String thread) {
    // Builds on getThreadPathName, so the description is always the file topic.xml inside the
    // thread directory.
    return getThreadPathName(channel,thread)+System.getProperty("file.separator")+"topic.xml";
  }

  /**
   * Get the directory that contains the posts for a particular thread.
   *
   * @param channel is the name of the thread channel.
   * @param thread is the name of the thread in the channel.
   * @return the full path to the thread directory.
   */
  public String getThreadPathName(String channel, String thread) {
    // Uses the platform separator from file.separator, while the stylesheet URLs below always use
    // "/". Thread path "/srv/threads", channel "news" and thread "t1" give "/srv/threads/news/t1"
    // on a system using "/".
    return mThreadPath + System.getProperty("file.separator") + channel + System.getProperty("file.separator") + thread;
  }

  /**
   * Get the xml description for a particular channel.
   *
   * @param channel is the name of the channel for which the name is desired.
   * @return the relative name of the channel xml file.
   */
  public String getChannelDescription(String channel) {
    // channel.xml sits directly inside the channel directory, next to the thread directories.
    return getChannelPathName(channel)+System.getProperty("file.separator")+"channel.xml";
  }

  /**
   * Get the path to a particular thread channel.
   *
   * @param channel is the name of the thread channel for which the path is desired.
   * @return the directory containing the posts for the channel.
   */
  public String getChannelPathName(String channel) {
    // Same layout as the thread path without the last part, so a thread directory is always a
    // child of its channel directory.
    return mThreadPath + System.getProperty("file.separator") + channel;
  }

  /**
   * Remove an item (file or directory) from the file system. If the item
   * to be removed is a directory, it will be recursively cleared of all
   * items.
   *
   * @param path is the name of the file or directory to remove.
   * @return a string describing any errors that were encountered.
   */
  public String removeItem(String path) {
    // An empty string means the removal finished without an exception. The message of a caught
    // exception can itself be null, so callers may also receive null.
    String errorMessage = "";

    try {
      removeItem(new File(path));
    }
    catch (Exception e) {
      errorMessage = e.getMessage();
    }
    return errorMessage;
  }

  /**
   * Remove an item (file or directory) from the file system. If the item
   * to be removed is a directory, it will be recursively cleared of all
   * items.
   *
   * @param item is a file system item to remove.
   * @exception java.lang.Exception is thrown if something goes wrong while
   * attempting to remove this item.
   */
  public void removeItem(File item) throws Exception {
    File[] files;

    // A null item is ignored instead of raising an exception.
    if (item == null) {
      return;
    }
    // Don't ever remove the parent directory for safety
    if (Text.isMatch(item.getName(),"..")) {
      return;
    }
    // listFiles returns null for a plain file, or when the directory cannot be read. Such items
    // are deleted directly.
    files = item.listFiles();
    if (files == null) {
      if (!item.delete() && item.exists()) throw new Exception("Unable to remove " + item.getPath());
    }
    else {
      // Children go first because File.delete removes a directory only once it is empty. The
      // recursion is as deep as the directory tree.
      for (int i = 0; i < files.length; ++i) {
        removeItem(files[i]);
      }
      if (!item.delete() && item.exists()) throw new Exception("Unable to remove " + item.getPath());
    }
  }

  /**
   * Get the path to the site configuration xml file.
   *
   * @return the path to the configuration file.
   */
  public String getConfigPathName() {
    // Returns "" until load has been called.
    return mConfigPathName;
  }

  /**
   * Set the common name of the site for the banner title logo.
   *
   * @param name is the common name of the site.
   */
  public void setSiteName(String name) {
    mSiteName = name;
  }

  /**
   * Get the string value of the site name.
   *
   * @return the common name for the site.
   */
  public String getSiteName() {
    return mSiteName;
  }

  /**
   * Set the brief site description for HTML Metadata.
   *
   * @param description is a brief description of the site.
   */
  public void setSiteDescription(String description) {
    mSiteDescription = description;
  }

  /**
   * Get the brief site description for HTML Metadata.
   *
   * @return the string containing a brief site description.
   */
  public String getSiteDescription() {
    return mSiteDescription;
  }

  /**
   * Set the site author in the HTML Metadata.
   *
   * @param name is the author of the site.
   */
  public void setSiteAuthor(String name) {
    mSiteAuthor = name;
  }

  /**
   * Get the site author id used in HTML Metadata.
   *
   * @return the id for the site author.
   */
  public String getSiteAuthor() {
    return mSiteAuthor;
  }

  /**
   * Set the selected CSS theme that is to be used to render the site.
   *
   * @param theme is the base name of the theme to be used.
   */
  public void setSiteTheme(String theme) {
    mSiteTheme = theme;
  }

  /**
   * Get the base name of the site theme that is to be used.
   *
   * @return the base name of the site theme.
   */
  public String getSiteTheme() {
    return mSiteTheme;
  }

  /**
   * Set the name of the e-mail address of the site webmaster.
   *
   * @param name is name in the form of a live email address.
   */
  public void setSiteWebMaster(String name) {
    mSiteWebMaster = name;
  }

  /**
   * Get the id of the site webmaster.
   *
   * @return the site webmaster name and email address.
   */
  public String getSiteWebMaster() {
    return mSiteWebMaster;
  }

  /**
   * Set the identity of the user who administers much of the site. This field
   * is intended for the person/department to call when the site is down.
   *
   * @param name is the name of a network administrator for the site.
   */
  public void setSiteAdmin(String name) {
    mSiteAdmin = name;
  }

  /**
   * Get the identity of the person who administers the site and is to be
   * called when the site is down and not working as expected.
   *
   * @return the name of the site administrator.
   */
  public String getSiteAdmin() {
    return mSiteAdmin;
  }

  /**
   * Set the release version of the site.
   *
   * @param release is the version of the site release.
   */
  public void setSiteRelease(String release) {
    mSiteRelease = release;
  }

  /**
   * Get the version of the site release.
   *
   * @return the version of the site as a string.
   */
  public String getSiteRelease() {
    return mSiteRelease;
  }

  /**
   * Set the site home directory. This is to be relative to the servlet context directory
   * and therefore, may be at the same location or some subdirectory of the servlet
   * context directory.
   *
   * @param home is the subdirectory to use as the main site home page.
   */
  public void setSiteHome(String home) {
    mSiteHome = home;
  }

  /**
   * Get the site home subdirectory, which is to be relative to the servlet
   * context directory.
   *
   * @return the site home subdirectory whose string is relative to the servlet
   * context directory.
   */
  public String getSiteHome() {
    return mSiteHome;
  }

  /**
   * Set the language for the META HTML tag data for automatic search engine
   * indexing.
   *
   * @param language is the language that the site is intended.
   */
  public void setSiteLanguage(String language) {
    mSiteLanguage = language;
  }

  /**
   * Get the language code in the META HTML tag format.
   *
   * @return the language code for the site.
   */
  public String getSiteLanguage() {
    return mSiteLanguage;
  }

  /**
   * Set the root directory of the site file system. Site links and path names
   * are relative to this root directory unless explicitly otherwise stated.
   *
   * @param root is the name of the directory located on an http server.
   */
  public void setSiteRoot(String root) {
    mSiteRoot = root;
  }

  /**
   * Get the directory that is the root of the site file system.
   *
   * @return the site root directory.
   */
  public String getSiteRoot() {
    return mSiteRoot;
  }

  /**
   * Set the name of the character encoding method used to transfer textual content.
   *
   * @param encoding is the name of the character encoding method the site uses.
   */
  public void setSiteCharacterEncoding(String encoding) {
    mSiteCharacterEncoding = encoding;
  }

  /**
   * Get the name of the character encoding method used to label textual content
   * used in the site. The default is ISO-8859-1 character encoding.
   *
   * @return the character encoding method used in the site configuration.
   */
  public String getSiteCharacterEncoding() {
    return mSiteCharacterEncoding;
  }

  /**
   * Set the relative iconFeed link.
   *
   * @param icon is the relative path to the icon to be used inline with the rss or atom feed.
   */
  public void setIconFeed(String icon) {
    mIconFeed = icon;
  }

  /**
   * Get the relative link that points to the feed icon embedded inline with the rss or atom feed format labels.
   *
   * @return the relative link to the feed icon.
   */
  public String getIconFeed() {
    return mIconFeed;
  }

  /**
   * Set the button label for the search button.
   *
   * @param search is the label for the search button.
   */
  public void setLabelSearch(String search) {
    mLabelSearch = search;
  }

  /**
   * Get the button label for the search button.
   *
   * @return the search button label.
   */
  public String getLabelSearch() {
    return mLabelSearch;
  }

  /**
   * Set the rss button label.
   *
   * @param rss is the rss button label.
   */
  public void setLabelRSS(String rss) {
    mLabelRSS = rss;
  }

  /**
   * Get the rss button label.
   *
   * @return the rss button label string.
   */
  public String getLabelRSS() {
    return mLabelRSS;
  }

  /**
   * Set the atom button label.
   *
   * @param atom is the atom button label.
   */
  public void setLabelAtom(String atom) {
    mLabelAtom = atom;
  }

  /**
   * Get the atom button label.
   *
   * @return the atom button label.
   */
  public String getLabelAtom() {
    return mLabelAtom;
  }

  /**
   * Set the path to the thread channel directories.
   *
   * @param path is the path to the thread channels.
   */
  public void setThreadPath(String path) {
    mThreadPath = path;
  }

  /**
   * Get the path to the thread channel directories.
   *
   * @return the full path to the thread channels.
   */
  public String getThreadPath() {
    return mThreadPath;
  }

  /**
   * Set the file name of the xsl file used to translate a thread to RSS or Atom.
   *
   * @param xslFile to be used for the URL translation.
   */
  public void setThreadRSS(String xslFile) {
    // Stores only the file name. getThreadRSS adds the site root and theme folder when it is read.
    mThreadRSS = xslFile;
  }

  /**
   * Get the URL of the ThreadRSS stylesheet.
   *
   * @return the URL of the ThreadRSS stylesheet.
   */
  public String getThreadRSS() {
    // The result is the site root, then the fixed "/theme/xsl/" folder, then the file name. The
    // empty default root with the default file gives "/theme/xsl/threadRSS.xsl". Use
    // getThreadRSSValue for the bare name.
    return mSiteRoot+"/theme/xsl/"+mThreadRSS;
  }

  /**
   * Get the relative (file) name of the ThreadRSS stylesheet.
   *
   * @return the file name of the ThreadRSS stylesheet.
   */
  public String getThreadRSSValue() {
    return mThreadRSS;
  }

  /**
   * Set the name of stylesheet for the feed format.
   *
   * @param xslFile is the name of the file to be used for a feed format XSL file.
   */
  public void setThreadFeedXSL(String xslFile) {
    mThreadFeedXSL = xslFile;
  }

  /**
   * Get the URL of the ThreadFeed stylesheet.
   *
   * @return the URL of the ThreadFeed stylesheet.
   */
  public String getThreadFeedXSL() {
    // Same layout as getThreadRSS. Root "/srv/site" with the default gives
    // "/srv/site/theme/xsl/threadFeed.xsl".
    return mSiteRoot+"/theme/xsl/"+mThreadFeedXSL;
  }

  /**
   * Get the relative (file) name of the ThreadFeed stylesheet.
   *
   * @return the file name of the ThreadFeed stylesheet.
   */
  public String getThreadFeedXSLValue() {
    return mThreadFeedXSL;
  }

  /**
   * Set the name of file containing a stylesheet to format an entire thread with all necessary wrappers.
   *
   * @param xslFile is the name of the file to be used for thread formatting (in addition to the item.xsl stylesheets)
   */
  public void setThreadFullXSL(String xslFile) {
    mThreadFullXSL = xslFile;
  }

  /**
   * Get the URL of the ThreadFull stylesheet.
   *
   * @return the URL of the ThreadFull stylesheet.
   */
  public String getThreadFullXSL() {
    // Same layout as getThreadRSS, with the site root placed in front of "/theme/xsl/".
    return mSiteRoot+"/theme/xsl/"+mThreadFullXSL;
  }

  /**
   * Get the relative (file) name of the ThreadFull stylesheet.
   *
   * @return the file name of the ThreadFull stylesheet.
   */
  public String getThreadFullXSLValue() {
    return mThreadFullXSL;
  }

  /**
   * Set the name of file containing the format stylesheet for an entire thread channel of multiple threads.
   *
   * @param xslFile is the name of the file containing the thread channel stylesheet.
   */
  public void setThreadChannelXSL(String xslFile) {
    mThreadChannelXSL = xslFile;
  }

  /**
   * Get the URL of the ThreadChannel stylesheet.
   *
   * @return the URL of the ThreadChannel stylesheet.
   */
  public String getThreadChannelXSL() {
    // Same layout as getThreadRSS, with the site root placed in front of "/theme/xsl/".
    return mSiteRoot+"/theme/xsl/"+mThreadChannelXSL;
  }

  /**
   * Get the relative (file) name of the ThreadChannel stylesheet.
   *
   * @return the file name of the ThreadChannel stylesheet.
   */
  public String getThreadChannelXSLValue() {
    return mThreadChannelXSL;
  }

  /**
   * Set the name of file containing the format stylesheet for multiple thread channels.
   *
   * @param xslFile is the name of the file containing the thread channels stylesheet.
   */
  public void setThreadChannelListXSL(String xslFile) {
    mThreadChannelListXSL = xslFile;
  }

  /**
   * Get the URL of the ThreadChannelList stylesheet.
   *
   * @return the URL of the ThreadChannelList stylesheet.
   */
  public String getThreadChannelListXSL() {
    // Same layout as getThreadRSS, with the site root placed in front of "/theme/xsl/".
    return mSiteRoot+"/theme/xsl/"+mThreadChannelListXSL;
  }

  /**
   * Get the relative (file) name of the ThreadChannelList stylesheet.
   *
   * @return the file name of the ThreadChannelList stylesheet.
   */
  public String getThreadChannelListXSLValue() {
    return mThreadChannelListXSL;
  }

  /**
   * Set the path to the user profiles.
   *
   * @param path to the user profile xml files.
   */
  public void setUserPath(String path) {
    mUserPath = path;
  }

  /**
   * Get the path to the user profile xml files.
   *
   * @return the user profile path.
   */
  public String getUserPath() {
    return mUserPath;
  }

  /**
   * Set the login servlet.
   *
   * @param login is the relative URL of the servlet.
   */
  public void setUserLogin(String login) {
    mUserLogin = login;
  }

  /**
   * Get the login servlet
   *
   * @return the login servlet relative URL.
   */
  public String getUserLogin() {
    return mUserLogin;
  }

  /**
   * Set the logout servlet.
   *
   * @param logout is the relative URL of the servlet.
   */
  public void setUserLogout(String logout) {
    mUserLogout = logout;
  }

  /**
   * Get the logout servlet
   *
   * @return the logout servlet relative URL.
   */
  public String getUserLogout() {
    return mUserLogout;
  }

  /**
   * Set the poweredby label.
   *
   * @param label is the poweredby label for the HTML footer.
   */
  public void setPoweredByLabel(String label) {
    mPoweredByLabel = label;
  }

  /**
   * Get the poweredby label for the HTML footer.
   *
   * @return the poweredby label string.
   */
  public String getPoweredByLabel() {
    return mPoweredByLabel;
  }

  /**
   * Set the poweredby reference href.
   *
   * @param link is the href for the poweredby label.
   */
  public void setPoweredByLink(String link) {
    mPoweredByLink = link;
  }

  /**
   * Get the poweredby reference link as an href.
   *
   * @return the poweredby reference link.
   */
  public String getPoweredByLink() {
    return mPoweredByLink;
  }

}

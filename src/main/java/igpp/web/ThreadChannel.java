package igpp.web;

import igpp.util.Digest;
import igpp.util.Text;
import igpp.util.XMLParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * The ThreadChannel class is a collection of threads. Typically,
 * the channel thread are loaded from disk with the topic in one
 * file and the comments in other files in the same directory.
 */
public class ThreadChannel extends XMLParser {
  /**
   * String fields default to empty strings, and the getters return those until a value is set.
   */
  String        mVersion   = "1.0.0";
  String        mID        = "";
  String 	mTitle     = "";
  String 	mDescription = "";
  String 	mLink      = "";
  String 	mLanguage  = "";
  String 	mCopyright = "";
  String 	mAuthor    = "";
  String        mStatus    = "";
  String        mGenerator = "Example Lab- AJAX";
  String        mDocs      = "http://www.lab.example/software/ajax";
  /**
   * Zero stands for no known modification time, and getModifiedDate then reports "never".
   */
  long 	        mModified  = 0;
  /**
   * null means no administrators, and isAdmin then answers false for everyone.
   */
  String[]      mAdminList = null;
  /**
   * Thread items keep the order in which File.list returned their directories.
   */
  ArrayList<ThreadItem> mThread    = new ArrayList<ThreadItem>();

  /**
   * The main method is used to test the utility methods in this class.
   *
   * @param args is an array of command line arguments.
   */
  public static void main(String[] args) {
    ThreadChannel channel = new ThreadChannel();
    
    // Without an argument, main prints the version and usage and ends with status 1.
    if (args.length < 1) {
      System.out.println("Version: "+channel.mVersion);
      System.out.println("Usage: "+channel.getClass().getName()+" {xmlFile}");
      System.exit(1);
    }
    try {
      channel.load(args[0]);
      channel.dump(System.out);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The dump method will output the tags of the xml file to stdout for checking.
   *
   * @param ps is the stream to output the data dump.
   */
  public void dump(PrintStream ps) {
    ps.println("ID: "+mID);
    ps.println("Title: "+mTitle);
    ps.println("Description: "+mDescription);
    ps.println("Link: "+mLink);
    ps.println("Language: "+mLanguage);
    ps.println("Author: "+mAuthor);
    ps.println("Status: "+mStatus);
    ps.println("Copyright: "+mCopyright);
    ps.println("Modified: "+mModified);
    // Admin is printed in the list form built by Text.makeList.
    ps.println("Admin: "+getAdmin());
  }
  
  /**
   * The loadThread method will load up all the threads in the channel.
   *
   * @param path to the thread channel.
   * @exception java.lang.Exception is thrown if there is a problem parsing the file.
   */
  public void loadThread(String path) throws Exception {
    String names[];
    // As in Thread.load, only subdirectories count, and each one is loaded as one thread item.
    FilenameFilter fileFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
          try {
            return (new File(dir.getCanonicalPath()+"/"+name).isDirectory());
          }
          catch (Exception e) {
            return false;
          }
        }
    };
    names = (new File(path)).list(fileFilter);
    // A path that is not a readable directory leaves the channel without threads and raises no
    // error.
    if (names != null) {
      for (int i = 0; i < names.length; ++i) {
        // Items are appended, so calling loadThread again adds them a second time. A thread
        // directory without a loadable topic.xml makes the call throw, and the items added before
        // it are kept.
        mThread.add(loadThreadItem(path + "/" +names[i]));
      }
    }
  }

  /**
   * The loadThreadItem will load a particular thread item. This includes comments also.
   *
   * @param path is the path to the specific thread item.
   * @return a thread item loaded from disk.
   * @exception java.lang.Exception is thrown if there are any problems.
   */
  public ThreadItem loadThreadItem(String path) throws Exception {
    ThreadItem item;
    long modified;

    item = new ThreadItem();
    // The topic comes from topic.xml inside the thread directory; the comments are loaded from the
    // same directory next.
    item.load(path+"/topic.xml");
    // When loadComments returns 0, that is read as no time, and the modification time of topic.xml
    // is used instead.
    if ((modified = item.loadComments(path)) == 0) {
      modified = Digest.lastModified(path+"/topic.xml");
    }
    // The channel keeps the newest time of the threads loaded.
    mModified = Math.max(mModified, modified);
    return item;
  }

  /**
   * Return the thread item that matches the passed in ID.
   *
   * @param id is the identifier of the thread item that is to be returned.
   * @return the thread item from the channel that matches the specified id.
   */
  public ThreadItem getThreadItem(String id) {
    ThreadItem item = null;

    for (int i = 0; i < mThread.size(); ++i) {
      item = mThread.get(i);
      // Case is ignored and the first match is returned. A null id throws NullPointerException.
      if (item.getID().compareToIgnoreCase(id) == 0) return item;
    }
    return null;
  }

  /**
   * Get the xml representation of the entire thread channel without the actual
   * thread items.
   *
   * @return a string providing an xml document of the thread channel.
   */
  public String getXMLDocument() {
    // This short form omits Modified and the thread items. Thread.makeChannel writes this form as
    // channel.xml.
    String xmlString;
    String tag = "Channel";
    int level = 0;

    xmlString = "";
    xmlString += getTagOpen(level,tag);
    xmlString += getTaggedValue(level+1,"ID",mID);
    xmlString += getTaggedValue(level+1,"Title",mTitle);
    xmlString += getTaggedValue(level+1,"Description",mDescription);
    xmlString += getTaggedValue(level+1,"Link",mLink);
    xmlString += getTaggedValue(level+1,"Language",mLanguage);
    xmlString += getTaggedValue(level+1,"Author",mAuthor);
    xmlString += getTaggedValue(level+1,"Status",mStatus);
    xmlString += getTaggedValue(level+1,"Copyright",mCopyright);
    xmlString += getTaggedValue(level+1,"Admin",getAdmin());
    xmlString += getTagClose(level,tag);
    return xmlString;
  }

  /**
   * Get the xml representation of the thread channel and all the threads in
   * the channel. The full flag will produce all the information about the thread
   * including its comments.
   *
   * @param full is the flag to indicate full version of the document.
   * @return a string providing an xml document of the thread channel.
   */
  public String getXMLDocument(boolean full) {
    // The null name is passed on to ThreadItem.isItem for every item.
    return getXMLDocument(null,full);
  }
  
  /**
   * Get the xml representation of the thread channel and all the threads in
   * the channel. The full flag will produce all the information about the thread
   * including its comments.
   *
   * @param name is the name of the thread item in the channel.
   * @param full is the flag to indicate full version of the document.
   * @return a string providing an xml document of the thread channel.
   */
  public String getXMLDocument(String name, boolean full) {
    String xmlString;
    String tag = "Channel";
    Iterator iter;
    ThreadItem threadItem;
    int level = 0;
    
    xmlString = "";
    xmlString += getTagOpen(level,tag);
    xmlString += getTaggedValue(level+1,"ID",mID);
    xmlString += getTaggedValue(level+1,"Title",mTitle);
    xmlString += getTaggedValue(level+1,"Description",mDescription);
    xmlString += getTaggedValue(level+1,"Link",mLink);
    xmlString += getTaggedValue(level+1,"Language",mLanguage);
    xmlString += getTaggedValue(level+1,"Author",mAuthor);
    xmlString += getTaggedValue(level+1,"Status",mStatus);
    xmlString += getTaggedValue(level+1,"Copyright",mCopyright);
    // Unlike the short form, this one carries Modified, shown as "never" when no time is known.
    xmlString += getTaggedValue(level+1,"Modified",getModifiedDate());
    xmlString += getTaggedValue(level+1,"Admin",getAdmin());
    for (iter = mThread.iterator(); iter.hasNext(); ) {
      threadItem = (ThreadItem)iter.next();
      // ThreadItem.isItem decides, from the given name, which items are included.
      if (threadItem.isItem(name)) {
        xmlString += threadItem.getXMLDocument(full);
      }
    }
    xmlString += getTagClose(level,tag);
    return xmlString;
  }

  /**
   * Is this thread channel the one indicated by its ID.
   *
   * @param id of the channel in question.
   * @return whether the provided id matches the channels id.
   */
  public boolean isChannel(String id) {
    // If id is null, simply match all channels
    if (id == null) return true;
    
    // Or compare the channel id's
    if (mID.compareToIgnoreCase(id) == 0) return true;
    return false;
  }

  /**
   * The isAdmin method determines whether the passed in user name is one of the admin people for the channel.
   *
   * @param user is the name of a person.
   * @return whether the name matches one of the administrators of the thread channel.
   */
  public boolean isAdmin(String user) {
    int i;
    
    // Admin names are compared with case, unlike channel and thread ids, which ignore it.
    if (user == null) return false;
    if (mAdminList == null) return false;
    for (i = 0; i < mAdminList.length; ++i) {
      if (mAdminList[i].compareTo(user) == 0) return true;
    }
    return false;
  }

  /**
   * Parse the ThreadChannel nodes from the parsed document tree.
   *
   * @param node is the dom node where the configuration elements can be found.
   * @exception java.lang.Exception is thrown if there are a problem processing the node.
   */
  public void setChannel(Node node) throws Exception {
    // Reads the fields from a node that has already been parsed, instead of from a file.
    processNode(node);
  }

  /**
   * Return the list of threads that are contained in this channel.
   *
   * @return the array thread items in this channel.
   */ 
  public ArrayList<ThreadItem> getThread() {
    return mThread;
  }

  /**
   * Set the ID of the thread channel.
   *
   * @param id is the name used to identify the channel.
   */
  public void setID(String id) {
    mID = id;
  }

  /**
   * Return the thread channel ID string.
   *
   * @return the unique ID associated with this channel.
   */
  public String getID() {
    return mID;
  }

  /**
   * Set the channel title.
   *
   * @param title is the name of the thread channel.
   */
  public void setTitle(String title) {
    mTitle = title;
  }

  /**
   * Return the title of the thread channel.
   *
   * @return the common name for the thread channel.
   */
  public String getTitle() {
    return mTitle;
  }

  /**
   * Set the thread channel link.
   *
   * @param link is a WWW URL for the thread channel.
   */
  public void setLink(String link) {
    mLink = link;
  }

  /**
   * Return the WWW thread channel link.
   *
   * @return the WWW URL for the thread channel.
   */
  public String getLink() {
    return mLink;
  }

  /**
   * Set the thread channel description text.
   *
   * @param description is a brief description of the thread channel.
   */
  public void setDescription(String description) {
    mDescription = description;
  }

  /**
   * Return the thread channel description text.
   *
   * @return the thread channel brief description.
   */
  public String getDescription() {
    return mDescription;
  }

  /**
   * Set the channel language.
   *
   * @param language is the natural language used for most of the thread items.
   */
  public void setLanguage(String language) {
    mLanguage = language;
  }

  /**
   * Return the thread channel language.
   *
   * @return the natural language used for the thread channel.
   */
  public String getLanguage() {
    return mLanguage;
  }

  /**
   * Set the thread channel copyright text.
   *
   * @param copyright is the thread channel copyright string.
   */
  public void setCopyright(String copyright) {
    mCopyright = copyright;
  }

  /**
   * Return the thread channel copyright text.
   *
   * @return the thread channel copyright text string.
   */
  public String getCopyright() {
    return mCopyright;
  }

  /**
   * Set the channel author tag.
   *
   * @param author is the label of the person or organization that developed the channel.
   */
  public void setAuthor(String author) {
    mAuthor = author;
  }

  /**
   * Return the channel author label.
   *
   * @return the thread channel author label.
   */
  public String getAuthor() {
    return mAuthor;
  }

  /**
   * Set the channel administration information.
   *
   * @param admin containing information of who administers the channel.
   */
  public void setAdmin(String admin) {
    // The admin text is split into an array by Text.parseList. getAdmin joins it back into text
    // with Text.makeList.
    mAdminList = Text.parseList(admin);
  }

  /**
   * Return the channel administration information.
   *
   * @return the channel administration information.
   */
  public String getAdmin() {
    return Text.makeList(mAdminList);
  }

  /**
   * Return the channel administration list information.
   *
   * @return the channel administration list information.
   */
  public String[] getAdminList() {
    // Returns the array itself, or null while no admin list has been set.
    return mAdminList;
  }

  /**
   * Set the channel status.
   *
   * @param status is the status string of the channel.
   */
  public void setStatus(String status) {
    mStatus = status;
  }

  /**
   * Return the channel status.
   *
   * @return the thread channel status string.
   */
  public String getStatus() {
    return mStatus;
  }

  /**
   * Set the channel generator.
   *
   * @param generator is the name of the product that generates this channel.
   */
  public void setGenerator(String generator) {
    mGenerator = generator;
  }

  /**
   * Return the channel generator.
   *
   * @return the name of the product that generates this xml file.
   */
  public String getGenerator() {
    return mGenerator;
  }

  /**
   * Set the updated time for the channel.
   *
   * @param modified time and date to when the file was last modifed.
   */
  public void setModified(long modified) {
    // 0 means unknown and makes getModifiedDate report "never".
    mModified = modified;
  }

  /**
   * Return the thread channel item modified time.
   *
   * @return the unix time that the channel was last modified.
   */
  public long getModified() {
    return mModified;
  }

  /**
   * Return the thread modified date as a string.
   *
   * @return the string containing the channel modified date description.
   */
  public String getModifiedDate() {
    if (mModified == 0) return "never";
    return Text.now(mModified);
  }

}

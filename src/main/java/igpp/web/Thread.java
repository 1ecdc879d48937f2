package igpp.web;

import igpp.util.Text;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Thread class represents a collection of article thread channels.
 */
public class Thread {
  /**
   * Because this class is named Thread, it hides java.lang.Thread inside package igpp.web. Code
   * here must write java.lang.Thread in full to mean the platform class.
   */
  String           mVersion  = "1.0.0";
  /**
   * Channels keep the order in which File.list returned their directories, and the platform does
   * not define that order.
   */
  ArrayList<ThreadChannel> mChannels = new ArrayList<ThreadChannel>();

  /**
   * The main method is used to test and debug the utility methods in this class.
   *
   * @param args is the command line arguments.
   */
  public static void main(String[] args) {
    Thread thread = new Thread();
    
    // Without an argument, main prints the version and usage and ends with status 1.
    if (args.length < 1) {
      System.out.println("Version: "+thread.mVersion);
      System.out.println("Usage: "+thread.getClass().getName()+" {xmlFile}");
      System.exit(1);
    }
    try {
      thread.load(args[0]);
      thread.dump(System.out);
      System.out.println("============================");
      System.out.println(thread.getXMLDocument(true));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The load method will load every channel found in the subdirectories of the given path.
   *
   * @param path is the path to the (root) thread channel directory.
   * @exception java.lang.Exception is thrown if there is a problem parsing the file.
   */
  public void load(String path) throws Exception {
    String names[];
    // Only subdirectories are treated as channels, so plain files are skipped. An entry whose
    // canonical path cannot be found is skipped as well.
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
    // list returns null when the path is not a readable directory. In that case no channels are
    // added and no error is raised.
    if (names != null) {
      for (int i = 0; i < names.length; ++i) {
        // Channels are appended without clearing the list, so a second load adds them again. A
        // subdirectory without a loadable channel.xml makes load throw, and the channels read
        // before it stay in the list.
        mChannels.add(loadChannel(path,names[i]));
      }
    }
  }

  /**
   * Load a thread channel.
   *
   * @param path to the main channels.
   * @param channelName is the name of the channel to load.
   * @return the loaded thread channel.
   * @exception java.lang.Exception is thrown if anything goes wrong.
   */
  public ThreadChannel loadChannel(String path, String channelName) throws Exception {
    ThreadChannel threadChannel;
    String pathName = path + System.getProperty("file.separator") + channelName;
    
    threadChannel = new ThreadChannel();
    // channel.xml is read before the thread subdirectories are loaded.
    threadChannel.load(pathName+"/channel.xml");
    threadChannel.loadThread(pathName);
    return threadChannel;
  }

  /**
   * Return the thread channel that matches the passed in ID.
   *
   * @param id is the identifier of the channel to return.
   * @return the thread channel that matches the input id string.
   * @exception java.lang.Exception is thrown if something goes wrong.
   */
  public ThreadChannel getChannel(String id) throws Exception {
    ThreadChannel threadChannel = null;

    for (int i = 0; i < mChannels.size(); ++i) {
      threadChannel = mChannels.get(i);
      // Case is ignored and the first match wins, so ids that differ only in case hide each other.
      // A null id throws NullPointerException from compareToIgnoreCase.
      if (threadChannel.getID().compareToIgnoreCase(id) == 0) return threadChannel;
    }
    return null;
  }

  /**
   * This makeChannel method will create a new channel directory and routine information.
   *
   * @param path to all the thread channels.
   * @param id of the channel to be created.
   * @param admin field is a list of e-mail addresses for people who administer the channel.
   * @return null if no errors or error message if there were problems.
   */
  public String makeChannel(String path, String id, String admin) {
    String pathName;
    String errorMessage = null;
    File   channelDir;
    ThreadChannel threadChannel;
    PrintWriter out;

    pathName = path + System.getProperty("file.separator") + id;
    try {
      channelDir = new File(pathName);
      // After normalizing, the id must name a direct child of path. Ids such as "a/b" or "../x"
      // are therefore refused before anything touches the disk.
      if (!isEntryOf(new File(path + System.getProperty("file.separator")), channelDir)) {
        errorMessage = "Unable to create channel, please choose another name";
      }
      else if (channelDir.exists()) {
        errorMessage = "Channel already exists, please choose another name";
      }
      else {
        // mkdir creates only one level, so it also fails when path itself does not exist.
        if (!channelDir.mkdir()) {
          errorMessage = "Unable to create channel, please choose another name";
        }
        else {
          threadChannel = new ThreadChannel();
          threadChannel.setID(id);
          threadChannel.setAdmin(admin);
          // If writing channel.xml fails, the exception message is returned and the new directory
          // stays in place.
          out = new PrintWriter(pathName+System.getProperty("file.separator")+"channel.xml");
          out.println("<?xml version=\"1.0\"?>");
          // Writes the short form of the channel document, which has no Modified element and no
          // thread items.
          out.print(threadChannel.getXMLDocument());
          out.close();
        }
      }
    }
    catch (Exception e) {
      errorMessage = e.getMessage();
    }
    return errorMessage;
  }
  
  /**
   * This makeThread method will create a new thread directory and
   * routine information.
   *
   * @param path to all the thread channels.
   * @param channelID of the channel in which the thread is created.
   * @param id of the thread to be created.
   * @param author of the thread to be created.
   * @return null if no errors or error message if there were problems.
   */
  public String makeThread(String path, String channelID, String id, String author) {
    String pathName, channelName;
    ThreadItem threadItem;
    File channelDir;
    File threadDir;
    PrintWriter out;
    String errorMessage = null;

    channelName = path + System.getProperty("file.separator") + channelID;
    try {
      channelDir = new File(channelName);
      // The channel must already exist as a direct child of path. This is the same test
      // makeChannel uses, so ids that leave path are refused.
      if (!isEntryOf(new File(path + System.getProperty("file.separator")), channelDir) || !channelDir.exists()) {
        errorMessage = "Channel does not exist, please choose another name";
      }
      else {
        pathName = channelName + System.getProperty("file.separator") + id;
        threadDir = new File(pathName);
        // The thread id must in turn name a direct child of the channel directory.
        if (!isEntryOf(channelDir, threadDir)) {
          errorMessage = "Unable to create thread, please choose another name";
        }
        else if (threadDir.exists()) {
          errorMessage = "Thread already exists, please choose another name";
        }
        else {
          if (!threadDir.mkdir()) {
            errorMessage = "Unable to create thread, please choose another name";
          }
          else {
            threadItem = new ThreadItem();
            threadItem.setID(id);
            // The creation time is taken from Text.now() at the moment of the call.
            threadItem.setDate(Text.now());
            threadItem.setAuthor(author);
            out = new PrintWriter(pathName+System.getProperty("file.separator")+"topic.xml");
            out.println("<?xml version=\"1.0\"?>");
            out.print(threadItem.getXMLDocument());
            out.close();
          }
        }
      }
    }
    catch (Exception e) {
      errorMessage = e.getMessage();
    }
    return errorMessage;
  }
  
  /**
   * Return the thread item that matches the channel a thread id strings.
   *
   * @param channelID is the identifier of the channel.
   * @param threadID is the identifier of the thread in the channel.
   * @return the thread item that matches the specified input id strings.
   * @exception java.lang.Exception is thrown if something goes wrong.
   */
  public ThreadItem getThreadItem(String channelID, String threadID) throws Exception {
    ThreadChannel threadChannel;
    
    threadChannel = getChannel(channelID);
    if (threadChannel == null) return null;
    return threadChannel.getThreadItem(threadID);
  }

  /*
    Output connection information (for debug)
  */
  public void dump(PrintStream ps) {
    Iterator iter;
    ThreadChannel threadChannel;
    
    ps.println("Channels: "+mChannels.size());
    for (iter = mChannels.iterator();iter.hasNext();) {
      ps.println("--------------------");
      threadChannel = (ThreadChannel)iter.next();
      threadChannel.dump(ps);
    }
  }
  
  /*
    Provide an xml document string representation
  */
  public String getXMLDocument(boolean full) {
    // Passing null for both ids selects every channel; see isChannel.
    return getXMLDocument(null,null,full);
  }
  
  /*
     Provide an xml document string representation
   */
  public String getXMLDocument(String channelID, String threadID, boolean full) {
    String xmlString = "<Channels>";
    ThreadChannel threadChannel;

    for (Iterator iter = mChannels.iterator();iter.hasNext();) {
      threadChannel = (ThreadChannel)iter.next();
      // A null channelID matches every channel; otherwise ids are compared ignoring case.
      if (threadChannel.isChannel(channelID)) {
        xmlString += threadChannel.getXMLDocument(threadID,full);
      }
    }
    xmlString += "</Channels>";
    return xmlString;
  }

  /*
    Provide a string reader for the xml document representation
   */
  public StringReader getStringReader(boolean full) {
    return new StringReader(getXMLDocument(full));
  }
  
  /*
    Provide a string reader for the xml document representation
   */
  public StringReader getStringReader(String channelID, String threadID, boolean full) {
    return new StringReader(getXMLDocument(channelID,threadID,full));
  }
  
  /*
    Return the thread channels.
  */
  public ArrayList<ThreadChannel> getChannels() {
    // Returns the list itself, so changes made by callers alter this object's channels.
    return mChannels;
  }

  /*
    Determine whether an item names a direct entry of a directory.
  */
  private static boolean isEntryOf(File dir, File item) {
    // Both paths are made absolute against the working directory and then normalized. Normalizing
    // folds "." and ".." by text alone, without resolving symbolic links. Base "/data" accepts
    // "/data/news" but refuses "/data/a/b" and "/data/../x".
    Path base = dir.toPath().toAbsolutePath().normalize();
    Path entry = item.toPath().toAbsolutePath().normalize();
    // getParent is null for a root path, which never equals base, so a root item is refused.
    return base.equals(entry.getParent());
  }
  
}

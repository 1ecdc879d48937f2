package igpp.web;

import igpp.util.Digest;
import igpp.util.XMLParser;

import java.io.File;
import java.util.ArrayList;

/**
 * The ThreadItem class is one thread of a channel: its topic, loaded from topic.xml, and its
 * comments, loaded from the other xml files in the thread directory.
 */
public class ThreadItem extends XMLParser {
  String        mID        = "";
  String        mDate      = "";
  String        mAuthor    = "";
  /**
   * Comments keep the order in which File.list returned their files.
   */
  ArrayList<ThreadItem> mComment = new ArrayList<ThreadItem>();

  /**
   * The constructor sets the class name, the root element of topic.xml.
   */
  public ThreadItem() {
    setClassName("Item");
  }

  /**
   * Load the xml files of a thread directory, other than topic.xml, as the comments.
   *
   * @param path is the thread directory.
   * @return the newest modification time of the comment files, or 0 when there are none.
   * @exception java.lang.Exception is thrown if a comment file can't be loaded.
   */
  public long loadComments(String path) throws Exception {
    long modified = 0;
    String names[] = (new File(path)).list((dir, name) -> name.endsWith(".xml") && !name.equals("topic.xml"));

    if (names == null) return 0;
    for (int i = 0; i < names.length; ++i) {
      ThreadItem comment = new ThreadItem();
      comment.setClassName("Comment");
      comment.load(path + "/" + names[i]);
      mComment.add(comment);
      modified = Math.max(modified, Digest.lastModified(path + "/" + names[i]));
    }
    return modified;
  }

  /**
   * Is this thread item the one indicated by its ID.
   *
   * @param name is the ID of the item in question, or null to match all items.
   * @return whether the name matches the item's ID, ignoring case.
   */
  public boolean isItem(String name) {
    if (name == null) return true;
    return (mID.compareToIgnoreCase(name) == 0);
  }

  /**
   * Get the xml document of the topic, the form written to topic.xml.
   *
   * @return a string providing an xml document of the topic.
   */
  public String getXMLDocument() {
    return getXMLDocument(false);
  }

  /**
   * Get the xml document of the topic, with its comments when full.
   *
   * @param full is the flag to include the comments.
   * @return a string providing an xml document of the thread item.
   */
  public String getXMLDocument(boolean full) {
    return getXMLDocument(0, full);
  }

  String getXMLDocument(int level, boolean full) {
    String xmlString = getTagOpen(level, getClassName());
    xmlString += getTaggedValue(level+1, "ID", mID);
    xmlString += getTaggedValue(level+1, "Date", mDate);
    xmlString += getTaggedValue(level+1, "Author", mAuthor);
    if (full) {
      for (ThreadItem comment : mComment) {
        xmlString += comment.getXMLDocument(level+1, false);
      }
    }
    return xmlString + getTagClose(level, getClassName());
  }

  /**
   * Set the ID of the thread item.
   *
   * @param id is the name used to identify the thread.
   */
  public void setID(String id) {
    mID = id;
  }

  /**
   * Return the thread item ID string.
   *
   * @return the ID of the thread.
   */
  public String getID() {
    return mID;
  }

  /**
   * Set the date the item was written.
   *
   * @param date is the date as text.
   */
  public void setDate(String date) {
    mDate = date;
  }

  /**
   * Set the author of the item.
   *
   * @param author is the name of the person who wrote the item.
   */
  public void setAuthor(String author) {
    mAuthor = author;
  }
}

/*
 * Builds two channels, news and talk, each with one thread, plus a comment file in news/first,
 * then drives the web Thread and ThreadChannel classes over them. It covers the command-line entry
 * points, refusals from makeChannel and makeThread, case rules of the lookups, and how a channel's
 * modified time is kept. printed is shared with SiteTest for capturing what a command writes to
 * System.out.
 */
package igpp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadTest {
  @Rule
  public TemporaryFolder mTemp = new TemporaryFolder();

  String mPath;
  /**
   * Thread here is igpp.web.Thread, since a class in the same package hides java.lang.Thread.
   */
  Thread mThread = new Thread();

  interface Command {
    void run() throws Exception;
  }

  /** Runs a command and returns what it printed on System.out. */
  static String printed(Command command) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(bytes, true));
    try {
      command.run();
    }
    finally {
      System.setOut(console);
    }
    return bytes.toString();
  }

  @Before
  public void makeChannels() throws Exception {
    mPath = mTemp.getRoot().getPath();
    // A null result means success; the admin list is given with a space after its comma.
    assertNull(mThread.makeChannel(mPath, "news", "a@lab.example, R&D"));
    assertNull(mThread.makeChannel(mPath, "talk", "a@lab.example"));
    assertNull(mThread.makeThread(mPath, "news", "first", "Jo & Al"));
    assertNull(mThread.makeThread(mPath, "talk", "quiet", "Bo"));
    // Any .xml file other than topic.xml in a thread directory is loaded as a comment.
    Files.write(new File(mPath, "news/first/c1.xml").toPath(),
        "<Comment><ID>c1</ID><Author>Cy</Author></Comment>".getBytes());
  }

  @Test
  public void threadCommandLoadsAndPrintsEveryChannel() throws Exception {
    String out = printed(() -> Thread.main(new String[] { mPath }));
    assertTrue(out, out.contains("Channels: 2") && out.contains("Admin: a@lab.example,R&D"));
    assertTrue(out, out.contains("<Author>Jo &amp; Al</Author>"));
    // The comment is expected nested inside its item, one level deeper than the item's own fields.
    assertTrue(out, out.contains("<Comment>\n    <ID>c1</ID>"));
  }

  @Test
  public void threadChannelCommandDumpsOneChannel() throws Exception {
    String out = printed(() -> ThreadChannel.main(new String[] { mPath + "/news/channel.xml" }));
    assertTrue(out, out.startsWith("ID: news\n") && out.contains("Admin: a@lab.example,R&D\n"));
  }

  @Test
  public void makeChannelRefusesAnExistingOrIndirectId() {
    assertEquals("Channel already exists, please choose another name", mThread.makeChannel(mPath, "news", ""));
    assertEquals("Unable to create channel, please choose another name", mThread.makeChannel(mPath, "a/b", ""));
    // Ids holding a path separator or ".." are refused with the same message.
    assertEquals("Unable to create channel, please choose another name", mThread.makeChannel(mPath, "../x", ""));
  }

  @Test
  public void makeThreadWritesTopicAndRefusesBadNames() throws Exception {
    String topic = new String(Files.readAllBytes(new File(mPath, "news/first/topic.xml").toPath()));
    // The date matches Text.now's "EEE, dd MMM yyyy HH:mm:ss Z" form, and the author's & is
    // escaped.
    assertTrue(topic, topic.matches("(?s).*<ID>first</ID>\n  <Date>\\w{3}, \\d\\d \\w{3} \\d{4} .*</Date>\n  <Author>Jo &amp; Al</Author>.*"));
    assertEquals("Channel does not exist, please choose another name", mThread.makeThread(mPath, "none", "x", ""));
    assertEquals("Unable to create thread, please choose another name", mThread.makeThread(mPath, "news", "../x", ""));
    assertEquals("Thread already exists, please choose another name", mThread.makeThread(mPath, "news", "first", ""));
  }

  @Test
  public void lookUpsOnWhatWasLoaded() throws Exception {
    mThread.load(mPath);
    // Channel and thread lookups ignore case, but isAdmin below does not: "r&D" matches only as
    // given.
    ThreadChannel news = mThread.getChannel("NEWS");
    assertTrue(news.isAdmin("R&D"));
    assertFalse(news.isAdmin("r&d"));
    assertEquals("first", mThread.getThreadItem("news", "FIRST").getID());
    // "first" belongs to news, so asking talk for it gives null.
    assertNull(mThread.getThreadItem("talk", "first"));
    // A null thread id selects every thread of the channel.
    String xml = mThread.getXMLDocument("talk", null, false);
    assertTrue(xml, xml.contains("<ID>quiet</ID>") && !xml.contains("news"));
    assertFalse(mThread.getXMLDocument("news", "first", false).contains("<Comment>"));
    // The \A delimiter makes Scanner return the whole reader as one token, so the reader must give
    // exactly the full document.
    assertEquals(mThread.getXMLDocument(true), new Scanner(mThread.getStringReader(true)).useDelimiter("\\A").next());
  }

  @Test
  public void modifiedIsTheNewestCommentElseTheTopic() throws Exception {
    new File(mPath, "news/first/c1.xml").setLastModified(1000000000000L);
    new File(mPath, "talk/quiet/topic.xml").setLastModified(2000000000000L);
    ThreadChannel channel = new ThreadChannel();
    channel.loadThreadItem(mPath + "/news/first");
    // news/first has a comment, so its newest comment time (1000000000000) is used rather than the
    // topic's.
    assertEquals(1000000000000L, channel.getModified());
    channel.loadThreadItem(mPath + "/talk/quiet");
    // talk/quiet has no comments, so its topic.xml time (2000000000000) is used, and it is newer.
    assertEquals(2000000000000L, channel.getModified());
    channel.loadThreadItem(mPath + "/news/first");
    // Loading news/first again does not lower the value: the channel keeps the newest time seen.
    assertEquals(2000000000000L, channel.getModified());
  }
}

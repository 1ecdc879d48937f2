/*
 * Checks Site: its command-line document, where SiteRoot comes from, how it builds file paths, and
 * removeItem on directory trees.
 */
package igpp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiteTest {
  @Rule
  public TemporaryFolder mTemp = new TemporaryFolder();

  /**
   * Creates site/WEB-INF/conf/site.xml in one call and returns the site directory, which is what
   * Site.load and Site.main are given.
   */
  String writeSite(String elements) throws Exception {
    File conf = mTemp.newFolder("site", "WEB-INF", "conf");
    Files.write(new File(conf, "site.xml").toPath(), ("<Site>" + elements + "</Site>").getBytes());
    return mTemp.getRoot().getPath() + "/site";
  }

  @Test
  public void siteCommandPrintsTheSiteDocument() throws Exception {
    // The escaped &amp; is expected back escaped in the output, and the Unknown element is
    // expected to be passed over.
    String path = writeSite("<SiteName>R&amp;D</SiteName><Unknown>x</Unknown>");
    String out = ThreadTest.printed(() -> Site.main(new String[] { path }));
    assertTrue(out, out.startsWith("<Site>\n  <SiteName>R&amp;D</SiteName>\n"));
    // With no SiteRoot in the file, the expected SiteRoot is the path that was loaded.
    assertTrue(out, out.contains("  <SiteRoot>" + path + "</SiteRoot>\n"));
  }

  @Test
  public void siteRootFromTheFileWins() throws Exception {
    Site site = new Site();
    site.load(writeSite("<SiteRoot>/web</SiteRoot>"));
    // The file's "/web" takes the place of the loaded path as the prefix of the theme files.
    assertEquals("/web/theme/xsl/threadRSS.xsl", site.getThreadRSS());
  }

  @Test
  public void sitePaths() {
    Site site = new Site();
    site.setThreadPath("/srv/threads");
    site.setUserPath("/srv/users");
    assertEquals("/srv/users/guest.xml", site.getUserPathName("guest"));
    assertEquals("/srv/threads/news/channel.xml", site.getChannelDescription("news"));
    assertEquals("/srv/threads/news/t1/topic.xml", site.getThreadDescription("news", "t1"));
    // With no SiteRoot set, the theme path has an empty prefix.
    assertEquals("/theme/xsl/threadChannelList.xsl", site.getThreadChannelListXSL());
  }

  @Test
  public void removeItemDeletesATreeButNeverParent() throws Exception {
    File dir = mTemp.newFolder("a", "b");
    Files.write(new File(dir, "f.txt").toPath(), "x".getBytes());
    Site site = new Site();
    // The path resolves to the parent of a/b; the test expects it to be left in place.
    site.removeItem(new File(dir, ".."));
    assertTrue(dir.exists());
    // Given the parent as a String, removeItem is expected to return "" and delete it together
    // with b and f.txt.
    assertEquals("", site.removeItem(dir.getParent()));
    assertFalse(dir.getParentFile().exists());
  }
}

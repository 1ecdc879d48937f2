package igpp.util;

import java.io.File;

/**
 * The Digest class holds utility methods that summarize files.
 */
public class Digest {
  /**
   * Get the modification time of a file.
   *
   * @param pathName is the name of the file.
   * @return the modification time in milliseconds since the epoch, or 0 when the file is missing.
   */
  public static long lastModified(String pathName) {
    return new File(pathName).lastModified();
  }
}

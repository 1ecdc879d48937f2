package igpp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Text class holds utility methods for dates, names and lists as text.
 */
public class Text {
  /**
   * Get the current date and time as text.
   *
   * @return the current date and time.
   */
  public static String now() {
    return now(System.currentTimeMillis());
  }

  /**
   * Get a date and time as text, such as "Thu, 17 Dec 2026 10:15:00 +0000".
   *
   * @param time is the time in milliseconds since the epoch.
   * @return the date and time.
   */
  public static String now(long time) {
    // A new formatter per call, since SimpleDateFormat is not thread-safe.
    return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(time));
  }

  /**
   * Determine whether two names are the same, ignoring case.
   *
   * @param base is the name to match.
   * @param value is the name to test.
   * @return true if both are null or the names match.
   */
  public static boolean isMatch(String base, String value) {
    if (base == null) return (value == null);
    return base.equalsIgnoreCase(value);
  }

  /**
   * Split a comma-separated list into its trimmed items.
   *
   * @param list is the comma-separated list.
   * @return the items, or null for a null or empty list.
   */
  public static String[] parseList(String list) {
    if (list == null || list.trim().length() == 0) return null;
    String[] items = list.split(",");
    for (int i = 0; i < items.length; ++i) {
      items[i] = items[i].trim();
    }
    return items;
  }

  /**
   * Join items into a comma-separated list.
   *
   * @param items is the array of items.
   * @return the list, or "" for null.
   */
  public static String makeList(String[] items) {
    if (items == null) return "";
    return String.join(",", items);
  }
}

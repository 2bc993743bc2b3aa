// Stand-in for the host's library: list helpers.
package lorlara.tresos.lib2.util;

import java.util.List;

public final class Lists {
  private Lists() {
  }

  public static String join(List<String> list, String separator) {
    return String.join(separator, list);
  }
}

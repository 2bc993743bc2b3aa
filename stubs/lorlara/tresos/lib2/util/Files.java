// Stand-in for the host's library: file helpers.
package lorlara.tresos.lib2.util;

import java.io.File;

public final class Files {
  private Files() {
  }

  /**
   * The path of file below root, its parts joined by separator ("/" when null); null when the
   * file is not below root.
   */
  public static String getRelativePath(String root, File file, String separator) {
    final java.nio.file.Path base = new File(root).getAbsoluteFile().toPath().normalize();
    final java.nio.file.Path path = file.getAbsoluteFile().toPath().normalize();
    if (!path.startsWith(base) || path.equals(base)) {
      return null;
    }
    return base.relativize(path).toString().replace(File.separator, separator == null ? "/" : separator);
  }
}

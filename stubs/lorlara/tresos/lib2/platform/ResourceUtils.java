// Stand-in for the host's library: resource names.
package lorlara.tresos.lib2.platform;

public final class ResourceUtils {
  private ResourceUtils() {
  }

  /** "a/b/C.class" and "a.b.C" give "a.b.C". */
  public static String classFileToClassName(String name) {
    final String rc = name.endsWith(".class") ? name.substring(0, name.length() - 6) : name;
    return rc.replace('/', '.').replace('\\', '.');
  }
}

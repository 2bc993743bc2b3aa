// Stand-in for the host's library: argument checks.
package lorlara.tresos.lib2.api.internal;

public final class Assert {
  private Assert() {
  }

  public static void assertNotNull(String name, Object value) {
    if (value == null) {
      throw new IllegalArgumentException(name);
    }
  }
}

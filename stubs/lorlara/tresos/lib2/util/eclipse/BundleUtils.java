// Stand-in for the host's library: where a plug-in's classes come from, here the plug-in's
// folder and the place of the host's and this plug-in's own classes.
package lorlara.tresos.lib2.util.eclipse;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Plugin;

public final class BundleUtils {
  private BundleUtils() {
  }

  public static Set<File> getPluginClasspath(Plugin plugin) {
    final Set<File> rc = new LinkedHashSet<>();
    rc.add(plugin.getFolder());
    try {
      rc.add(new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    } catch (Exception e) {
      // no code source: the plug-in's folder alone
    }
    return rc;
  }
}

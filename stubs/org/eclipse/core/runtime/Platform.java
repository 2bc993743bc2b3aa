// Stand-in for the host: the Eclipse platform, read from the system properties osgi.debug and
// osgi.configuration.area, as the runtime that the plug-in runs in sets them.
package org.eclipse.core.runtime;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.osgi.service.datalocation.Location;

public final class Platform {
  private Platform() {
  }

  public static boolean inDebugMode() {
    return System.getProperty("osgi.debug") != null;
  }

  /** The configuration area, which the host makes when it starts; null when none is set. */
  public static Location getConfigurationLocation() {
    final String area = System.getProperty("osgi.configuration.area");
    if (area == null) {
      return null;
    }
    final File folder = new File(area).getAbsoluteFile();
    folder.mkdirs();
    return () -> {
      try {
        return folder.toURI().toURL();
      } catch (MalformedURLException e) {
        return null;
      }
    };
  }
}

// Stand-in for the host: an Eclipse plug-in, here a folder whose name is the bundle's symbolic name.
package org.eclipse.core.runtime;

import java.io.File;

import org.osgi.framework.Bundle;

public class Plugin {
  private final File folder;

  public Plugin(File folder) {
    this.folder = folder;
  }

  public File getFolder() {
    return folder;
  }

  /**
   * In OSGi the manifest gives the symbolic name; this stub gives the folder's name.
   */
  public Bundle getBundle() {
    return () -> folder.getName();
  }
}

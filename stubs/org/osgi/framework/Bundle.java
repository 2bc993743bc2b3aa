// Stand-in for the host: the OSGi bundle of a plug-in, as far as this plug-in calls it.
package org.osgi.framework;

/**
 * The OSGi Bundle declares many more methods; this stub declares only getSymbolicName.
 */
public interface Bundle {
  String getSymbolicName();
}

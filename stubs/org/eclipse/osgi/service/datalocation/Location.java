// Stand-in for the host: a location of the Eclipse runtime, as far as this plug-in calls it.
package org.eclipse.osgi.service.datalocation;

import java.net.URL;

/**
 * The OSGi Location declares many more methods; this stub declares only getURL.
 */
public interface Location {
  URL getURL();
}

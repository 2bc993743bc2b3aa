package lorlara.tresos.generator.ng.api.internal.ant;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader for the class path entries that the generator tasks add.
 */
public class AntClassLoader extends URLClassLoader {

  /**
   * Delegates to the parent first, so classes the parent has win over the urls.
   */
  public AntClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
}

package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

/**
 * Runs compiled JET templates.
 */
public class JetGenEngine {
  private final JavaGenContext context;

  public JetGenEngine(JavaGenContext context) {
    this.context = context;
  }

  public void generate(Class<?> templateClass) throws Exception {
    throw new UnsupportedOperationException();
  }
}

package lorlara.tresos.generator.ng.api.internal.jet;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;

/**
 * Compiles JET templates to Java sources.
 */
public final class JETC {

  private JETC() {
  }

  public static File compileTemplate(File template, File outputDir, boolean overwrite, APIOperationStatus status)
      throws Exception {
    throw new UnsupportedOperationException();
  }
}

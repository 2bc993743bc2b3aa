/*
 * Creates error statuses for failures of the Ant run, Java and JET compilation, text templates and
 * external commands. Each factory puts a fixed sentence before or around its arguments and returns
 * a new status for the caller to add to the context or to another status.
 */
package lorlara.tresos.generator.ng.api.internal.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;

/**
 * Error statuses of the generator tasks and engines.
 */
public final class NGGeneratorOperationStatus {

  private NGGeneratorOperationStatus() {
  }

  /**
   * NGGenerator passes a BuildException's message, or the toString of any other exception.
   */
  public static APIOperationStatus EXCEPTION_RUNNING_ANT(String message) {
    return APIOperationStatus.createError("Error running the Ant build: " + message);
  }

  public static APIOperationStatus JAVAGEN_TEMPLATE_ILLEGAL_CLASS(String className) {
    return APIOperationStatus.createError("Class " + className + " does not implement IJavaGenTemplate");
  }

  public static APIOperationStatus UNABLE_COPY_JAVAINCLUDES(File folder) {
    return APIOperationStatus.createError("Unable to copy the Java sources to " + folder);
  }

  public static APIOperationStatus JAVAC_ERROR(String message) {
    return APIOperationStatus.createError("Compiling the Java sources failed: " + message);
  }

  public static APIOperationStatus JETC_ERROR(String message) {
    return APIOperationStatus.createError("Compiling the JET templates failed: " + message);
  }

  /**
   * The template file is shown by its toString, the path as it was given.
   */
  public static APIOperationStatus JET_TEMPLATE_ERROR(File template, String reason) {
    return APIOperationStatus.createError("JET template " + template + ": " + reason);
  }

  public static APIOperationStatus TEMPLATE_UNCLOSED_TAG(String template) {
    return APIOperationStatus.createError("Unclosed #{ in template " + template);
  }

  /**
   * The command's output line is the whole message, unchanged, such as 'E: e'.
   */
  public static APIOperationStatus EXTGEN_ERROR(String line) {
    return APIOperationStatus.createError(line);
  }

  /**
   * The timeout is written in milliseconds as passed: 200 and 'sleep 5' give 'Killed after 200 ms:
   * sleep 5'.
   */
  public static APIOperationStatus EXTGEN_TIMEOUT(String commandLine, Integer timeout) {
    return APIOperationStatus.createError("Killed after " + timeout + " ms: " + commandLine);
  }

  /**
   * The command 'false', exiting with 1, gives 'Exit code 1: false'.
   */
  public static APIOperationStatus EXTGEN_EXIT_CODE(String commandLine, int exitCode) {
    return APIOperationStatus.createError("Exit code " + exitCode + ": " + commandLine);
  }
}

/*
 * Builds the plain-text messages for task problems: missing attributes or nested elements, JET
 * compilation and the model. Each is a static method that puts its arguments into a fixed English
 * sentence.
 */
package lorlara.tresos.generator.ng.api.internal.generated.nls;

/**
 * Messages of the generator tasks.
 */
public final class NGGeneratorAPINLS {

  /**
   * Not instantiable; every member is static.
   */
  private NGGeneratorAPINLS() {
  }

  /**
   * The name is quoted as given: "file" gives Missing attribute 'file'.
   */
  public static String MISSING_ANT_ATTRIBUTE(String attribute) {
    return "Missing attribute '" + attribute + "'";
  }

  public static String MISSING_NESTED_JAVAINCLUDES() {
    return "Missing nested <includes> with Java sources";
  }

  public static String MISSING_NESTED_JETINCLUDES() {
    return "Missing nested <jetincludes> with JET templates";
  }

  public static String MISSING_JET_TEMPLATES() {
    return "No JET templates to compile";
  }

  public static String GENERATED_JET_TEMPLATE(String file) {
    return "Generated JET template " + file;
  }

  public static String CANNOT_FIND_DCTXT() {
    return "Cannot find the model";
  }

  public static String INVALID_ATTRIBUTE_MODEL(String model) {
    return "No model named '" + model + "'";
  }
}

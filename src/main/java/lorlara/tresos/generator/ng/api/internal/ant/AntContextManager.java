/*
 * Stores the generator context on an Ant project as an object-valued user property, keyed by the
 * class name of CodeGeneratorContext, and reads it back from a table of user properties.
 */
package lorlara.tresos.generator.ng.api.internal.ant;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;

import java.util.Hashtable;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;

/**
 * Hands the generator's context to an Ant project, as an object-valued user property.
 */
public final class AntContextManager {

  private static final String CONTEXT_PROPERTY = CodeGeneratorContext.class.getName();

  private AntContextManager() {
  }

  public static void setCodeGeneratorContext(Project project, CodeGeneratorContext context) {
    // The value is stored as the object itself, not as a string.
    PropertyHelper.getPropertyHelper(project).setUserProperty(CONTEXT_PROPERTY, context);
  }

  /**
   * Returns null when nothing was stored under the key.
   */
  public static CodeGeneratorContext getCodeGeneratorContext(Hashtable<String, Object> userProperties) {
    return (CodeGeneratorContext) userProperties.get(CONTEXT_PROPERTY);
  }
}

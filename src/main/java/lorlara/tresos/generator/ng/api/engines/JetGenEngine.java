package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs compiled JET templates.
 */
public class JetGenEngine {
  private final JavaGenContext context;

  public JetGenEngine(JavaGenContext context) {
    this.context = context;
  }

  /**
   * Calls the template's <code>generate(Object)</code> with the context and writes its text to
   * the file argument, below the output path.
   *
   * @param templateClass a class compiled from a JET template.
   * @throws Exception if the template fails or the file can't be written.
   */
  public void generate(Class<?> templateClass) throws Exception {
    // The template class needs a public no-argument constructor.
    Object template = templateClass.getDeclaredConstructor().newInstance();
    String text;
    try {
      // The method is found by name and its Object parameter, so the class needs no interface. The
      // context is its argument.
      text = (String) templateClass.getMethod("generate", Object.class).invoke(template, context);
    }
    catch (InvocationTargetException e) {
      // Throws the template's own exception rather than the reflection wrapper. An Error stays
      // wrapped.
      throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
    }
    writeOutput(context, text);
  }

  /**
   * Writes text to the context's file argument, below the output path.
   */
  static void writeOutput(JavaGenContext context, String text) throws Exception {
    // FILE_ARGUMENT is read with no default, so the task must have set it. Parent folders are
    // created.
    File file = new File(context.gen.getOutputPath(), context.gen.getStringVariable(JavaGenContext.FILE_ARGUMENT, null));
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}

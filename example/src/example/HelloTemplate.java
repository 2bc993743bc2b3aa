package example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lorlara.tresos.generator.ng.api.ant.IJavaGenTemplate;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

/** A Java template: writes a greeting for the ECU of the model into the task's file. */
public class HelloTemplate implements IJavaGenTemplate {
  /**
   * Reads the ECU name from the model and the greeting variable, which defaults to "Hello". With
   * the test model it writes "Hello, Ecu1!" and a newline, in UTF-8.
   */
  public void generate(JavaGenContext context) throws Exception {
    String ecu = context.gen.getDCtxtVariable().xpath.getValue("/ecu/@name");
    String greeting = context.gen.getStringVariable("greeting", "Hello");
    // Without a file argument it writes hello.txt in the output path. No parent folders are
    // created here.
    File file = new File(context.gen.getOutputPath(),
        context.gen.getStringVariable(JavaGenContext.FILE_ARGUMENT, "hello.txt"));
    Files.write(file.toPath(), (greeting + ", " + ecu + "!\n").getBytes(StandardCharsets.UTF_8));
  }
}

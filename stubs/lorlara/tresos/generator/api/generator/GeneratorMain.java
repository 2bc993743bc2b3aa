// Stand-in for the host: the generator that makes the context and runs the plug-in.
// GeneratorMain PLUGIN_DIR OUTPUT_DIR [--model FILE] [--model NAME=FILE]... [NAME=VALUE]...
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.ng.api.NGGenerator;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

public final class GeneratorMain {
  private static final String[] PREFIXES = {"INFO: ", "INFO: ", "WARNING: ", "ERROR: "};

  private GeneratorMain() {
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: GeneratorMain PLUGIN_DIR OUTPUT_DIR [--model FILE] [--model NAME=FILE]... [NAME=VALUE]...");
      System.exit(2);
    }
    DCtxt dctxt = null;
    final Map<String, Object> variables = new HashMap<>();
    variables.put("buildfile", "build.xml");
    for (int i = 2; i < args.length; i++) {
      final String arg = args[i];
      if (arg.equals("--model") && i + 1 < args.length) {
        final String model = args[++i];
        final int eq = model.indexOf('=');
        if (eq < 0) {
          dctxt = new DCtxt(new File(model));
        } else {
          variables.put(model.substring(0, eq), new DCtxt(new File(model.substring(eq + 1))));
        }
      } else if (arg.indexOf('=') > 0) {
        variables.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
      } else {
        System.err.println("unknown argument: " + arg);
        System.exit(2);
      }
    }
    final File output = new File(args[1]);
    output.mkdirs();
    final CodeGeneratorContext context = new CodeGeneratorContext(new File(args[0]), output, dctxt);
    variables.forEach(context::setVariable);
    context.setVariable("outputPath", context.getOutputPath());
    new NGGenerator().generate(context);
    for (APIOperationStatus message : context.getMessages()) {
      System.out.println(PREFIXES[message.getSeverity()] + message.getMessage(true));
    }
    System.out.flush();
    System.exit(context.hasErrors() ? 1 : 0);
  }
}

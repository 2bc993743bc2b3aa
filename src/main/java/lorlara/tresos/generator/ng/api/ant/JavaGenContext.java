package lorlara.tresos.generator.ng.api.ant;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.engines.ExtGenEngine;
import lorlara.tresos.generator.ng.api.engines.JetGenEngine;
import lorlara.tresos.generator.ng.api.engines.TemplateGenEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The 'code generation' context of one Ant task: the generator's context, whose variables hold
 * the task's arguments while the task runs, and the engines.
 */
public class JavaGenContext {

  /**
   * Name of the argument that holds the task's '<code>file</code>' attribute.
   */
  public static final String FILE_ARGUMENT = "";

  /**
   * Shared with the generator; while the task runs, its variables hold the task's arguments.
   */
  public final CodeGeneratorContext gen;
  public final ExtGenEngine ext;
  public final JetGenEngine jet;
  public final TemplateGenEngine tmpl;

  // the values the argument variables had before
  private final Map<String, Object> previous = new HashMap<String, Object>();

  /**
   * Each argument's old value is saved before it is overwritten. A variable that didn't exist is
   * saved as null, and destroy hands that null back to setVariable.
   */
  public JavaGenContext(CodeGeneratorContext gen, HashMap<String, String> arguments) {
    this.gen = gen;
    for (Map.Entry<String, String> argument : arguments.entrySet()) {
      previous.put(argument.getKey(), gen.getVariables().get(argument.getKey()));
      gen.setVariable(argument.getKey(), argument.getValue());
    }
    // The engines are built after the arguments are set, and they keep this context.
    this.ext = new ExtGenEngine(this);
    this.jet = new JetGenEngine(this);
    this.tmpl = new TemplateGenEngine(this);
  }

  /**
   * Gives the argument variables back the values they had before.
   */
  public void destroy() {
    previous.forEach(gen::setVariable);
    previous.clear();
  }
}

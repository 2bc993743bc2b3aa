/*
 * An Ant task that runs the template engine on a template resource against a data context. Nested
 * variable and include elements collect variables and include paths before execute runs. execute
 * adds the output file to the variables and obtains a JavaGenContext from AbstractGenTask. It then
 * configures the engine with the include paths, code-tag flag and variables, resolves the data
 * context and generates. Errors inside generation go through handleException, and checkAndDestroy
 * always runs afterwards.
 */
package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.engines.TemplateGenEngine;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class TemplateGenTask extends AbstractGenTask {

  private String template = null;
  private String file = null;
  private String dctxt = null;
  private boolean needCodeTags = false;

  private HashMap<String, String> variables = new HashMap<String, String>();
  private List<String> includePaths = new ArrayList<String>();

  // encoded string constants, decoded when the class is loaded
  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode("")
  };

  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 43;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public void setTemplate(String template) {
    this.template = template;
  }

  public void setFile(String file) {
    this.file = file;
  }

  /**
   * Writes the same field as setDctxt, so whichever setter Ant calls last wins.
   */
  @Deprecated
  public void setModel(String model) {
    this.dctxt = model;
  }

  public void setDctxt(String dctxt) {
    this.dctxt = dctxt;
  }

  public void setNeedCodeTags(boolean need) {
    this.needCodeTags = need;
  }

  /**
   * Entries go into a HashMap, so a repeated variable name keeps only the last value given.
   */
  public void addConfiguredVariable(Argument argument) {
    this.variables.put(argument.getName(), argument.getValue());
  }

  /**
   * Paths keep their declaration order, which is the order of the array passed to the engine.
   */
  public void addConfiguredInclude(IncludePath include) {
    this.includePaths.add(include.getPath());
  }

  @Override
  public void execute() throws BuildException {

    this.validateAttributes();

    JavaGenContext context = null;

    try {
      if (null != this.file) {
        // The file is stored under the same constant that names the file attribute in the
        // validation message. It is added before the context is created, so both getJavaGenContext
        // and the engine see it.
        this.variables.put(STRINGS[0], this.file);
      }

      context = this.getJavaGenContext(this.variables);
      String[] includePathArray = this.includePaths.toArray(new String[0]);

      TemplateGenEngine template = context.tmpl;
      template.setIncludePaths(includePathArray);
      template.setNeedCodeTags(this.needCodeTags);
      template.setVariables(this.variables);

      DCtxt dctxt = null;
      // Unlike the two property tasks, this trims the value, so a whitespace-only dctxt selects
      // the default context.
      if ((null == this.dctxt)
          || (this.dctxt.trim().length() < 1)) {
        dctxt = context.gen.getDCtxtVariable();
      }
      else {
        dctxt = context.gen.getDCtxtVariable(STRINGS[2] + this.dctxt);
        
        // Only a failed named lookup is reported here, naming the bad attribute value; the
        // exception is caught by the enclosing catch.
        if (null == dctxt) {
          throw new BuildException(NGGeneratorAPINLS.INVALID_ATTRIBUTE_MODEL(this.dctxt));
        }
      }

      template.generate(context.gen.getResource(this.template), dctxt);
    }
    catch (Exception e) {
      // Validation errors are thrown outside the try and propagate directly; everything from
      // context creation onwards is routed through handleException.
      handleException(context, e);
    }
    finally {
      // Runs whether generation succeeds or handleException throws; context is still null here if
      // getJavaGenContext itself failed.
      this.checkAndDestroy(context);
    }
  }

  // both the template and the file attribute are required
  private void validateAttributes() throws BuildException {

    if ((null == this.template) || (this.template.length() < 1)) {
      throw new BuildException(
          NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(STRINGS[1]));
    }

    // Both checks reject only null and "", so whitespace-only values pass.
    if ((null == this.file) || (this.file.length() < 1)) {
      throw new BuildException(
          NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(STRINGS[0]));
    }
  }
}

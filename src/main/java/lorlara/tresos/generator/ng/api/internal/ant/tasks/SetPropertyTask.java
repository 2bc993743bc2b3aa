/*
 * An Ant task that evaluates an XPath expression against a generator data context and stores the
 * string result as an Ant project property. After the setters run, execute validates name and
 * xpath and fetches the generator context from the project's user properties. It then resolves a
 * named or default data context, evaluates the XPath and sets the property. override (default
 * true) controls whether an already defined property is replaced.
 */
package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.internal.ant.AntContextManager;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class SetPropertyTask extends Task {

  private String name;
  private String dctxt;
  private String xpath;
  private boolean override = true;

  // encoded string constants, decoded when the class is loaded
  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode("")
  };

  /**
   * XORs each character with a key chosen by its index mod 5 and interns the result; for example,
   * index 3 uses key 87 and index 5 wraps back to key 124.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 124;
          break;
        case 1:
          key = 55;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 94;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDCtxt() {
    return this.dctxt;
  }

  public void setDCtxt(String model) {
    this.dctxt = model;
  }

  public String getXPath() {
    return this.xpath;
  }

  public void setXPath(String xpath) {
    this.xpath = xpath;
  }

  public void setOverride(boolean override) {
    this.override = override;
  }

  @Override
  public void execute() throws BuildException {

    this.validateAttributes();

    Project project = this.getProject();
    CodeGeneratorContext context = AntContextManager
        .getCodeGeneratorContext(project.getUserProperties());

    DCtxt model;
    // Only null or "" falls back to the default data context; any other value is prefixed with
    // STRINGS[0] to form the variable key.
    if ((null != this.dctxt) && (this.dctxt.length() >= 1)) {
      model = context.getDCtxtVariable(STRINGS[0] + this.getDCtxt());
    }
    else {
      model = context.getDCtxtVariable();
    }

    // A missing data context aborts the build with a localized message instead of failing at the
    // XPath evaluation.
    if (null == model) {
      throw new BuildException(NGGeneratorAPINLS.CANNOT_FIND_DCTXT());
    }

    String value = model.xpath.getValue(this.getXPath());

    // An unset property (getProperty returns null) is always written; an existing one is written
    // only when override is true. Ant's setProperty still leaves user properties, such as -D
    // values, unchanged.
    if ((null == project.getProperty(this.getName())) || this.override) {
      project.setProperty(this.getName(), value);
    }
  }

  private void validateAttributes() throws BuildException {

    if (null == this.name) {
      throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(STRINGS[2]));
    }

    if (this.name.length() < 1) {
      throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(STRINGS[2]));
    }

    // Only null and "" are rejected; a whitespace-only xpath passes validation and reaches the
    // evaluation.
    if ((null == this.xpath) || (this.xpath.length() < 1)) {
      throw new BuildException(
          NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(STRINGS[1]));
    }
  }
}

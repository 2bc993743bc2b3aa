package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import java.net.URL;
import java.util.Map;

/**
 * Expands text templates over the model.
 */
public class TemplateGenEngine {
  private final JavaGenContext context;
  private String[] includePaths = new String[0];
  private boolean needCodeTags;
  private Map<String, String> variables;

  public TemplateGenEngine(JavaGenContext context) {
    this.context = context;
  }

  public void setIncludePaths(String[] includePaths) {
    this.includePaths = includePaths;
  }

  public void setNeedCodeTags(boolean needCodeTags) {
    this.needCodeTags = needCodeTags;
  }

  public void setVariables(Map<String, String> variables) {
    this.variables = variables;
  }

  public void generate(URL template, DCtxt dctxt) throws Exception {
    throw new UnsupportedOperationException();
  }
}

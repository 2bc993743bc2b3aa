package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.api.log.APIException;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands text templates over the model. Tags: <code>#{code}</code> ... <code>#{endcode}</code>
 * (with code tags needed, only the text inside is written), <code>#{include NAME}</code> (a file of
 * the include paths, else beside the template, expanded in place) and <code>#{EXPR}</code> (an
 * XPath expression on the model, where <code>$name</code> of a variable stands for its value).
 */
public class TemplateGenEngine {
  /**
   * A variable reference is '$' followed by letters, digits, '_', '.' or '-', as in $mod.name.
   */
  private static final Pattern VARIABLE = Pattern.compile("\\$([\\w.-]+)");

  private final JavaGenContext context;
  /**
   * Empty by default, so an include is looked for beside the template unless paths are set.
   */
  private String[] includePaths = new String[0];
  private boolean needCodeTags;
  private Map<String, String> variables;
  private DCtxt dctxt;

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

  /**
   * Writes the expanded template to the file argument, below the output path.
   *
   * @param template the template.
   * @param dctxt the model that the expressions are evaluated on.
   * @throws Exception if the template has an error or a file can't be read or written.
   */
  public void generate(URL template, DCtxt dctxt) throws Exception {
    // Kept in a field so the recursive expansion of includes uses the same model.
    this.dctxt = dctxt;
    StringBuilder out = new StringBuilder();
    // When code tags are needed, writing starts off, and text before the first #{code} is dropped.
    expand(template, out, !needCodeTags);
    JetGenEngine.writeOutput(context, out.toString());
  }

  private void expand(URL template, StringBuilder out, boolean write) throws Exception {
    String text;
    try (InputStream in = template.openStream()) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    int pos = 0;
    // A tag ends at the first '}' after "#{", so an expression can't itself contain '}'.
    for (int start = text.indexOf("#{"); start >= 0; start = text.indexOf("#{", pos)) {
      int end = text.indexOf('}', start);
      if (end < 0) {
        throw new APIException(NGGeneratorOperationStatus.TEMPLATE_UNCLOSED_TAG(template.toString()));
      }
      if (write) {
        out.append(text, pos, start);
      }
      String tag = text.substring(start + 2, end).trim();
      // Where writing is off, includes and expressions are skipped and never evaluated.
      if (tag.equals("code")) {
        write = true;
      }
      else if (tag.equals("endcode")) {
        // When code tags aren't needed, #{endcode} leaves writing on.
        write = !needCodeTags;
      }
      else if (write && tag.startsWith("include ")) {
        // The include is written into the same buffer with writing on. Its code tags change only
        // its own local state, not this file's.
        expand(findInclude(template, tag.substring(8).trim()), out, true);
      }
      else if (write) {
        out.append(dctxt.xpath.getValue(substitute(tag)));
      }
      pos = end + 1;
    }
    if (write) {
      out.append(text, pos, text.length());
    }
  }

  // the file from the first include path that holds it, else beside the template
  private URL findInclude(URL template, String name) throws Exception {
    // The first include path that holds the file wins. Otherwise the name is resolved against the
    // template's URL, so "inc/h.txt" beside "t/a.tmpl" gives "t/inc/h.txt".
    for (String path : includePaths) {
      URL include = context.gen.getResource(path + "/" + name);
      if (include != null) {
        return include;
      }
    }
    return new URL(template, name);
  }

  // $name of a variable becomes its value as an XPath string literal
  private String substitute(String expression) {
    Matcher matcher = VARIABLE.matcher(expression);
    StringBuffer rc = new StringBuffer();
    while (matcher.find()) {
      String value = variables.get(matcher.group(1));
      // An unknown variable stays as $name. A value containing ' is quoted with '"', so with m =
      // Can, $m becomes 'Can'.
      String literal = (value == null) ? matcher.group() : (value.contains("'") ? "\"" + value + "\"" : "'" + value + "'");
      // quoteReplacement keeps any '$' and '\' in a value literal.
      matcher.appendReplacement(rc, Matcher.quoteReplacement(literal));
    }
    return matcher.appendTail(rc).toString();
  }
}

package lorlara.tresos.generator.ng.api.internal.jet;

import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.api.log.APIException;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles JET templates to Java sources. A template has a directive
 * <code>&lt;%@ jet package="..." class="..." imports="..." %&gt;</code>, scriptlets
 * <code>&lt;% ... %&gt;</code>, expressions <code>&lt;%= ... %&gt;</code> and literal text. The
 * generated class has a method <code>public String generate(Object argument)</code> that returns
 * the text and the expressions' values in order.
 */
public final class JETC {

  /**
   * DOTALL lets the directive span lines, and the lazy match stops at the first "%>". Only the
   * first directive is used.
   */
  private static final Pattern DIRECTIVE = Pattern.compile("<%@\\s*jet\\b(.*?)%>", Pattern.DOTALL);
  /**
   * Values are double-quoted and can't contain '"'. A repeated attribute keeps its last value.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

  private JETC() {
  }

  /**
   * Compiles a template into <code>outputDir/&lt;package folders&gt;/&lt;class&gt;.java</code>.
   *
   * @param template the JET template.
   * @param outputDir the root folder of the generated sources.
   * @param overwrite whether an existing Java file is written anew.
   * @param status receives the template's errors.
   * @return the Java file.
   * @throws Exception if the template has an error, or can't be read or written.
   */
  public static File compileTemplate(File template, File outputDir, boolean overwrite, APIOperationStatus status)
      throws Exception {
    String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
    Matcher directive = DIRECTIVE.matcher(text);
    if (!directive.find()) {
      // fail always throws, so the code below never runs without a directive.
      fail(template, "no jet directive", status);
    }
    Map<String, String> attributes = new HashMap<String, String>();
    Matcher attribute = ATTRIBUTE.matcher(directive.group(1));
    while (attribute.find()) {
      attributes.put(attribute.group(1), attribute.group(2));
    }
    String className = attributes.getOrDefault("class", "").trim();
    if (className.length() < 1) {
      fail(template, "no class in the jet directive", status);
    }
    String packageName = attributes.getOrDefault("package", "").trim();
    // With package "p.q" and class "A", the file is outputDir/p/q/A.java.
    File result = new File(new File(outputDir, packageName.replace('.', File.separatorChar)), className + ".java");
    // When overwrite is off, an existing file is kept even if the template changed.
    if (result.exists() && !overwrite) {
      return result;
    }

    StringBuilder java = new StringBuilder();
    if (packageName.length() > 0) {
      java.append("package ").append(packageName).append(";\n\n");
    }
    // Imports are separated by whitespace. An empty list splits into one empty name, which is
    // skipped.
    for (String name : attributes.getOrDefault("imports", "").trim().split("\\s+")) {
      if (name.length() > 0) {
        java.append("import ").append(name).append(";\n");
      }
    }
    java.append("\npublic class ").append(className).append("\n{\n  public String generate(Object argument)\n  {\n")
        .append("    final StringBuffer stringBuffer = new StringBuffer();\n");

    // Only the directive is cut out, so a newline after it still reaches the output.
    String body = text.substring(0, directive.start()) + text.substring(directive.end());
    int pos = 0;
    while (pos < body.length()) {
      int start = body.indexOf("<%", pos);
      int textEnd = (start < 0) ? body.length() : start;
      if (textEnd > pos) {
        java.append("    stringBuffer.append(\"").append(escape(body.substring(pos, textEnd))).append("\");\n");
      }
      if (start < 0) {
        break;
      }
      int end = body.indexOf("%>", start + 2);
      if (end < 0) {
        fail(template, "unclosed <%", status);
      }
      // The closing "%>" lies at or after start + 2, so this character exists. "<%=" is an
      // expression; any other "<%" is a scriptlet.
      if (body.charAt(start + 2) == '=') {
        // The value goes through StringBuffer.append, so a null value is written as "null".
        java.append("    stringBuffer.append(").append(body.substring(start + 3, end).trim()).append(");\n");
      }
      else {
        // The scriptlet is copied verbatim and followed by a newline, so a // comment in it ends
        // there.
        java.append(body, start + 2, end).append("\n");
      }
      pos = end + 2;
    }
    java.append("    return stringBuffer.toString();\n  }\n}\n");

    result.getParentFile().mkdirs();
    Files.write(result.toPath(), java.toString().getBytes(StandardCharsets.UTF_8));
    return result;
  }

  /**
   * Records the error in status and then throws it, so a caller never continues past a failure.
   */
  private static void fail(File template, String reason, APIOperationStatus status) throws APIException {
    APIOperationStatus error = NGGeneratorOperationStatus.JET_TEMPLATE_ERROR(template, reason);
    status.add(error);
    throw new APIException(error);
  }

  // a Java string literal's content
  private static String escape(String text) {
    StringBuilder rc = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') {
        rc.append('\\').append(c);
      }
      else if (c == '\n') {
        rc.append("\\n");
      }
      else if (c == '\r') {
        rc.append("\\r");
      }
      else if (c < 0x20 || c > 0x7e) {
        rc.append(String.format("\\u%04x", (int) c));
      }
      else {
        rc.append(c);
      }
    }
    return rc.toString();
  }
}

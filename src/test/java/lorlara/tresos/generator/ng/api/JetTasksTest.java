/*
 * Exercises the JET tasks: jetc compiles templates, javac and jetgen run the result, and jetgensrc
 * does both in one task together with extra Java sources. It also checks the errors from bad
 * templates and from generated code that does not compile. TEMPLATE uses a directive, scriptlets
 * with a loop, and expressions that read the model and a task argument; TEXT is its expected
 * output.
 */
package lorlara.tresos.generator.ng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import java.io.File;

import org.junit.Test;

public class JetTasksTest extends GeneratorRun {
  /**
   * The template casts its argument to JavaGenContext, writes the ECU name in quotes and a literal
   * backslash and newline to test escaping, then loops twice, appending the argument plus the
   * index.
   */
  private static final String TEMPLATE = "<%@ jet package=\"p\" class=\"A\" imports=\"lorlara.tresos.generator.ng.api.ant.JavaGenContext\" %>"
      + "<% JavaGenContext c = (JavaGenContext) argument; %>\"<%= c.gen.getDCtxtVariable().xpath.getValue(\"/ecu/@name\") %>\"\\\n"
      + "<% for (int i = 0; i < 2; i++) { %>[<%= c.gen.getStringVariable(\"arg\", \"?\") + i %>]<% } %>";
  /**
   * With the model's Ecu1 and the argument x, the loop gives [x0][x1].
   */
  private static final String TEXT = "\"Ecu1\"\\\n[x0][x1]";

  @Test
  public void jetcCompilesAndJetgenRuns() throws Exception {
    write("t/a.javajet", TEMPLATE);
    // With no package in the directive, B.java goes straight under gen.
    write("b.javajet", "<%@ jet class=\"B\" %>b");
    // The code location of JavaGenContext becomes javac's class path so that the template's import
    // resolves.
    context.setVariable("cp", new File(JavaGenContext.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
    assertEquals("", run("<getgeneratorvariable name='cp' property='cp'/>"
        + "<jetc templatefile='b.javajet' outputdir='gen'><includes dir='t' includes='*.javajet'/></jetc>"
        + "<javac srcdir='gen' destdir='.' classpath='${cp}' includeantruntime='false'/>"
        + "<jetgen class='p.A' file='d/a.txt'><argument name='arg' value='x'/></jetgen>"));
    assertTrue(new File(plugin, "gen/B.java").isFile());
    assertEquals(TEXT, output("d/a.txt"));
  }

  @Test
  public void jetgensrcCompilesTemplatesAndJavaAndRuns() throws Exception {
    // Using q.H.X instead of the argument makes the template need a Java source, so jetgensrc must
    // compile both; X is "x", so the text is still TEXT.
    write("t/a.javajet", TEMPLATE.replace("c.gen.getStringVariable(\"arg\", \"?\")", "q.H.X"));
    write("src/q/H.java", "package q; public class H { public static final String X = \"x\"; }");
    assertEquals("", run("<jetgensrc class='p.A' file='a.txt'><jetincludes dir='t' includes='*.javajet'/>"
        + "<javaincludes dir='src' includes='**/*.java'/></jetgensrc>"));
    assertEquals(TEXT, output("a.txt"));
  }

  @Test
  public void templateErrorsStopJetc() throws Exception {
    write("a.javajet", "<%@ jet class=\"A\" %>x <% y");
    write("b.javajet", "<%@ jet package=\"p\" %>x");
    assertTrue(run("<jetc templatefile='a.javajet' outputdir='gen'/><echo message='next'/>").endsWith("unclosed <%"));
    // Messages are not cleared between the runs, so endsWith checks only the newest one.
    assertTrue(run("<jetc templatefile='b.javajet' outputdir='gen'/>").endsWith("no class in the jet directive"));
    // console is replaced by each run, so this checks the second run's output.
    assertTrue(!console.contains("next"));
  }

  @Test
  public void jetgensrcReportsCompileError() throws Exception {
    // The expression becomes stringBuffer.append(undefinedName), which javac rejects, so the error
    // comes from Java compilation, not from the template.
    write("t/a.javajet", "<%@ jet package=\"p\" class=\"A\" %><%= undefinedName %>");
    assertTrue(run("<jetgensrc class='p.A' file='a.txt'><jetincludes dir='t' includes='*.javajet'/></jetgensrc>")
        .startsWith("3:Compiling the Java sources failed"));
  }
}

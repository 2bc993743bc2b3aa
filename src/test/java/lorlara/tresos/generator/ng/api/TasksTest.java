/*
 * Runs Ant builds through the GeneratorRun base and checks the generator's tasks: plain targets,
 * javagen with a class-path template, javagensrc with sources compiled first, tasks that copy
 * between generator variables, Ant properties and model values, debug logging and error handling.
 * Each test passes build content to run and checks three things: the returned text, the console,
 * and files written under the output path. It expects an empty result when the build succeeds. The
 * nested Template reads the context's variables and default model, so tests steer it by setting
 * variables before the run.
 */
package lorlara.tresos.generator.ng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import lorlara.tresos.generator.ng.api.ant.IJavaGenTemplate;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TasksTest extends GeneratorRun {
  /**
   * Binary name of the nested Template, with $ between it and TasksTest, the form class loaders
   * use for nested classes.
   */
  private static final String TEMPLATE = "lorlara.tresos.generator.ng.api.TasksTest$Template";

  /** A Java template on the class path: writes the ECU name and an argument. */
  public static class Template implements IJavaGenTemplate {
    /**
     * Throws when the variable fail is set, which lets failonerrorFalseLogsAndGoesOn make it
     * break. Otherwise it writes the default model's ECU name, a space and greeting (? when unset)
     * to the file named by the FILE_ARGUMENT variable under the output path, e.g. "Ecu1 hi".
     */
    public void generate(JavaGenContext context) throws Exception {
      if (context.gen.getStringVariable("fail", null) != null) {
        throw new IllegalStateException("template broke");
      }
      String text = context.gen.getDCtxtVariable().xpath.getValue("/ecu/@name") + " "
          + context.gen.getStringVariable("greeting", "?");
      Files.write(new File(context.gen.getOutputPath(),
          context.gen.getStringVariable(JavaGenContext.FILE_ARGUMENT, null)).toPath(), text.getBytes());
    }
  }

  @Test
  public void startRunsDefaultTargetAndReportsFailure() throws Exception {
    // A succeeding build gives an empty result, and its echo reaches the console.
    assertEquals("", run("<echo message='started'/>"));
    assertTrue(console.contains("started"));
    // A fail task turns the result into an error carrying the fail message.
    assertEquals("3:Error running the Ant build: boom", run("<fail message='boom'/>"));
    // The buildfile variable chooses the build file; one that doesn't exist must be named in the
    // result.
    context.setVariable("buildfile", "none.xml");
    assertTrue(run("").contains("none.xml"));
  }

  @Test
  public void javagenRunsTemplateWithModelAndArgument() throws Exception {
    // The nested argument becomes the variable greeting while the template runs, and file gives
    // its output name, so the default model yields "Ecu1 hi".
    assertEquals("", run("<javagen class='" + TEMPLATE + "' file='a.txt'><argument name='greeting' value='hi'/></javagen>"));
    assertEquals("Ecu1 hi", output("a.txt"));
    // Expects the argument variable to be removed again once javagen is done.
    assertFalse("arguments are given back", context.getVariables().containsKey("greeting"));
  }

  @Test
  public void javagensrcCompilesAndRunsTemplate() throws Exception {
    // A template source outside the class path, which javagensrc must compile from the src folder
    // before it can run t.T; it writes the name of the model's first module.
    write("src/t/T.java", "package t; public class T implements lorlara.tresos.generator.ng.api.ant.IJavaGenTemplate {"
        + " public void generate(lorlara.tresos.generator.ng.api.ant.JavaGenContext c) throws Exception {"
        + " java.nio.file.Files.write(new java.io.File(c.gen.getOutputPath(), \"t.txt\").toPath(),"
        + " c.gen.getDCtxtVariable().xpath.getValue(\"/ecu/module[1]/@name\").getBytes()); } }");
    assertEquals("", run("<javagensrc class='t.T'><includes dir='src' includes='**/*.java'/></javagensrc>"));
    assertEquals("Can", output("t.txt"));
  }

  @Test
  public void javagensrcReportsCompileError() throws Exception {
    write("src/t/B.java", "package t; public class B { int x = \"no\"; }");
    // B doesn't compile, since it assigns a String to an int, so the build must end with the
    // compile error.
    assertTrue(run("<javagensrc class='t.B'><includes dir='src' includes='**/*.java'/></javagensrc>")
        .startsWith("3:Compiling the Java sources failed"));
  }

  @Test
  public void getgeneratorvariableSetsProperties() throws Exception {
    context.setVariable("vendor", "ACME");
    // Copies vendor into v and the outputPath variable, set as a File, into o. It checks that
    // override='false' leaves k, which Ant already holds as kept, unchanged; the echo shows all
    // three values.
    run("<getgeneratorvariable name='vendor' property='v'/><getgeneratorvariable name='outputPath' property='o'/>"
        + "<property name='k' value='kept'/><getgeneratorvariable name='vendor' property='k' override='false'/>"
        + "<echo message='${v}|${o}|${k}'/>");
    assertTrue(console.contains("ACME|" + context.getOutputPath().getAbsolutePath() + "|kept"));
  }

  @Test
  public void setgeneratorvariableAndSetpropertyReadModels() throws Exception {
    // A second model, stored as a variable named other, for the dctxt attribute to pick.
    context.setVariable("other", new lorlara.tresos.datamodel2.api.model.DCtxt(write("o.xml", "<ecu name='Ecu2'/>")));
    context.setVariable("kept", "old");
    // v gets the first module's version from the default model, and kept must stay old because
    // override is false. p is read from the other model, and k keeps the Ant value kept.
    assertEquals("", run("<setgeneratorvariable name='v' xpath='/ecu/module[1]/@version'/>"
        + "<setgeneratorvariable name='kept' xpath='/ecu/@name' override='false'/>"
        + "<setproperty name='p' dctxt='other' xpath='/ecu/@name'/>"
        + "<property name='k' value='kept'/><setproperty name='k' xpath='/ecu/@name' override='false'/>"
        + "<echo message='${p}|${k}'/>"));
    assertEquals("4.2", context.getStringVariable("v", null));
    assertEquals("old", context.getStringVariable("kept", null));
    assertTrue(console.contains("Ecu2|kept"));
    // A dctxt name with no model among the variables stops the build.
    assertEquals("3:Error running the Ant build: Cannot find the model",
        run("<setgeneratorvariable name='v' dctxt='nothere' xpath='/ecu'/>"));
  }

  @Test
  public void buildLogShowsEventsInDebugMode() throws Exception {
    run("<echo message='msg'/>");
    // Outside debug mode the target name main is not logged.
    assertFalse(console.contains("main\n"));
    // Platform.inDebugMode only checks that osgi.debug is set, so an empty value turns it on; the
    // finally clears it so later tests don't run in debug mode.
    System.setProperty("osgi.debug", "");
    try {
      run("<echo message='msg'/>");
    } finally {
      System.clearProperty("osgi.debug");
    }
    // In debug mode both the message and the target name, main, appear on their own lines.
    assertTrue(console.contains("msg\n") && console.contains("main\n"));
  }

  @Test
  public void failonerrorFalseLogsAndGoesOn() throws Exception {
    context.setVariable("fail", "yes");
    // With failonerror off, the template's exception still shows as an error in the result, but
    // the build goes on to the echo.
    assertEquals("3:Error running the Ant build: template broke",
        run("<javagen class='" + TEMPLATE + "' failonerror='false'/><echo message='next'/>"));
    // The error text is logged before next, so the echo ran after the failed javagen.
    assertTrue(console.contains("template broke\nnext"));
  }

  @Test
  public void taskErrorsStopTheBuild() throws Exception {
    // javagen without a class stops the whole build, so the later echo never runs.
    assertEquals("3:Error running the Ant build: Missing attribute ''", run("<javagen/><echo message='next'/>"));
    assertFalse(console.contains("next"));
    // The context keeps its messages between runs, so the result's first line is the error from
    // the run above and the second is this run's.
    assertEquals("3:Class java.lang.String does not implement IJavaGenTemplate",
        run("<javagen class='java.lang.String'/>").split("\n")[1]);
  }
}

/*
 * Checks the externalgen task through a whole build: the exported environment and info lines,
 * warning and error lines with and without failonerror, the timeout kill, the exit-code check and
 * a missing command line. Each case compares the joined severity:message lines and sometimes the
 * captured console.
 */
package lorlara.tresos.generator.ng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExternalGenTaskTest extends GeneratorRun {

  @Test
  public void externalgenRunsCommandWithEnvironment() throws Exception {
    // pwd shows that the working folder defaults to the output path; the echo joins the nested
    // variable and the two exported settings, and '^I:' turns that line into an info with severity
    // 1.
    assertEquals("1:I: x/c.cfg/true", run("<externalgen commandline='pwd; echo I: $V/$cfgFilePath/$generateAllModules'"
        + " shell='true' info='^I:' cfgfilepath='c.cfg' generateallmodules='true'><variable name='V' value='x'/></externalgen>"));
    assertTrue(console.contains(context.getOutputPath().getPath() + "\nI: x/c.cfg/true\n"));
  }

  @Test
  public void errorLinesFailTheBuildUnlessFailonerrorIsFalse() throws Exception {
    // Without a shell the command is split into words and sh runs the quoted script; the echo
    // after it shows whether the build went on.
    String task = "<externalgen commandline=\"sh -c 'echo W: w; echo E: e'\" error='^E:' warning='^W:' %s/><echo message='next'/>";
    assertEquals("2:W: w\n3:E: e", run(String.format(task, "")));
    assertFalse(console.contains("next"));
    // Clearing the messages makes the second run's list hold only its own.
    context.getMessages().clear();
    assertEquals("2:W: w\n3:E: e", run(String.format(task, "failonerror='false'")));
    assertTrue(console.contains("next"));
  }

  @Test
  public void timeoutAndExitCode() throws Exception {
    assertEquals("3:Killed after 200 ms: sleep 5", run("<externalgen commandline='sleep 5' timeout='200'/>"));
    context.getMessages().clear();
    // Without evalexitcode, the exit code 1 of false adds no message.
    assertEquals("", run("<externalgen commandline='false'/>"));
    assertEquals("3:Exit code 1: false", run("<externalgen commandline='false' evalexitcode='true'/>"));
  }

  @Test
  public void missingCommandlineStops() throws Exception {
    assertEquals("3:Error running the Ant build: Missing attribute ''", run("<externalgen/>"));
  }
}

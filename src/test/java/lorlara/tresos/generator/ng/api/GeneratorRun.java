/*
 * Gives each task test a fresh plug-in folder with a small model file and a generator context
 * whose output goes to a temporary folder. run wraps the given tasks in a build file with one
 * target 'main' and runs it through NGGenerator. It returns the context's messages as
 * severity:message lines joined by newlines and keeps the captured output in console. Messages
 * build up on the context across run calls in one test unless the test clears them; output reads a
 * generated file.
 */
package lorlara.tresos.generator.ng.api;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a build file through NGGenerator with a stand-in context, as GeneratorMain does.
 */
public abstract class GeneratorRun {
  protected static final String MODEL = "<ecu name='Ecu1'><module name='Can' version='4.2'/><module name='Dio'/></ecu>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  protected File plugin;
  protected CodeGeneratorContext context;
  protected String console;

  @Before
  public void makePlugin() throws Exception {
    plugin = tmp.newFolder("plugin");
    // set by Surefire; Ant would take it as the build file's folder
    System.clearProperty("basedir");
    System.setProperty("osgi.configuration.area", tmp.newFolder("config").getPath());
    write("model.xml", MODEL);
    context = new CodeGeneratorContext(plugin, tmp.newFolder("out"), new DCtxt(new File(plugin, "model.xml")));
    // NGGenerator looks this name up with getResource to find build.xml in the plug-in folder.
    context.setVariable("buildfile", "build.xml");
    context.setVariable("outputPath", context.getOutputPath());
  }

  protected File write(String name, String text) throws Exception {
    File file = new File(plugin, name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Runs the target 'main' made of the given tasks; returns the context's messages; the console is kept. */
  protected String run(String tasks) throws Exception {
    // The taskdef loads the generator tasks' antlib from the class path, so the task names in the
    // tests resolve.
    write("build.xml", "<project default='main'><taskdef resource="
        + "'lorlara/tresos/generator/ng/api/internal/ant/tasks/antlib.xml'/>"
        + "<target name='main'>" + tasks + "</target></project>");
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Out and err both go to one buffer so Ant's output is captured in order; the finally block
    // restores both streams even when the build throws.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    System.setErr(System.out);
    try {
      new NGGenerator().generate(context);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    console = buffer.toString("UTF-8");
    // Severity is printed as a number, for example 3 for the errors the tests expect.
    return context.getMessages().stream().map(status -> status.getSeverity() + ":" + status.getMessage(true))
        .collect(Collectors.joining("\n"));
  }

  protected String output(String name) throws Exception {
    // Reads a file relative to the output path as UTF-8, the charset the engines write.
    return new String(Files.readAllBytes(new File(context.getOutputPath(), name).toPath()), StandardCharsets.UTF_8);
  }
}

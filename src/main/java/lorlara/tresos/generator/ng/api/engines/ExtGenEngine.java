/*
 * Runs one external command for a generator task and turns its output into messages of the
 * generator context. The setters only store settings; generate reads them to build the command,
 * the working folder and the environment, so a setting stays in force for later calls on the same
 * engine. A second thread reads the merged output through readOutput, echoes every line to the
 * console and classifies it with finds. Meanwhile generate waits, with or without a timeout, and
 * joins that thread before it adds a timeout or exit-code message.
 */
package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.ant.tasks.AntBuildListener;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.console.ConsoleService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.tools.ant.types.Commandline;

/**
 * Runs external generators.
 */
public class ExtGenEngine {
  /**
   * Gives the default working folder (the output path) and the generator context that receives
   * every message.
   */
  private final JavaGenContext context;
  private String cfgFilePath;
  private String contentType;
  /**
   * Regular expressions tested on each output line in the order error, warning, info; null
   * switches that kind of message off.
   */
  private String error;
  private String warning;
  private String info;
  private boolean generateAllModules;
  private boolean generateIntoOneFile;
  private boolean shell;
  /**
   * Milliseconds; null means generate waits as long as the command runs.
   */
  private Integer timeout;
  /**
   * Copied into the environment before the fixed keys, so an entry named cfgFilePath or
   * contentType is replaced when that setting is also set.
   */
  private Map<String, String> variables;
  private String workingDir;
  /**
   * When false, an exit code other than 0 adds no message.
   */
  private boolean evalExitCode;

  public ExtGenEngine(JavaGenContext context) {
    this.context = context;
  }

  public void setCfgFilePath(String cfgFilePath) {
    this.cfgFilePath = cfgFilePath;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setWarning(String warning) {
    this.warning = warning;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public void setGenerateAllModules(boolean generateAllModules) {
    this.generateAllModules = generateAllModules;
  }

  public void setGenerateIntoOneFile(boolean generateIntoOneFile) {
    this.generateIntoOneFile = generateIntoOneFile;
  }

  public void setShell(boolean shell) {
    this.shell = shell;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public void setVariables(Map<String, String> variables) {
    this.variables = variables;
  }

  public void setWorkingDir(String workingDir) {
    this.workingDir = workingDir;
  }

  public void setEvalExitCode(boolean evalExitCode) {
    this.evalExitCode = evalExitCode;
  }

  /**
   * Runs the command in the working folder (default: the output path), with the variables and
   * settings in its environment. Each output line goes to the console; a line that the error,
   * else the warning, else the info expression finds becomes a message of the context. A command
   * past the timeout (milliseconds) is killed and reported; with evalExitCode, so is an exit code
   * other than 0.
   *
   * @param commandLine the command, run through the shell or split into words.
   * @throws Exception if the command can't be started.
   */
  public void generate(String commandLine) throws Exception {
    List<String> command = new ArrayList<String>();
    if (shell) {
      // The whole command line is one argument of the shell, which does its own parsing, so 'pwd;
      // echo x' runs both commands.
      boolean windows = System.getProperty("os.name").startsWith("Windows");
      command.addAll(Arrays.asList(windows ? "cmd" : "sh", windows ? "/c" : "-c", commandLine));
    }
    else {
      // Ant's Commandline splits on spaces but keeps quoted text together: sh -c 'echo W: w; echo
      // E: e' becomes the three words sh, -c and the quoted script.
      command.addAll(Arrays.asList(Commandline.translateCommandline(commandLine)));
    }
    // Merging stderr into stdout lets the one reader thread see all output in order and keeps a
    // second pipe from filling unread.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
        .directory((null == workingDir) ? context.gen.getOutputPath() : new File(workingDir));
    // ProcessBuilder starts this map as a copy of the JVM's environment, so the command inherits
    // what is not set here.
    Map<String, String> environment = builder.environment();
    if (null != variables) {
      environment.putAll(variables);
    }
    if (null != cfgFilePath) {
      environment.put("cfgFilePath", cfgFilePath);
    }
    if (null != contentType) {
      environment.put("contentType", contentType);
    }
    // The flags are exported only when true; false leaves the variable unset, not set to 'false'.
    if (generateAllModules) {
      environment.put("generateAllModules", "true");
    }
    if (generateIntoOneFile) {
      environment.put("generateIntoOneFile", "true");
    }

    Process process = builder.start();
    // Reading on another thread keeps the pipe drained while this thread waits, so a command with
    // much output does not block on a full buffer.
    Thread reader = new Thread(() -> readOutput(process));
    reader.start();
    boolean finished = true;
    if (null == timeout) {
      process.waitFor();
    }
    else if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
      finished = false;
      // With shell=true the command runs as a child of sh or cmd, so its descendants are killed as
      // well as the process itself.
      process.descendants().forEach(ProcessHandle::destroyForcibly);
      // Waiting for the forced end closes the output pipe, which lets the reader's loop end and
      // the join below return.
      process.destroyForcibly().waitFor();
    }
    // After the join every line message is in place before the timeout or exit-code message, and
    // the reader no longer touches the context.
    reader.join();
    if (!finished) {
      context.gen.addMessage(NGGeneratorOperationStatus.EXTGEN_TIMEOUT(commandLine, timeout));
    }
    else if (evalExitCode && (process.exitValue() != 0)) {
      context.gen.addMessage(NGGeneratorOperationStatus.EXTGEN_EXIT_CODE(commandLine, process.exitValue()));
    }
  }

  private void readOutput(Process process) {
    // The output is decoded with the platform's default charset and encoded the same way again for
    // the console.
    OutputStream console = ConsoleService.INSTANCE.getOutputStream(AntBuildListener.CONSOLE_NAME);
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      for (String line = in.readLine(); null != line; line = in.readLine()) {
        console.write((line + "\n").getBytes());
        // Flushing after each line keeps the console current while a long command is still
        // running.
        console.flush();
        // Only the first expression that finds a match decides: with error '^E:' and warning
        // '^W:', the line 'E: e' becomes an error and 'W: w' a warning.
        if (finds(error, line)) {
          context.gen.addMessage(NGGeneratorOperationStatus.EXTGEN_ERROR(line));
        }
        else if (finds(warning, line)) {
          context.gen.addMessage(APIOperationStatus.createWarning(line));
        }
        else if (finds(info, line)) {
          context.gen.addMessage(APIOperationStatus.createInfo(line));
        }
      }
    }
    catch (IOException e) {
      // the output ends with the process
    }
  }

  /**
   * find() looks anywhere in the line, so an expression needs ^ to match only at the start; the
   * pattern is compiled again for each line.
   */
  private static boolean finds(String expression, String line) {
    return (null != expression) && Pattern.compile(expression).matcher(line).find();
  }
}

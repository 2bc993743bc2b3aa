package lorlara.tresos.generator.ng.api.engines;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import java.util.Map;

/**
 * Runs external generators.
 */
public class ExtGenEngine {
  private final JavaGenContext context;
  private String cfgFilePath;
  private String contentType;
  private String error;
  private String warning;
  private String info;
  private boolean generateAllModules;
  private boolean generateIntoOneFile;
  private boolean shell;
  private Integer timeout;
  private Map<String, String> variables;
  private String workingDir;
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

  public void generate(String commandLine) throws Exception {
    throw new UnsupportedOperationException();
  }
}

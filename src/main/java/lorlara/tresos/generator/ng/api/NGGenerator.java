package lorlara.tresos.generator.ng.api;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.internal.ant.AntContextManager;
import lorlara.tresos.generator.ng.api.internal.ant.tasks.AntBuildListener;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;

import java.io.File;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the plug-in's Ant build file for a generator context.
 */
public class NGGenerator {

  /**
   * Name of the context's string variable that names the build file.
   */
  public static final String BUILDFILE_VARIABLE = "buildfile";

  /**
   * Runs the default target of the build file named by the context's variable
   * '<code>buildfile</code>'. A failed build becomes an error message of the context.
   *
   * @param context the generator context, handed to the tasks.
   */
  public void generate(CodeGeneratorContext context) {
    // The listener is added before anything fires, so it sees the build's start, its messages and
    // its end.
    Project project = new Project();
    project.addBuildListener(new AntBuildListener());
    try {
      String name = context.getStringVariable(BUILDFILE_VARIABLE, null);
      URL url = (null == name) ? null : context.getResource(name);
      // A missing variable and an unknown resource both end here. The message then names the
      // variable's value, or null.
      if (null == url) {
        throw new BuildException("Build file not found: " + name);
      }
      // The context is stored after init and before the build file is read, so the tasks can fetch
      // it from the project's user properties.
      project.init();
      AntContextManager.setCodeGeneratorContext(project, context);
      project.fireBuildStarted();
      // The resource has to be a file: URL. For any other scheme, new File(URI) throws, and the
      // generic catch reports that.
      ProjectHelper.configureProject(project, new File(url.toURI()));
      project.executeTarget(project.getDefaultTarget());
      project.fireBuildFinished(null);
    }
    catch (BuildException e) {
      project.fireBuildFinished(e);
      // a task that stops the build for errors it reported throws one without a message
      if ((null != e.getMessage()) || !context.hasErrors()) {
        context.addMessage(NGGeneratorOperationStatus.EXCEPTION_RUNNING_ANT(e.getMessage()));
      }
    }
    catch (Exception e) {
      // Anything but a BuildException is reported through toString, so its class name shows in the
      // message.
      project.fireBuildFinished(e);
      context.addMessage(NGGeneratorOperationStatus.EXCEPTION_RUNNING_ANT(e.toString()));
    }
  }
}

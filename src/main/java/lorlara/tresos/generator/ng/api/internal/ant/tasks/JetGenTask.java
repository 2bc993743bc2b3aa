package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.platform.ResourceUtils;

import org.apache.tools.ant.BuildException;

/**
 * This is a subclass of {@link lorlara.tresos.generator.ng.api.internal.ant.tasks.AbstractJavaGenTask}
 * providing some functionalities for the template execution of a Java Emitter Template (JET) template.
 * 
 */
public class JetGenTask extends AbstractJavaGenTask
{

  public void execute() throws BuildException
  {
    verifyTask();
    JavaGenContext context = null;
    try
    {
      context = getJavaGenContext(getArguments());

      // run the template
      runTemplate(context);
    }
    catch(Exception e)
    {
      handleException(context,e);
    } finally {
      checkAndDestroy(context);
    }
  }

  /**
   * Loads the compiled JET template class and runs it.
   * 
   * @param context
   *          the JavaGenContext
   * @throws Exception
   *           thrown by the called methods.
   */
  protected void runTemplate(final JavaGenContext context) throws Exception
  {
    Class<?> cls = getClassLoader(context.gen).loadClass(
        ResourceUtils.classFileToClassName(getClassName()));
    context.jet.generate(cls);
  }

}

package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.ant.IJavaGenTemplate;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

import org.apache.tools.ant.BuildException;

/**
 * This class serves as basic class for all Java generation tasks. It provides
 * common functionality for most of its successors.
 * 
 */
public class JavaGenTask extends AbstractJavaGenTask
{

  /**
   * Creates and sets up a template object using the configuration provided by
   * the XML file and its nested elements and starts the template execution.
   * <p>
   * If any exceptions occur they are handled within this method.
   * 
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException
  {
    verifyTask();
    JavaGenContext context = null;
    try
    {
      context = getJavaGenContext(getArguments());
      // run the template
      runTemplate();
    }
    catch(Exception e)
    {
      handleException(context,e);
    } finally {
      checkAndDestroy(context);
    }
  }

  /**
   * Simply instantiates and sets up the template that is to be executed.
   * 
   * @throws Exception
   *           thrown by the called methods.
   */
  protected void runTemplate() throws Exception
  {
    JavaGenContext context = getJavaGenContext(getArguments());
    Class<? extends IJavaGenTemplate> clazz = getTemplateClass();
    IJavaGenTemplate template = clazz.newInstance();
    template.generate(context);
  }

}

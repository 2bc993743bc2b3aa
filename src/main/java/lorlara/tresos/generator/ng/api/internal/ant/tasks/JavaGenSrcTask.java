package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.util.Lists;
import lorlara.tresos.lib2.util.eclipse.BundleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

/**
 * This build task uses the Java Development Kit to compile the generated 
 * source files. The compiled classes are added to the class path of the whole 
 * execution context. Thus templates coming after a JavaGenSrcTask can make
 * use of the generated enhancements.
 * 
 */
public class JavaGenSrcTask extends JavaGenTask
{

  private Vector<FileSet> javaIncludes = new Vector<FileSet>();

  public void addConfiguredIncludes(FileSet javaIncludes)
  {
    this.javaIncludes.add(javaIncludes);
  }

  public List<FileSet> getJavaIncludes()
  {
    return javaIncludes;
  }

  @Override
  protected void verifyTask() throws BuildException
  {
    super.verifyTask();
    if (javaIncludes.size() < 1) { throw new BuildException(NGGeneratorAPINLS
        .MISSING_NESTED_JAVAINCLUDES()); }
  }

  public void execute() throws BuildException
  {
    verifyTask();
    JavaGenContext context = null;
    try
    {
      context = getJavaGenContext(getArguments());
      
      File sourceOutputDir = getSourceOutputDirectory(context.gen);
      
      File binaryOutputDir = getBinaryOutputDirectory(context.gen);
        
      //List of javafiles to compile
      List<String> javafiles = new ArrayList<String>();
        
      //Perform some file actions and copy the sources
      try {
        Copy copy = new Copy();
        copy.setProject(getProject());
        copy.setTodir(sourceOutputDir);
        for (FileSet fs : javaIncludes)
        {
          copy.addFileset(fs);
            
          //Add the included files to the list of javafiles to compile
          String[] ff = fs.getDirectoryScanner(getProject()).getIncludedFiles();
          for (String f:ff)
          {
            javafiles.add(f);
          }
        }
        copy.execute();
      } catch (BuildException e1) {
        context.gen.addMessage(NGGeneratorOperationStatus.UNABLE_COPY_JAVAINCLUDES(sourceOutputDir));
        throw e1;
      }
        
        
      // construct a classpath to pass to the compiler
      Set<File> pluginClassPath = BundleUtils.getPluginClasspath(context.gen.getPlugIn());
        
      // compile java source files
      try
      {
        Javac compiler = new Javac();
        compiler.setProject(getProject());
        compiler.setDestdir(binaryOutputDir);
        compiler.setSrcdir(new Path(getProject(), sourceOutputDir.getAbsolutePath()));
        compiler.setIncludes(Lists.join(javafiles, ","));
        for (File file : pluginClassPath)
        {
          // add classpath element
          Path p = new Path(getProject(), file.getAbsolutePath());
          compiler.setClasspath(p);
        }
          
        compiler.execute();
        
      } catch (BuildException e1) {
        context.gen.addMessage(NGGeneratorOperationStatus.JAVAC_ERROR(e1.getLocalizedMessage()));
        throw e1;
      }
      // add binaries to current classpath so that we can execute the
      // template
      // in the same classloader environment
      addClasspath(binaryOutputDir.toURL());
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

}

/*
 * Compiles the JET templates named by the jetIncludes file sets into Java sources in the
 * generator's source output directory, using a JetCTask. It then copies any extra Java sources
 * from javaIncludes into that same directory. All of these sources are compiled with Javac against
 * the plug-in classpath into the binary output directory. That directory is added to the
 * classpath, and the compiled JET template class is loaded and run. If a stage fails, it records a
 * status message on context.gen and rethrows, so the outer catch passes the failure to
 * handleException.
 */
package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;
import lorlara.tresos.generator.ng.api.internal.generated.operationstatus.NGGeneratorOperationStatus;
import lorlara.tresos.lib2.util.Lists;
import lorlara.tresos.lib2.util.eclipse.BundleUtils;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

public class JetGenSrcTask extends JetGenTask
{

  /**
   * Template file sets given to JetCTask; verifyTask requires at least one.
   */
  private Vector<FileSet> jetIncludes = new Vector<FileSet>();
  /**
   * Optional Java sources compiled together with the generated ones.
   */
  private Vector<FileSet> javaIncludes = new Vector<FileSet>();

  public void addConfiguredJetIncludes(FileSet jetIncludes)
  {
    this.jetIncludes.add(jetIncludes);
  }

  public List<FileSet> getJetIncludes()
  {
    return jetIncludes;
  }

  public void addConfiguredJavaIncludes(FileSet javaIncludes)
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
    // javaIncludes is not checked here, so an empty list only means no extra sources are copied.
    if (jetIncludes.size() < 1) { throw new BuildException(NGGeneratorAPINLS
        .MISSING_NESTED_JETINCLUDES()); }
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
        
      // List of Java files
      List<String> javafiles;
        
      //start the template generation
      try {
        JetCTask jetCTask = new JetCTask();
        jetCTask.setProject(getProject());
        // Generated sources go to the same directory that Javac later uses as srcdir, so the
        // relative names returned by getGeneratedFilesRelative resolve there.
        jetCTask.setOutputDir(sourceOutputDir);
        for (FileSet fs : jetIncludes)
        {
          jetCTask.addIncludes(fs);
        }
        // JetCTask throws a BuildException when the file sets match no template, and execute stops
        // at that point.
        jetCTask.execute();
        //save the name of the generated java source files
        javafiles = jetCTask.getGeneratedFilesRelative();
      } catch (BuildException e1) {
        context.gen.addMessage(NGGeneratorOperationStatus.JETC_ERROR(e1.getLocalizedMessage()));
        throw e1;
      }
        
      if (javaIncludes.size() > 0) //Copy files
      {
        //perform file copy instructions
        try
        {
          Copy copy = new Copy();
          copy.setProject(getProject());
          copy.setTodir(sourceOutputDir);
          for (FileSet fs : javaIncludes)
          {
            copy.addFileset(fs);
            // The scanner returns names relative to the file set's directory, and Copy keeps that
            // layout under sourceOutputDir, so a file "a/B.java" lands at sourceOutputDir/a/B.java
            // and matches its include entry.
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
        // The comma-joined include list limits compilation to the generated and copied files, so
        // other files already in sourceOutputDir are not compiled.
        compiler.setIncludes(Lists.join(javafiles, ","));
        // construct a complete classpath to pass to the compiler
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
      runTemplate(context);

    }
    catch(Exception e)
    {
      handleException(context,e);
    } finally {
      // Runs on success and on failure, so the context is checked and released whichever stage
      // threw.
      checkAndDestroy(context);
    }
  }
}

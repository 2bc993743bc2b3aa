package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;
import lorlara.tresos.generator.ng.api.internal.jet.JETC;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class JetCTask extends Task
{
  private Vector<FileSet> includes = new Vector<FileSet>();
  private File templateFile;
  private File outputDir;

  private ArrayList<File> generatedFiles = new ArrayList<File>();

  /**
   * @param fileset
   *          adds a fileset.
   */
  public void addIncludes(FileSet fileset)
  {
    this.includes.add(fileset);
  }

  /**
   * Returns a list of all added filesets.
   * 
   * @return a list of filesets.
   */
  public List<FileSet> getIncludes()
  {
    return includes;
  }

  /**
   * Sets the template file (single Jet instead of .*Jets).
   * 
   * @param file
   *          the templateFile to set.
   */
  public void setTemplateFile(File file)
  {
    this.templateFile = file;
  }

  /**
   * returns the template file(e.g. Jet template)
   * 
   * @return the templateFile.
   */
  public File getTemplateFile()
  {
    return templateFile;
  }

  /**
   * Sets the output directory.
   * 
   * @param file
   *          the outputDir to set.
   */
  public void setOutputDir(File file)
  {
    this.outputDir = file;
  }

  /**
   * Gets the output directory.
   * 
   * @return the output directory.
   */
  public File getOutputDir()
  {
    return outputDir;
  }

  public void execute() throws BuildException
  {
    // get all input files
    List<File> jetFiles = new ArrayList<File>();
    if(getTemplateFile() != null)
    {
      jetFiles.add(getTemplateFile());
    }

    for(FileSet fs : includes)
    {
      String[] ff = fs.getDirectoryScanner(getProject()).getIncludedFiles();
      File dir = fs.getDir(getProject());

      for(String f : ff)
      {
        jetFiles.add(new File(dir, f));
      }
    }
    //check for no input file
    if(jetFiles.size() < 1) { throw new BuildException(NGGeneratorAPINLS
        .MISSING_JET_TEMPLATES()); }

    //try to compile the templates
    File outputDir = getOutputDir();
    try
    {
      for(File f:jetFiles)
      {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        File res = JETC.compileTemplate(f,outputDir, true, status);
        logStatus(status);
        //log if enhanced log level is set
        if(status.isOk())
        {
          log(NGGeneratorAPINLS.GENERATED_JET_TEMPLATE(res.getCanonicalPath()),Project.MSG_DEBUG);
        }        
        //store the name of the file
        generatedFiles.add(res);
      }
    } catch (Exception e)
    {
      throw new BuildException(e);
    }
  }
  /**
   * Logs the errors and warnings of an operation status object
   * 
   * @param pStatus
   *            The operation status
   */
  private void logStatus(APIOperationStatus pStatus)
  {
    Vector< ? extends OperationStatus> failStati;

    if(pStatus.isAbsolutelyOk())
    {
      return;
    }
    
    failStati = pStatus.getErrors();
    for(OperationStatus fs:failStati)
    {
      log(fs.getMessage(true), Project.MSG_ERR);
    }
    failStati = pStatus.getWarnings();
    for(OperationStatus fs:failStati)
    {
      log(fs.getMessage(true), Project.MSG_WARN);
    }
  }

  /**
   * Returns the generated java source files.
   * 
   * @return a list of files with the generated results.
   */
  public List<File> getGeneratedFiles()
  {
    return generatedFiles;
  }

  /**
   * Returns the generated source file names relative to the
   * output dir.
   * <p>
   * This can be used by JetGenSrcTask to build up the "includes"
   * path.
   * 
   * @return a list of the relative file names.
   */
  public List<String> getGeneratedFilesRelative()
  {
    String root = getOutputDir().getAbsolutePath();
    ArrayList<String> result = new ArrayList<String>();
    for(File f: generatedFiles)
    {
      String relative = Files.getRelativePath(root, f, null);
      if(relative != null)
      {
        result.add(relative);
      }
      else
      {
        throw new IllegalStateException(strings[1] + f.getAbsolutePath()
            + strings[0] + root + ""); //$NON-NLS-1$
      }
    }
    return result;
  }
  private static final String[] strings;
  static
  {
    String[] ss = new String[2];
    ss[0]=decode(""); //$NON-NLS-1$
    ss[1]=decode(""); //$NON-NLS-1$
    strings=ss;
  }

  /**
   * Decodes an XOR-encoded string constant.
   * @param s the encoded string
   * @return the decoded, interned string
   */
  private static String decode(String s)
  {
    int[] key = {58, 35, 47, 12, 110};
    char[] cs = s.toCharArray();
    int i = 0;
    while (i < cs.length)
    {
      cs[i] ^= key[i % 5];
      i++;
    }
    return new String(cs).intern();
  }


}

package lorlara.tresos.generator.ng.api.internal.ant.tasks;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.internal.ant.AntContextManager;
import lorlara.tresos.generator.ng.api.internal.generated.nls.NGGeneratorAPINLS;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetGeneratorVariableTask extends Task
{

  private String name;
  private String property;
  private boolean override = true;
  
  
  /**
   * @return Returns the name.
   */
  public String getName()
  {
    return name;
  }
  /**
   * @param name The name to set.
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  /**
   * Returns the property.
   * @return The property.
   */
  public String getProperty()
  {
    return property;
  }
  /**
   * Sets the property.
   * @param property The property to set.
   */
  public void setProperty(String property)
  {
    this.property = property;
  }
  /**
   * Sets the override attribute. 
   * @param override The override to set.
   */
  public void setOverride(boolean override)
  {
    this.override = override;
  }
  
  
  /* @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException
  {
    checkAttributes();
   if(getProject().getProperty(property) == null || override)
    {
      CodeGeneratorContext ctx = AntContextManager.getCodeGeneratorContext(getProject().getUserProperties());
      String res = ctx.getStringVariable(name,"");
      if(ctx.getVariableType(name) != null && ctx.getVariableType(name) == File.class)
      {
        res = ((File) ctx.getVariable(name,File.class,"")).getAbsolutePath();
      }
      getProject().setProperty(property,res);
    }
  }
  /**
   * Checks attributes and throws {@link org.apache.tools.ant.BuildException} 
   * if not set. 
   * @throws BuildException if attributes are not set. 
   */
  private void checkAttributes() throws BuildException
  {

    if(name == null || name.length() <1 )
    {
      throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(strings[1]));
    }
    if(property == null || property.length() <1 )
      {
        throw new BuildException(NGGeneratorAPINLS.MISSING_ANT_ATTRIBUTE(strings[0]));
      }    
    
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
    int[] key = {26, 38, 73, 113, 32};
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

package lorlara.tresos.generator.ng.api.internal.ant.tasks;

/**
 * Helper class for setting paths in path statements via xml configuration.
 *  e.g.
 *  <includepath.. path="path1"/>
 *     <includepath path="path2>
 *  ...    
 * 
 *
 */
public class IncludePath
{
  private String path=null;
  /**
   * Returns the path.
   * @return The path.
   */
  public String getPath()
  {
    return path;
  }
  /**
   * Sets the path.
   * @param path The path to set.
   */
  public void setPath(String path)
  {
    this.path = path;
  }

}

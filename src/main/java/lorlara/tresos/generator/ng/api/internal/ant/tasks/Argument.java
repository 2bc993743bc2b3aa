package lorlara.tresos.generator.ng.api.internal.ant.tasks;

/**
 * A name and a value, for nested elements such as
 * <code>&lt;argument name="..." value="..."/&gt;</code>.
 */
public class Argument {
  /**
   * Ant sets these from the nested element's attributes; each stays null if its attribute is
   * missing.
   */
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}

package lorlara.tresos.generator.ng.api.ant;

/**
 * A Java template, run by the 'javagen' and 'javagensrc' Ant tasks.
 */
public interface IJavaGenTemplate {

  /**
   * Runs the template.
   *
   * @param context the 'code generation' context of the task.
   * @throws Exception if the template fails.
   */
  void generate(JavaGenContext context) throws Exception;
}

/*
 * Checks the templategen task on a template written into the plug-in folder. Its #{...} tags hold
 * XPath expressions read from a model, #{include} pulls in a file from the include path, and
 * variables are visible in XPath as $name. needcodetags limits output to the text between #{code}
 * and #{endcode], and TASK takes each test's extra attributes through %s.
 */
package lorlara.tresos.generator.ng.api;

import static org.junit.Assert.assertEquals;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import org.junit.Test;

public class TemplateGenTaskTest extends GeneratorRun {
  private static final String TASK = "<templategen template='t/a.txt' file='o/a.txt' %s>"
      + "<include path='inc'/><variable name='m' value='Can'/></templategen>";

  @Override
  public void makePlugin() throws Exception {
    super.makePlugin();
    // Runs after the base set-up. $m is the variable m, Can, which picks that module's version,
    // 4.2 in the default model.
    write("t/a.txt", "skip #{code}#{include h.txt}: #{/ecu/module[@name=$m]/@version}#{endcode} tail");
    write("inc/h.txt", "#{/ecu/@name}");
  }

  @Test
  public void templategenExpandsCodeSectionWithIncludeAndVariable() throws Exception {
    assertEquals("", run(String.format(TASK, "needcodetags='true'")));
    // Only the code section is kept: the include gives Ecu1, followed by ": " and the version.
    assertEquals("Ecu1: 4.2", output("o/a.txt"));
  }

  @Test
  public void withoutCodeTagsAllTextIsWritten() throws Exception {
    assertEquals("", run(String.format(TASK, "")));
    // Without code tags the tags themselves drop out and the text around them stays.
    assertEquals("skip Ecu1: 4.2 tail", output("o/a.txt"));
  }

  @Test
  public void namedModelIsUsedAndUnknownOneStops() throws Exception {
    context.setVariable("other", new DCtxt(write("o.xml", "<ecu name='Ecu2'><module name='Can' version='9'/></ecu>")));
    assertEquals("", run(String.format(TASK, "dctxt='other'")));
    // Ecu2 and version 9 come from the other model, not the default one.
    assertEquals("skip Ecu2: 9 tail", output("o/a.txt"));
    assertEquals("3:Error running the Ant build: No model named 'none'", run(String.format(TASK, "dctxt='none'")));
  }

  @Test
  public void unclosedTagAndMissingAttributeGiveErrors() throws Exception {
    write("t/a.txt", "x #{/ecu/@name");
    // The error names the template by the plug-in folder's URI followed by its path.
    assertEquals("3:Error running the Ant build: Unclosed #{ in template " + plugin.toURI() + "t/a.txt",
        run(String.format(TASK, "")));
    // Messages stay in the context's list between runs, so the earlier error is cleared before the
    // next check.
    context.getMessages().clear();
    assertEquals("3:Error running the Ant build: Missing attribute ''", run("<templategen file='x'/>"));
  }
}

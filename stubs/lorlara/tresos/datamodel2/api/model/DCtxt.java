// Stand-in for the host's configuration model: a DOM document read from an XML file, queried
// with XPath.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class DCtxt {
  public final XPath xpath;

  public DCtxt(File file) throws Exception {
    final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    xpath = new XPath(document);
  }

  /** XPath access to the model. */
  public static class XPath {
    private final Document document;

    XPath(Document document) {
      this.document = document;
    }

    /** The string value of the expression. */
    public String getValue(String expression) {
      try {
        return XPathFactory.newInstance().newXPath().evaluate(expression, document);
      } catch (XPathExpressionException e) {
        throw new IllegalArgumentException(expression, e);
      }
    }
  }
}

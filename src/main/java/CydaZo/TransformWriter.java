package CydaZo;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes text and markup in XML canonical form through the JDK's javax.xml.crypto. The type is
 * c14n, c14n11, exc-c14n or a canonicalization URI; option1 "WithComments" keeps comments, and for
 * exc-c14n option2 lists the inclusive namespace prefixes, separated by spaces.
 */
class TransformWriter
{
  private String method;
  private String prefixes;
  private boolean preserveWhitespace;
  private boolean normalizeLineEndings;
  private final StringBuilder result = new StringBuilder();

  public void configure(String type, String option1, boolean preserveWhitespace, boolean normalizeLineEndings, String option2)
  {
    if (type.equals("c14n"))
      method = CanonicalizationMethod.INCLUSIVE;
    else if (type.equals("c14n11"))
      method = "http://www.w3.org/2006/12/xml-c14n11";
    else if (type.equals("exc-c14n"))
      method = CanonicalizationMethod.EXCLUSIVE;
    else
      method = type;
    if ("WithComments".equalsIgnoreCase(option1))
      method += method.endsWith("#") ? "WithComments" : "#WithComments";
    this.prefixes = option2;
    this.preserveWhitespace = preserveWhitespace;
    this.normalizeLineEndings = normalizeLineEndings;
  }

  /** Writes the text as the content of a canonical text node. */
  public void writeText(String text)
  {
    if (normalizeLineEndings)
      text = text.replace("\r\n", "\n").replace('\r', '\n');
    if (!preserveWhitespace)
      text = text.trim();
    result.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;"));
  }

  /** Writes the markup, canonicalized as a whole document when canonical is set. */
  public void writeMarkup(String markup, boolean canonical)
  {
    if (!canonical)
    {
      result.append(markup);
      return;
    }
    try
    {
      // The markup goes in as a namespace-aware DOM node set, the input exc-c14n applies its prefixes to.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(markup)));
      DOMStructure spec = null;
      if (method.startsWith(CanonicalizationMethod.EXCLUSIVE) && !PropertyUtils.isBlank(prefixes))
      {
        // The JDK reads the inclusive prefixes from the PrefixList of an InclusiveNamespaces element.
        Element inclusive = document.createElement("InclusiveNamespaces");
        inclusive.setAttribute("PrefixList", String.join(" ", prefixes.trim().split("\\s+")));
        spec = new DOMStructure(document.createElement("Transform"));
        spec.getNode().appendChild(inclusive);
      }
      CanonicalizationMethod c14n = XMLSignatureFactory.getInstance("DOM").newCanonicalizationMethod(method, spec);
      List<Node> nodes = new ArrayList<>();
      addNodes(document, nodes);
      OctetStreamData data = (OctetStreamData) c14n.transform((NodeSetData<Node>) nodes::iterator, null);
      result.append(new String(data.getOctetStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (GeneralSecurityException | TransformException | IOException | ParserConfigurationException | SAXException e)
    {
      throw new UncheckedWrapperException(new WrappedException(e));
    }
  }

  /** Adds the node and its descendants, leaving out whitespace-only text between elements unless whitespace is kept. */
  private void addNodes(Node node, List<Node> nodes)
  {
    nodes.add(node);
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (preserveWhitespace || child.getNodeType() != Node.TEXT_NODE || !child.getNodeValue().isBlank()
          || child.getPreviousSibling() instanceof Text || child.getNextSibling() instanceof Text)
        addNodes(child, nodes);
  }

  public String getResult()
  {
    return result.toString();
  }
}

package CydaZo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;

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
    if (!preserveWhitespace)
      markup = markup.replaceAll(">\\s+<", "><");
    if (!canonical)
    {
      result.append(markup);
      return;
    }
    try
    {
      C14NMethodParameterSpec spec = null;
      if (method.startsWith(CanonicalizationMethod.EXCLUSIVE) && !PropertyUtils.isBlank(prefixes))
        spec = new ExcC14NParameterSpec(Arrays.asList(prefixes.trim().split("\\s+")));
      CanonicalizationMethod c14n = XMLSignatureFactory.getInstance("DOM").newCanonicalizationMethod(method, spec);
      OctetStreamData data = (OctetStreamData) c14n.transform(
          new OctetStreamData(new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8))), null);
      result.append(new String(data.getOctetStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (GeneralSecurityException | TransformException | IOException e)
    {
      throw new UncheckedWrapperException(new WrappedException(e));
    }
  }

  public String getResult()
  {
    return result.toString();
  }
}

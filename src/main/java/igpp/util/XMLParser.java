package igpp.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XMLParser class is the base of the classes that are filled from an XML document and
 * written back as one. Each child element X of a processed node is handed to the class's setX
 * method.
 */
public class XMLParser {
  /**
   * The element name of the class's document.
   */
  String mClassName = "";

  /**
   * Set the element name of the class's document.
   *
   * @param name is the element name.
   */
  public void setClassName(String name) {
    mClassName = name;
  }

  /**
   * Get the element name of the class's document.
   *
   * @return the element name.
   */
  public String getClassName() {
    return mClassName;
  }

  /**
   * Parse an XML file and process its document element.
   *
   * @param pathName is the name of the file to parse.
   * @exception java.lang.Exception is thrown if the file can't be parsed or a setter fails.
   */
  public void load(String pathName) throws Exception {
    processNode(parse(pathName).getDocumentElement());
  }

  /**
   * Parse an XML file and process the first element with the given name.
   *
   * @param pathName is the name of the file to parse.
   * @param tag is the name of the element to process.
   * @exception java.lang.Exception is thrown if the file can't be parsed, holds no such element
   * or a setter fails.
   */
  public void load(String pathName, String tag) throws Exception {
    Node node = parse(pathName).getElementsByTagName(tag).item(0);
    if (node == null) {
      throw new Exception("No element " + tag + " in " + pathName);
    }
    processNode(node);
  }

  /**
   * Hand each child element X of a node to setX(Node) where the class has one, else to
   * setX(String) with the element's text. Elements with neither are passed over.
   *
   * @param node is the element whose children are processed.
   * @exception java.lang.Exception is thrown if a setter fails.
   */
  public void processNode(Node node) throws Exception {
    NodeList children = node.getChildNodes();

    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) continue;
      String setter = "set" + child.getNodeName();
      try {
        try {
          getClass().getMethod(setter, Node.class).invoke(this, child);
        }
        catch (NoSuchMethodException e) {
          getClass().getMethod(setter, String.class).invoke(this, child.getTextContent());
        }
      }
      catch (NoSuchMethodException e) {
        // No setter for this element.
      }
      catch (InvocationTargetException e) {
        throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
      }
    }
  }

  /**
   * Get the xml document that represents this object.
   *
   * @param depth is the indentation level for pretty formatting.
   * @return the xml document.
   */
  public String getXMLDocument(int depth) {
    return getXMLDocument(depth, null, 0);
  }

  /**
   * Get the xml document that represents this object, with its element path.
   *
   * @param depth is the indentation level for pretty formatting.
   * @param parentPath is the element path of the parent, or null to leave the path out.
   * @param index is the position of this element among its parent's children.
   * @return the xml document.
   */
  public String getXMLDocument(int depth, String parentPath, int index) {
    String xml = getTagOpen(depth, getClassName());
    if (parentPath != null) {
      xml += getTaggedValue(depth + 1, "ElementPath", getElementPath(parentPath, index));
    }
    return xml + getTagClose(depth, getClassName());
  }

  /**
   * Get the path of this element below its parent, such as "/Options[0]/Servlet[1]".
   *
   * @param parentPath is the element path of the parent, or null at the top.
   * @param index is the position of this element among its parent's children.
   * @return the element path.
   */
  public String getElementPath(String parentPath, int index) {
    return (parentPath == null ? "" : parentPath) + "/" + getClassName() + "[" + index + "]";
  }

  /**
   * Get an indented opening tag on a line of its own.
   *
   * @param depth is the indentation level.
   * @param tag is the element name.
   * @return the opening tag line.
   */
  public String getTagOpen(int depth, String tag) {
    return indent(depth) + "<" + tag + ">\n";
  }

  /**
   * Get an indented closing tag on a line of its own.
   *
   * @param depth is the indentation level.
   * @param tag is the element name.
   * @return the closing tag line.
   */
  public String getTagClose(int depth, String tag) {
    return indent(depth) + "</" + tag + ">\n";
  }

  /**
   * Get an indented element with an escaped value on one line. A null value gives an empty
   * element.
   *
   * @param depth is the indentation level.
   * @param tag is the element name.
   * @param value is the text of the element.
   * @return the element line.
   */
  public String getTaggedValue(int depth, String tag, String value) {
    String text = (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return indent(depth) + "<" + tag + ">" + text + "</" + tag + ">\n";
  }

  private static String indent(int depth) {
    return "  ".repeat(depth);
  }

  private static Document parse(String pathName) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathName));
  }
}

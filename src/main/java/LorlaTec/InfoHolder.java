package LorlaTec;

import java.util.Enumeration;

/** rsb:info: the description of a script (title, columns attr, inputs, outputs), kept as its {@link OperationInfo}. */
public class InfoHolder
{
  static final KeywordNames NAMES = new KeywordNames("info", "rsb:info", "api:info", "arc:info");
  private final OperationInfo info;

  InfoHolder(ElementNode element)
  {
    info = new OperationInfo(element.getQualifiedName(), element.source.fileName);
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements(); ) {
      XmlAttribute attribute = (XmlAttribute)e.nextElement();
      String name = attribute.getName().toLowerCase();
      if (name.equals("title"))
        info.title = attribute.getValue();
      else if (name.equals("name"))
        info.name = attribute.getValue();
      else if (name.equals("desc") || name.equals("description"))
        info.description = attribute.getValue();
      else if (name.equals("roles"))
        info.accessRoles = attribute.getValue();
      else if (name.equals("users"))
        info.accessUsers = attribute.getValue();
      else if (name.equals("remarks"))
        info.remarks = attribute.getValue();
      else {
        info.paramNames.addElement(attribute.getName());
        info.paramValues.addElement(attribute.getValue());
      }
    }
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements(); ) {
      ElementNode child = (ElementNode)e.nextElement();
      String kind = child.getLocalName().toLowerCase();
      if (child.getAttribute("name") == null && !kind.equals("output"))
        continue;
      if (kind.equals("attr"))
        info.columns.addElement(new ColumnInfo(child));
      else if (kind.equals("input"))
        info.inputs.addElement(new ColumnInfo(child));
      else if (kind.equals("output"))
        info.outputs.addElement(new ColumnInfo(child));
    }
  }

  public OperationInfo getInfo()
  {
    return info;
  }
}

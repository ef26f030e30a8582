/*
 * Maps three horizontal alignments to docx4j paragraph justification, and the German label serves
 * as both stored id and display text.
 */
package SourceFile;

import org.docx4j.wml.JcEnumeration;

/**
* Horizontale Ausrichtung.
*/
public enum AlignmentEnum implements Identifiable
{
	LEFT("links"),
	CENTER("mittig"),
	RIGHT("rechts");

 private String value;

 AlignmentEnum(String value)
 {
	 this.value = value;
 }

 /**
  * Any constant that is neither LEFT nor CENTER falls through to RIGHT.
  */
 public JcEnumeration toJcEnumeration()
 {
	 if (this == LEFT)
	 {
		 return JcEnumeration.LEFT;
	 }
	 else if (this == CENTER)
	 {
		 return JcEnumeration.CENTER;
	 }
	 else
	 {
		 return JcEnumeration.RIGHT;
	 }
 }

 @Override
 public String getDbId()
 {
	 return value;
 }

 @Override
 public String getDisplayName()
 {
	 return value;
 }
}

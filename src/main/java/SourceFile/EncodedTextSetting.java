/*
 * Stores a short text encoded through the shared Stuff instance and decodes it on the
 * default-language read; since TextSetting2's many read aliases call readValue, each of them
 * returns the decoded text.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class EncodedTextSetting extends TextSetting2 {

  public EncodedTextSetting(String key, String name, String shortDisplay, String longDisplay, RowCondition condition) {
    super(key, name, shortDisplay, longDisplay, condition);
  }

  // The value is stored encoded and decoded on read.
  @Override
  public String readValue(TextStore reportContext) {
    String val = super.readValue(reportContext);
    return Stuff.getInstance().decode(val);
  }

  @Override
  public void writeValue(TextStore reportContext, String value) {
    super.writeValue(reportContext, Stuff.getInstance().encode(value));
  }
}

/*
 * Drop-down over all DataVariant values with AFTER_PLAUSI_DATA preselected. It also holds a
 * caption label and a help button whose HTML text explains original and plausibility-checked data.
 * callers place these next to the box, and calculateWidth returns the label.
 */
package SourceFile;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;

public class DataBasisComboBox extends EmptyAwareComboBox<DataVariant> {
   private final JLabel hintLabel;
   private final JButton helpButton;

   public DataBasisComboBox() {
      super(null, "", "");
      setItemsList(Arrays.asList(DataVariant.values()), false);
      hintLabel = GuiFactory.createFieldLabel("Datengrundlage");
      helpButton = GuiFactory.createButton("Datengrundlage",
            "<h2>Originaldaten</h2><p>Daten, wie sie eingetroffen sind.</p>" +
            "<h2>Plausibilisierte Daten</h2><p>Daten, nachdem sie plausibilisiert worden sind.</p>");
      setSelectedItem(DataVariant.AFTER_PLAUSI_DATA);
   }

   public JLabel calculateWidth() {
      return hintLabel;
   }

   /**
    * Same as {@link #getSelectedValue()}.
    */
   public DataVariant getSelection() {
      return getSelectedValue();
   }

   public JButton getHelpButton() {
      return helpButton;
   }

}

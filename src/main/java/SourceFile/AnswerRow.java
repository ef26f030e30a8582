/*
 * Groups one labelled input row (title label, sized text field, hint label and an optional help
 * button) so callers fill, read, show, hide and lock them together. The help button is created
 * only when a help action is passed, so each method that touches it checks for null first.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class AnswerRow {
   private JLabel titleLabel = GuiFactory.createLabel();
   private GenericTextField valueField;
   private JLabel hintLabel;
   private JButton helpButton;
   
   
   public AnswerRow(int w, int h, ValueChangeListener c, DataDialog<Course> helpAction) {
      valueField = GuiFactory.createSizedField(w, h, c);
      hintLabel = GuiFactory.createLabel();
      if (helpAction != null) {
         helpButton = GuiFactory.createActionButton(helpAction);
      }
   }
   
   public void setTitle(String s) {
      titleLabel.setText(s);
   }
   
   public void setHint(String s) {
      hintLabel.setText(Stuff.wrapText(s, 70, true));
   }
   
   public void setValue(String s) {
      valueField.setText(s);
   }
   
   /**
    * Hides or shows all parts at once, help button included, so a hidden row leaves no stray
    * widgets.
    */
   public void setRowVisible(boolean b) {
      titleLabel.setVisible(b);
      valueField.setVisible(b);
      hintLabel.setVisible(b);
      if (helpButton != null) {
         helpButton.setVisible(b);
      }
   }
   
   public void addTo(JPanel p) {
      p.add(titleLabel);
      p.add(valueField);
      if (helpButton != null) {
         // The help button takes a cell split in two, so the hint label added next shares that
         // cell and the row fills three cells in the owning layout either way.
         p.add(helpButton, new CC().split(2));
      }
      p.add(hintLabel);
   }
   
   public void setEditable(boolean a) {
      valueField.setEditable(a);
   }
   
   public void setHelpEnabled(boolean a) {
      if (helpButton != null) {
         helpButton.setEnabled(a);
      }
   }
   
   public void setHelpVisible(boolean v) {
      if (helpButton != null) {
         helpButton.setVisible(v);
      }
   }
   
   public String getValue() {
      return valueField.getText();
   }
   
   public void setValueTooltip(String t) {
      valueField.setToolTipText(t);
   }
   
   public void setHelpTooltip(String t) {
      if (helpButton != null) {
         helpButton.setToolTipText(t);
      }
   }

}

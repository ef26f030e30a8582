package SourceFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 * Panel for displaying a checkbox to control the logging of sent token emails.
 *
 */

public class TokenEmailLoggingPanel {
   
   private final JCheckBox loggingCheckBox;
   private final JButton helpButton;
   
   
   
   public TokenEmailLoggingPanel() {
      loggingCheckBox = new JCheckBox(Messages.getString("tokenemail.logging.checkbox.text"));
      // Logging is on by default.
      loggingCheckBox.setSelected(true); 
      
      helpButton = GuiFactory.createUsageButton(
         Messages.getString("tokenemail.logging.checkbox.help.title"),
         (evaluation) -> Messages.getString("tokenemail.logging.checkbox.help.text",TokenMailLog.getMinMailCount2(evaluation))
      );
   }
   
   public void addTo(JPanel panel) {
      panel.add(loggingCheckBox, new CC().spanX().split(2)); 
      panel.add(helpButton, new CC().wrap());
   }
   
   /**
    * Returns if the logging of token emails should be enabled.
    */
   public boolean isLoggingEnabled() {
      return loggingCheckBox.isSelected();
   }

}

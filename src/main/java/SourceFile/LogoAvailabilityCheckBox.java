/*
 * Ties a Swing check box to a yes/no setting of an evaluation, and warns when it is checked while
 * the named logo image is missing for that evaluation's id and image type. The constructor wires
 * an item listener that saves changes through the binding when saveOnClick is set. It then calls
 * refresh, which shows the stored value only if the logo exists.
 */
package SourceFile;

import javax.swing.JCheckBox;

/**
 * cb for logo
 */
public class LogoAvailabilityCheckBox {
   
   private JCheckBox checkBox;
   
   private String logoName;
   private Evaluation settings;
   private ImageType2 imageType;
   
   private YesNoSetting2 binding;
   
   
   public LogoAvailabilityCheckBox(String text, String logoName, YesNoSetting2 binding, boolean saveOnClick, Evaluation evaluation, 
         ImageType2 imageType) {
      
      this.binding = binding;
      this.logoName = logoName;
      this.settings = evaluation;
      this.imageType = imageType;
      if (text == null) {
         text = Messages.getString("logochooser.cb.choose.logo");
      }
      checkBox = GuiFactory.createCheckBox(text, false);
      checkBox.addItemListener(
            (e) -> {   
               // Checking with a missing logo only shows the error and saves nothing; unchecking
               // never looks for the logo.
               if (checkBox.isSelected() && !logoExists()) {
                  GuiFactory.showErrorDialog(Messages.getString("logocheckbox.er.logonotexists"));
               }
               else {
                  if (saveOnClick) {
                     saveChecked();
                  }
               }
            }
      );
      refresh();
   }
   
   
   public boolean isChecked() {
      return checkBox.isSelected();
   }
   
   /**
    * Stores the cb checked status in db.
    */
   public void saveChecked() {
      boolean selected = checkBox.isSelected();
      binding.setBoolean(settings, selected);
   }
   
   private boolean logoExists() {
      // The evaluation's id must be non-null, because intValue is called on it.
      return EvalImage.exists(logoName, settings.getId().intValue(), imageType);
   }
   
   public JCheckBox getCheckBox() {
      return checkBox;
   }
   
   /**
    * Refreshes the check state from the db; unchecked if the logo does not exist.
    */
   public void refresh() {
      boolean logoExists = logoExists();    
      boolean selected = binding.getBoolean(settings);
      this.checkBox.setSelected(logoExists && selected);
   }
   
   public void setControlVisible(boolean b) {
      checkBox.setVisible(b);
   }
   
   public void setControlEnabled(boolean b) {
      checkBox.setEnabled(b);
   }
   
}

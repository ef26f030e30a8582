/*
 * Ties a Swing check box to a yes/no setting of an evaluation, like the logo availability box, but
 * looks the logo up as a document entry in the given area. With a null locator the logo never
 * counts as existing. Refresh then always leaves the box unchecked, and checking it always shows
 * the error dialog.
 */
package SourceFile;

import javax.swing.JCheckBox;

/**
 * cb for logo
 */
public class LogoOptionCheckBox {
   
   private JCheckBox checkBox;
   
   private String logoName;
   private Evaluation settings;
   private Area2 logoLocator;
   private ImageType2 imageType;
   
   private YesNoSetting2 binding;
   
   
   /**
    * imageType is stored but not used for the existence check, which relies on logoLocator.
    */
   public LogoOptionCheckBox(String text, String logoName, YesNoSetting2 binding, boolean saveOnClick, Evaluation db, 
         ImageType2 imageType, Area2 logoLocator) {
      
      this.binding = binding;
      this.logoName = logoName;
      this.settings = db;
      this.logoLocator = logoLocator;
      this.imageType = imageType;
      if (text == null) {
         text = Messages.getString("logochooser.cb.choose.logo");
      }
      checkBox = GuiFactory.createCheckBox(text, false);
      checkBox.addItemListener(
            (e) -> {   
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
   
   
   /**
    * Only the displayed state changes directly, but the item listener still runs on a change. With
    * saveOnClick the value is then saved, or the missing-logo error appears when checking.
    */
   public void setChecked(boolean selected) {
      checkBox.setSelected(selected);
   }
   
   /**
    * Stores the cb checked status in db.
    */
   public void saveChecked() {
      boolean selected = checkBox.isSelected();
      binding.setBoolean(settings, selected);
   }
   
   private boolean logoExists() {
      if (logoLocator != null) {
         return DocumentEntry.exists(logoName, logoLocator);
      }
      return false;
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
      // For example, a stored true with no logo shows unchecked, and a stored false shows
      // unchecked even when the logo exists.
      this.checkBox.setSelected(logoExists && selected);
   }
   
   public void setControlEnabled(boolean b) {
      checkBox.setEnabled(b);
   }
   
}

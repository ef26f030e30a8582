/*
 * Model editor that shows an area's LDAP group in a single labelled text field. init creates the
 * field, so it must run before initComponents, buildContent or applyValue, which all use it.
 * applyValue copies the area's group into the field.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class LdapGroupEditor extends AbstractModelEditor<Area2> {
    GenericTextField textField;

   LdapGroupEditor(LdapAreaAccessPanel area) {
   }

   @Override
   protected void buildContent(final JPanel panel) {
      panel.add(GuiFactory.createLabel2("LDAP-Gruppe"));

      panel.add(this.textField, new CC().growX());
   }

   @Override
   public void initComponents() {
      this.textField.setText(null);
   }

   @Override
   public void init() {
      this.textField = GuiFactory.createSizedField(30, 300, this);
   }

   @Override
   public String getTitle() {
      return "LDAP-Gruppe";
   }

   @Override
   public String getErrorMessage() {
      return null;
   }

   @Override
   protected void applyValue(final Area2 area) {
      // The flag is false while the field text changes and is set back to true afterwards, not to
      // whatever value it had before.
      setEnabledFlag(false);
      this.textField.setText(area.getLdapGroup());
      setEnabledFlag(true);
   }

   @Override
   public JComponent getFocusComponent() {
      return this.textField;
   }
}

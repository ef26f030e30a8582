/*
 * First wizard page, which asks for a server name, a server type and a TLS/SSL version, the last
 * enabled only for SMTP. getAction turns these into a LoadServerCertificatesTask. createComponent
 * must run before updateSslEnabled or getAction, since it creates both combo boxes.
 * getErrorMessage2 holds the page back until a server name is entered.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;

import javax.swing.JComboBox;

import net.miginfocom.layout.CC;

class ServerInputStep extends WizardStep<CertificateImportData> {
   /**
    * Text field sized to 50 for the server name.
    */
   private final GenericTextField serverField = ComponentFactory.createSizedField(50);
   private JComboBox<ServerType> typeCombo;
   private JComboBox<TransportSecurity> sslCombo;

   ServerInputStep(ServerCertificateWizard owner) {
   }

   @Override
   public String getTitle() {
      return "Zertifikate von einem Server laden";
   }

   @Override
   public Component createComponent() {
      ScrollablePanel panel = new ScrollablePanel();
      panel.add(ComponentFactory.createLabel2("Server: "));
      panel.add(this.serverField, (new CC()).wrap());
      this.typeCombo = new JComboBox<>(ServerType.values());
      this.typeCombo.addActionListener(new ActionForwarder(this));
      panel.add(ComponentFactory.createLabel2("Typ: "), (new CC()).gapBefore("20"));
      panel.add(this.typeCombo, (new CC()).wrap());
      // JComboBox preselects the first entry, so TLS_21 is the starting choice.
      this.sslCombo = new JComboBox<>(new TransportSecurity[]{TransportSecurity.TLS_21, TransportSecurity.TLS_2, TransportSecurity.TLS_1, TransportSecurity.TLS_0, TransportSecurity.SSL});
      panel.add(ComponentFactory.createLabel2("SSL/TLS-Version: "), (new CC()).gapBefore("20"));
      panel.add(this.sslCombo);
      // Sets the starting enabled state to match the preselected server type.
      this.updateSslEnabled();
      return panel;
   }

   void updateSslEnabled() {
      // The version choice can be edited only while SMTP is the selected type.
      this.sslCombo.setEnabled(this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex()) == ServerType.SMTP);
   }

   @Override
   public String getErrorMessage2() {
      return Stuff.isEmpty(this.serverField.getText()) ? "Geben Sie bitte einen Servernamen ein" : null;
   }

   @Override
   public ActionTask getAction() {
      // Passes the field text as entered, plus the selected type and version; the version is
      // passed even when its combo is disabled.
      return new LoadServerCertificatesTask(this, this.serverField.getText(), this.typeCombo.getItemAt(this.typeCombo.getSelectedIndex()), this.sslCombo.getItemAt(this.sslCombo.getSelectedIndex()));
   }
}

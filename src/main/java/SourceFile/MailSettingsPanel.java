/*
 * Editor panel for a MailSetting. Its fields come from a MailSettingsFieldList built around
 * configMap, so the fields and the panel share one key-value map. applyValue refills that map from
 * the setting and resets every field. applyTo copies the sender values, the map and the
 * certificate back, and saves only when something differs. A certificate panel is added only when
 * the PKI feature is allowed; otherwise every certificate step is skipped.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class MailSettingsPanel extends AbstractModelEditor<MailSetting> {

  /**
   * Settings map shared with the field factory. It is cleared and refilled in place and never
   * replaced, so the factory keeps seeing the current contents.
   */
  private final Map<String, String> configMap = new HashMap<>();
  
  private final List<ConfigurableField> fields;

  private CertificatePanel certificateField;
  
  /**
   * The setting last passed to applyValue; null before the first call.
   */
  private MailSetting simpleConfig;
  
  protected MailSettingsPanel() {
    super(false);
    // Fields are created once, here, before rebuild lays them out.
    fields = createFieldFactory().createFields();

    if(Initializer.isFeatureAllowed(Feature.PKI)) {
      certificateField = CertificatePanel.create();
    }
    rebuild();
  }

  protected MailSetting stopTimer() {
    return simpleConfig;
  }

  @NotNull
  protected JTextField getTextField(String key) {
    for (ConfigurableField field : fields) {
      // Finds a field by comparing its getText() with key. The content component must be a
      // JTextField or the cast fails, and no match throws IllegalArgumentException.
      if (field.getText().equals(key)) {
        return (JTextField) field.getContentComponent();
      }
    }
    throw new IllegalArgumentException("no such component: " + key);
  }

  @NotNull
  protected MailSettingsFieldList createFieldFactory() {
    return new MapHelpFactory(configMap);
  }

  @Override
  protected MigLayout createLayout() {
    // Three columns: right-aligned labels, a growing content column and a left-aligned accessory
    // column. wrapAfter(3) ends a row after three cells, and hideMode(3) lets invisible components
    // take no space.
    return new MigLayout(
        new LC().insets("0", "5", "0", "5").wrapAfter(3).hideMode(3),
        new AC().grow(0).align("right").gap("rel").grow(100).align("left").gap("rel").grow(0).align("left"));
  }

  @Override
  protected void buildContent(JPanel panel) {

    for (ConfigurableField field : fields) {
      JComponent buttons = field.getAccessoryComponent();
      panel.add(field.getLabelComponent());
      // Without an accessory the row ends after the content component; with one, the accessory
      // fills the third cell and the layout wraps.
      if (buttons == null) {
        panel.add(field.getContentComponent(), new CC().wrap());
      } else {
        panel.add(field.getContentComponent());
        panel.add(buttons);
      }
    }

    if(certificateField != null) {
      panel.add(ComponentFactory.createLabel2("E-Mail Zertifikat"));
      panel.add(certificateField);
      panel.add(ComponentFactory.createUsageButton("E-Mail Zertifikat",
        "Stellen Sie hier ein X.509-Zertifikat ein, um all Ihre versendeten E-Mails damit zu versehen."));
    }
    
  }
  
  protected void forEachField(Consumer<ConfigurableField> action) {
    fields.forEach(action);
  }

  @Override
  public void initComponents() {
    // The enabled state follows isEditing, and the map is emptied before the fields are reset.
    setFieldsEnabled(isEditing());
    configMap.clear();
    refreshFields();
  }

  protected void setFieldsEnabled(boolean enabled) {

    if(certificateField != null) {
      certificateField.setButtonsEnabled(enabled);
    }
    fields.forEach(f->f.setEnabledState(enabled));
  }

  public void refreshFields() {

    for (ConfigurableField field : fields) {
      field.reset();
    }
  }

  @Override
  public void init() {
  }

  @Override
  public void applyValue(MailSetting config) {
    // Fields are enabled before loading, whatever the editing state.
    setFieldsEnabled(true);
    this.simpleConfig = config;
    setEnabledFlag(false);
    configMap.clear();
    // The map is refilled before refreshFields, so the fields reset against the new values.
    configMap.putAll(config.getConfigMap());
    refreshFields();
    
    if(certificateField != null) {
      certificateField.setCertificate(config.getSignatureCertificate(), config.getSignaturePrivateKey());
    }
    
    setEnabledFlag(true);
  }

  /**
   * Fills the fields from the given settings, see {@link #applyValue(MailSetting)}.
   */
  public void loadFrom(MailSetting config) {
    applyValue(config);
  }

  public void setValues(MailSetting config) {
    applyValue(config);
  }

  public JComponent getEditorComponent() {
    return getPanel();
  }

  @Override
  public String getTitle() {
    return "Konfiguration bearbeiten";
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public JComponent getFocusComponent() {
    return null;
  }

  public void applyTo(MailSetting config) {

    for (ConfigurableField field : fields) {
      field.setSelected(false);
    }
    // Each part below is compared first, and save and valueChanged run only if at least one part
    // differs, so an unchanged setting is not written.
    boolean changed = false;

    // The sender address is compared with the setting's getName9 value using collated equality and
    // stored through setName.
    if(!Messages.equalsCollated(config.getName9(), getSenderAddress())) {
      config.setName(getSenderAddress());
      changed = true;
    }
    if(!Messages.equalsCollated(config.getNote(), getSenderName())) {
      config.setNote(getSenderName());
      changed = true;
    }

    if(!configMap.equals(config.getConfigMap())) {
      config.setConfigMap(configMap);
      changed = true;
    }

    if(certificateField != null) {
      if(!Objects.equals(config.getSignatureCertificate(), certificateField.getCertificate())) {
        config.setSignatureCertificate(certificateField.getCertificate());
        changed = true;
      }
      if(!Objects.equals(config.getSignaturePrivateKey(), certificateField.getPrivateKey())) {
        config.setSignaturePrivateKey(certificateField.getPrivateKey());
        changed = true;
      }
    }
    
    if(changed) {
      config.save();
      valueChanged();
    }
  }

  protected abstract String getSenderAddress();

  protected abstract String getSenderName();
  
  
  public Map<String, String> getExtraSettings() {
    return configMap;
  }
  
  public String saveConfig() {
    for (ConfigurableField field : fields) {
      field.setSelected(false);
    }
    String senderAddress = getSenderAddress();
    // Creates a new setting for the current project from the sender values and the current map,
    // rather than updating simpleConfig.
    MailSetting.create(Application.getProject(), senderAddress, getSenderName(), configMap);

    return senderAddress;
  }
  
  
  public void showValidationErrors() {
    // Requires an earlier applyValue call, because simpleConfig is read here.
    List<String> errors = simpleConfig.getValidationErrors();
    
    if(!errors.isEmpty()) {
      // Errors become HTML list items; for example, ["Host", "Port"] gives
      // "<li>Host</li><li>Port</li>".
      SwingHelpers.showErrorDialog("Unvollständige E-Mail-Einstellungen", 
        "<html><p>Die E-Mail-Konfiguration ist nicht gültig.</p><p>Um Mails versenden zu können, müssen noch folgende Werte korrekt angegeben werden:</p>" +
        "<ul>" + 
              "<li>" + StringUtils.join(errors, "</li><li>") + "</li>" +
        "</ul></html>");
    }
    
  }

}

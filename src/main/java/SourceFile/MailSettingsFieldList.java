/*
 * Builds the ordered list of mail-setting fields: sender address and name, server, port, timeouts,
 * encryption, SMTP login, signature and send delay. A subclass decides how each field is made
 * through createField, which receives the key, label, options, default value, field type and help
 * text. MailSettingsPanel lays the fields out in this list order.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class MailSettingsFieldList {
  
  /**
   * Seconds; used only in the help texts of the two timeout fields.
   */
  private final String defaultTimeout = "20";

  @NotNull
  public List<ConfigurableField> createFields() {

    List<ConfigurableField> result = new ArrayList<>();

    // In Unizensus mode the sender address field gets an HTML help text; otherwise it has none.
    if(Initializer.isUnizensus()) {
      result.add(createField("uz.betreuer.senderaddress", 
        Messages.getString("preferencesdialog.from.email.address"), null, null, FieldType2.TEXT,
        "<html>" + Messages.getString("preferencesdialog.he.from.email.address")));
    } else {
      result.add(createField("uz.betreuer.senderaddress", 
          Messages.getString("preferencesdialog.from.email.address"), null, null, FieldType2.TEXT,
          null));
    }


    // The sender name field follows the same split.
    if(Initializer.isUnizensus()) {
      result.add(createField("uz.betreuer.sendername", 
        Messages.getString("preferencesdialog.from.email.name"), null, null, FieldType2.TEXT,
        "<html>" + Messages.getString("preferencesdialog.he.from.email.name")));
    } else {
      result.add(createField("uz.betreuer.sendername", 
        Messages.getString("preferencesdialog.from.email.name"), null, null, FieldType2.TEXT,
        null));
    }

    result.add(createField("mailserver", Messages.getString("preferencesdialog.mailserver.host"), null, null, FieldType2.TEXT, null));

    // The port defaults to "25" when no value is set.
    result.add(createField("mailserver.port", Messages.getString("preferencesdialog.mailserver.port"), null, "25", FieldType2.NUMBER_NO_SPINNER, "<html>" + Messages.getString("preferencesdialog.he.port")));

    // No default value is passed here. The help text states that 20,000 ms, that is defaultTimeout
    // seconds, applies when the field is empty.
    result.add(createField("mail.smtp.connectiontimeout", "SMTP Connection Timeout", null, null, FieldType2.NUMBER_NO_SPINNER,
        HtmlTags.wrapHtml("SMTP Connection-Timeout in Millisekunden. "
            + "Wenn nichts angegeben wird, dann werden 20.000ms "
            + "(also "+defaultTimeout+" Sek.) als Standardwert verwendet.")));
    
    result.add(createField("mail.smtp.timeout", "SMTP Timeout", null, null, FieldType2.NUMBER_NO_SPINNER,
        HtmlTags.wrapHtml("SMTP Timeout in Millisekunden. "
            + "Wenn nichts angegeben wird, dann werden 20.000ms "
            + "(also "+defaultTimeout+" Sek.) als Standardwert verwendet.")));

    // Options come from TransportSecurity.allOptions(), with the key of TLS_21 as the default.
    result.add(createField("trans_sec", 
      Messages.getString("preferencesdialog.transport.encryption"), TransportSecurity.allOptions(), TransportSecurity.TLS_21.getKey(), FieldType2.COMBOBOX,
      "<html>" + Messages.getString("preferencesdialog.he.transport.encryption")));

    result.add(createField("mail_use_smtp_auth", 
      Messages.getString("preferencesdialog.cb.use.smtp.auth.for.email"), null, null, FieldType2.CHECKBOX, null));

    result.add(createField("mail_user_name",
        Messages.getString("preferencesdialog.mail.smtp.user.name"), null, null, FieldType2.TEXT,
        null));
    

    // The PASSWORD type is used for the SMTP password.
    result.add(createField("mail_smtp_pass",
      Messages.getString("preferencesdialog.mail.smtp.password"), null, null, FieldType2.PASSWORD,
      null));

    result.add(createField("uz.betreuer.signature", 
      Messages.getString("preferencesdialog.email.signature"), null, null, FieldType2.LONG_TEXT,
      "<html>" + Messages.getString("preferencesdialog.he.signature")));

    // A number field with the options "0", "20" and "1" and the default "0"; "20" is also passed
    // into the help message.
    result.add(createField("mail.send.delay", "Verzögerung",
        SelectField.toOptions(new String[] {"0", "20", "1"}),
        "0", FieldType2.NUMBER,
      "<html>" + Messages.getString("preferencesdialog.he.delay", "20")));

    return result;
  }

  protected abstract ConfigurableField createField(String key, String text, Option[] options, String defaultValue, FieldType2 fieldType, String helpText);
}

/*
 * Settings view for password rules, login lockout rules and the texts of the login dialog, backed
 * by SystemSettings, ServerSettings and the user password rules. createContent builds the controls
 * once and caches the panel. refresh then loads the stored values with the refreshing flag set, so
 * the change listeners skip saving during the load; refresh must therefore follow createContent.
 * Any change to a spinner, rule box or the first-login box triggers saveSettings, which writes
 * every control at once. The login-text fields have no listener and are written only by such a
 * save or by reload. A button queues a background search for accounts with an empty password.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PasswordPolicyView extends AbstractView {
    /**
     * Static, so every instance of the view enqueues the same task object.
     */
    private static final ActionTask emptyPasswordTask = new EmptyPasswordCheckTask();
    private ScrollablePanel panel;
    private SpinnerField failedLoginLimit;
    private SpinnerField lockMonths;
    private SpinnerField minLength;
    private SpinnerField forceChangeMonths;
    private SpinnerField generationCount;
    private ListenedCheckBox storeLoginCheckbox;
    private List<RuleEntry> ruleEntries;
    private JTextField loginAccountField;
    private JTextField loginPasswordField;
    private JTextField loginHeadingField;
    private TextArea textArea;
    /**
     * True only while refresh fills the controls; both change listeners check it before saving.
     */
    private boolean refreshing;

    @Override
    public String getFinishError() {
        return "Anmelden";
    }

    @Override
   protected JComponent createContent() {
      // Built only on the first call; later calls return the same panel without resetting its
      // controls.
      if (this.panel == null) {
         // Values that refresh sets are no change: saving then would write the controls not yet filled.
         final ValueChangeListener listener = () -> { if (!this.refreshing) { saveSettings(); } };
         this.failedLoginLimit = GuiFactory.createNumberSpinner(3, 0, 10, listener);
         this.lockMonths = GuiFactory.createNumberSpinner(0, 0, 100, listener);
         this.minLength = GuiFactory.createNumberSpinner(8, 0, 100, listener);
         this.forceChangeMonths = GuiFactory.createNumberSpinner(0, 0, 100, listener);
         // The history spinner's upper bound is taken from the maximum of the
         // PASSWORD_HISTORY_SIZE setting, keeping the control within what that setting accepts.
         this.generationCount = GuiFactory.createNumberSpinner(0, 0,
               SystemSettings.PASSWORD_HISTORY_SIZE.getMaxValue().intValue(), listener);
         this.storeLoginCheckbox = GuiFactory.createCheckBox(SystemSettings.FIRST_LOGIN_PASSWORD_RESET.getLabel());
         // The check box uses its own action listener rather than the shared value listener, with
         // the same refreshing guard.
         this.storeLoginCheckbox.addActionListener(event -> { if (!this.refreshing) { saveSettings(); } });
         final ActionButton btRunPasswordCheck = GuiFactory.createButton("Finden");
         // The click only queues the shared task through ActionRunner; the check itself runs in
         // EmptyPasswordCheckTask.execute.
         btRunPasswordCheck.addActionListener(event -> ActionRunner.enqueueAction(PasswordPolicyView.emptyPasswordTask));
         // hideMode(3) gives hidden components no space, insetsAll("0") removes the outer margin,
         // and the column constraints right-align labels in the first column and left-align
         // controls in the second.
         this.panel = new ScrollablePanel(new LC().hideMode(3).insetsAll("0").wrapAfter(2),
               new AC().align("right").gap().align("left"));
         SwingHelpers.addHeading(this.panel, "Passwortregeln");
         this.panel.add(GuiFactory.createLabel2("Minimalanzahl Zeichen eines Passworts"));
         this.panel.add(this.minLength.getSpinner());
         this.panel.add(GuiFactory.createLabel2("Notwendige Zeichen im Passwort"));
         this.ruleEntries = new ArrayList<>();
         // Every rule box after the first skips the label column, so the boxes stack in the second
         // column under the single label.
         boolean firstEntry = true;

         for (final PasswordRule rule : PasswordRule.values()) {
            final RuleEntry entry = new RuleEntry(rule, listener);
            final CC constraints = new CC();
            if (!firstEntry) {
               constraints.setSkip(1);
            }

            this.panel.add(entry.checkBox, constraints);
            this.ruleEntries.add(entry);
            firstEntry = false;
         }

         this.panel.add(GuiFactory.createLabel2("Das Passwort muss über"));
         // split(2) keeps the spinner and its trailing explanation label together in one cell; the
         // three lockout rows below follow the same pattern.
         this.panel.add(this.generationCount.getSpinner(), new CC().split(2));
         this.panel.add(GuiFactory
               .createLabel2(" Generationen einzigartig sein (der Wert 0 deaktiviert die Funktion)"));
         SwingHelpers.addHeading(this.panel, "Anmelderegeln");
         this.panel.add(GuiFactory.createLabel2("Anzahl fehlgeschlagener Logins bis zur Sperre"));
         this.panel.add(this.failedLoginLimit.getSpinner(), new CC().split(2));
         this.panel.add(GuiFactory.createLabel2("(der Wert 0 deaktiviert die Funktion)"));
         this.panel.add(GuiFactory.createLabel2("Sperre nach Monaten ohne Anmeldung"));
         this.panel.add(this.lockMonths.getSpinner(), new CC().split(2));
         this.panel.add(GuiFactory.createLabel2("(der Wert 0 deaktiviert die Funktion)"));
         this.panel.add(GuiFactory.createLabel2("Passwortänderung nach Monaten erzwingen"));
         this.panel.add(this.forceChangeMonths.getSpinner(), new CC().split(2));
         this.panel.add(GuiFactory.createLabel2("(der Wert 0 deaktiviert die Funktion)"));
         // skip(1) leaves the label column empty, because the check box carries its own text.
         this.panel.add(this.storeLoginCheckbox, new CC().skip(1));
         this.panel.add(GuiFactory.createLabel2("Konten mit leerem Passwort finden"));
         this.panel.add(btRunPasswordCheck);
         SwingHelpers.addHeading(this.panel, "Texte des Anmeldedialogs");
         this.loginHeadingField = GuiFactory.createTextField(40);
         this.panel.add(GuiFactory.createLabel2(ServerSettings.loginHeading.getLabel()));
         this.panel.add(this.loginHeadingField, new CC().growX().split(2));
         this.panel.add(GuiFactory.createHelpButton(ServerSettings.loginHeading.getLabel(), ServerSettings.loginHeading.getHelpText()));
         this.loginAccountField = GuiFactory.createTextField(40);
         this.panel.add(GuiFactory.createLabel2(ServerSettings.loginAccountLabel.getLabel()));
         this.panel.add(this.loginAccountField, new CC().growX().split(2));
         this.panel
               .add(GuiFactory.createHelpButton(ServerSettings.loginAccountLabel.getLabel(), ServerSettings.loginAccountLabel.getHelpText()));
         this.loginPasswordField = GuiFactory.createTextField(40);
         this.panel.add(GuiFactory.createLabel2(ServerSettings.loginPasswordLabel.getLabel()));
         this.panel.add(this.loginPasswordField, new CC().growX().split(2));
         this.panel.add(
               GuiFactory.createHelpButton(ServerSettings.loginPasswordLabel.getLabel(), ServerSettings.loginPasswordLabel.getHelpText()));
         this.panel.add(GuiFactory.createLabel2(ServerSettings.loginNote.getLabel()), new CC().gapTop("unrel"));
         // Created without a change listener, like the three text fields above, so editing the
         // note does not trigger a save by itself.
         this.textArea = GuiFactory.createTextArea((ValueChangeListener) null);
         final JScrollPane scrollPaneText = GuiFactory.createScrollPane((Component) this.textArea);
         this.panel.add(scrollPaneText, new CC().split(2));
         this.panel.add(GuiFactory.createHelpButton(ServerSettings.loginNote.getLabel(), ServerSettings.loginNote.getHelpText()));
      }

      return this.panel;
   }

   /**
    * Writes all controls in one pass. The rules are rebuilt from the selected boxes in
    * PasswordRule declaration order, so with no boxes ticked an empty rule list is stored.
    */
   private void saveSettings() {
      final Evaluation evaluation = Evaluation.getCurrent();
      SystemSettings.MAX_FAILED_LOGINS.setIntValue(evaluation, this.failedLoginLimit.getInt());
      SystemSettings.MAX_INACTIVE_MONTHS.setIntValue(evaluation, this.lockMonths.getInt());
      SystemSettings.CHANGE_PASSWORD_MONTHS.setIntValue(evaluation, this.forceChangeMonths.getInt());
      SystemSettings.MIN_PASSWORD_LENGTH.setIntValue(evaluation, this.minLength.getInt());
      SystemSettings.FIRST_LOGIN_PASSWORD_RESET.setBoolean(evaluation, this.storeLoginCheckbox.isSelected());
      final List<PasswordRule> rules = new ArrayList<>();

      for (final RuleEntry ruleEntry : this.ruleEntries) {
         if (ruleEntry.checkBox.isSelected()) {
            rules.add(ruleEntry.rule);
         }
      }

      User.setPasswordRules(rules);
      SystemSettings.PASSWORD_HISTORY_SIZE.setIntValue(evaluation, this.generationCount.getInt());
      ServerSettings.loginHeading.setStringValue(evaluation, this.loginHeadingField.getText());
      ServerSettings.loginAccountLabel.setStringValue(evaluation, this.loginAccountField.getText());
      ServerSettings.loginPasswordLabel.setStringValue(evaluation, this.loginPasswordField.getText());
      ServerSettings.loginNote.setStringValue(evaluation, this.textArea.getText());
   }

   @Override
   public void refresh() {
      final Evaluation evaluation = Evaluation.getCurrent();
      // Raised before the first setValue, so the spinner and check box listeners see that a
      // refresh is in progress.
      this.refreshing = true;
      this.failedLoginLimit.setValue(SystemSettings.MAX_FAILED_LOGINS.getIntValue(evaluation));
      this.lockMonths.setValue(SystemSettings.MAX_INACTIVE_MONTHS.getIntValue(evaluation));
      this.forceChangeMonths.setValue(SystemSettings.CHANGE_PASSWORD_MONTHS.getIntValue(evaluation));
      this.storeLoginCheckbox.setSelected(SystemSettings.FIRST_LOGIN_PASSWORD_RESET.getBoolean(evaluation));
      // The inactive-months lock and the first-login box depend on the last-login-time feature.
      // Without it both are disabled and show a tooltip naming the feature, and their loaded
      // values stay in place.
      if (Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)) {
         this.lockMonths.getSpinner().setEnabled(true);
         this.lockMonths.setToolTipText((String) null);
         this.storeLoginCheckbox.setEnabled(true);
         this.storeLoginCheckbox.setToolTipText((String) null);
      } else {
         final String tooltipText = "Diese Funktion kann nur genutzt werden, wenn das Feature \"%s\" aktiv ist."
               .formatted(Feature.STORE_LAST_LOGIN_TIME.getTitle());
         this.lockMonths.getSpinner().setEnabled(false);
         this.lockMonths.setToolTipText(tooltipText);
         this.storeLoginCheckbox.setEnabled(false);
         this.storeLoginCheckbox.setToolTipText(tooltipText);
      }

      this.minLength.setValue(SystemSettings.MIN_PASSWORD_LENGTH.getIntValue(evaluation));
      final List<PasswordRule> rules = User.getPasswordRules();

      for (final RuleEntry ruleEntry : this.ruleEntries) {
         // A rule is ticked exactly when the stored list contains it; rules missing from the list
         // are cleared.
         ruleEntry.checkBox.setSelected(rules.contains(ruleEntry.rule));
      }

      this.generationCount.setValue(SystemSettings.PASSWORD_HISTORY_SIZE.getIntValue(evaluation));
      this.loginHeadingField.setText(ServerSettings.loginHeading.getStringValue(evaluation));
      this.loginAccountField.setText(ServerSettings.loginAccountLabel.getStringValue(evaluation));
      this.loginPasswordField.setText(ServerSettings.loginPasswordLabel.getStringValue(evaluation));
      this.textArea.setText(ServerSettings.loginNote.getStringValue(evaluation));
      // Cleared only after the last control is loaded, so no save sees a mix of old and new
      // values.
      this.refreshing = false;
   }

    @Override
    public void reload() {
        // Reload writes the current control values instead of reading the stored ones, and it is
        // the one path that saves the login texts on their own.
        saveSettings();
    }

   @Override
   protected String isShowErrorDialog() {
      return "Passwort- und Loginregeln";
   }

    @Override
    public String getIconName() {
        return "login";
    }

    @Override
    public String getTitleKey() {
        return "Passwörter";
    }

   @Override
   public String getAction() {
      return "Passwort- und Loginregeln";
   }
}

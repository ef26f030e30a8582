/*
 * Edits a per-language page: a page title, HTML content and an optional external link. The user
 * chooses between the coordination default, own text and an external page, or uses a single
 * checkbox when hasInheritOption is false. createContent wires the widgets. refresh shows the
 * first available language via applyLanguage, which reads the abstract getters and sets enabled,
 * visible and tooltip state. focusField and markValid push edits into the abstract setters for the
 * language from getFormatErrorTitle. The static getUrlErrorTitle supplies the HTML formatting
 * hint, which ImprintPage also uses.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public abstract class MandatoryStatementPage extends TextFieldValidator {

    private TextField2 titleField;
    private TextArea contentField;

    private RadioOption coordinationRadio;
    protected RadioOption secondRadio;
    protected RadioOption thirdRadio;
    private ListenedCheckBox singleCheckbox;
    private TextField2 urlField;
    private Button openInBrowserButton;
    /**
     * Package-private so MandatoryStatementBrowserAction can read the URL. It is null unless
     * isUrlEnabled returned true when the content was built.
     */
    TextField2 urlFieldAlt;
    private JLabel languageLabel;
    private LanguageComboBox languageCombo;

    protected ListenedCheckBox sameForAllLanguagesCheckbox;

    private ActionButton languagesButton;
    /**
     * Listeners do nothing while this is false, as refresh keeps it during loading.
     */
    protected boolean suppressEvents;
    private JLabel externalLinkLabel;

    @Override
    protected JComponent createContent() {
        // Attached to the text fields, the URL field and the options. Any edit commits the whole
        // page through focusField, unless refresh is loading values.
        ValueChangeListener changeListener =
              () -> {
                  if (!suppressEvents) {
                      return;
                  }
                  focusField();
              };

        titleField = createFormattedTextField("title", 100);
        titleField.setListener(changeListener);
        contentField = createFormattedTextArea("content", 5, 40);
        contentField.setListener(changeListener);
        // The tooltip is applied only when it is non-empty. The base getDefaultTooltip returns
        // null.
        final String tooltip = getDefaultTooltip();
        if (!Stuff.isEmpty(tooltip)) {
            contentField.setToolTipText(tooltip);
            titleField.setToolTipText(tooltip);
        }
        if (isUrlEnabled()) {
            // Not editable. applyLanguage shows getUrlText for the combo's language in it.
            urlFieldAlt = ComponentFactory.createSizedField2(100);
            urlFieldAlt.setEditable(false);
        }
        languageCombo = new LanguageComboBox();
        languageLabel = ComponentFactory.createLabel("Sprache", UiConstants.BODY_BOLD_FONT);
        sameForAllLanguagesCheckbox = ComponentFactory.createOptionBox("F\u00fcr alle Sprachen identisch");

        // On a language or same-for-all change, this stores the flag and reloads the fields for
        // the effective language. update false leaves the option selection untouched.
        ActionListener listener = ev -> {
            if (!suppressEvents) {
                return;
            }
            setSameForAll(sameForAllLanguagesCheckbox.isSelected());
            applyLanguage(getFormatErrorTitle(), false);
        };
        // These two controls react only with the QUESTIONNAIRE_I18N feature. Without it,
        // getLanguages returns just the default language.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languageCombo.addActionListener(listener);
            sameForAllLanguagesCheckbox.addActionListener(listener);
        }
        if (isUrlEnabled()) {
            openInBrowserButton = new MandatoryStatementBrowserAction(this, IconLoader.loadIconSized("tb_open_in_browser", SwingHelpers.SMALL_ICON_SIZE));
        }
        if (hasInheritOption()) {
            // Item events are passed to the shared listener, which ignores its argument. A switch
            // between radios fires for both the old and the new button, so the listener runs
            // twice.
            ItemListener lh = ev -> listener.actionPerformed(null);

            coordinationRadio = ComponentFactory.createOptionField(getCoordinationText(), changeListener, true);
            secondRadio = ComponentFactory.createOptionField(getFirstRadioText(), changeListener, false);
            thirdRadio = ComponentFactory.createOptionField(getThirdRadioText(), changeListener, false);

            coordinationRadio.addItemListener(lh);
            secondRadio.addItemListener(lh);
            thirdRadio.addItemListener(lh);
            // Makes the three options mutually exclusive.
            ComponentFactory.createButtonGroup(new AbstractButton[]{coordinationRadio, secondRadio, thirdRadio});
        } else {
            // Checkbox mode: secondRadio, coordinationRadio and thirdRadio stay null, and every
            // later branch tests secondRadio or singleCheckbox for null to pick the mode.
            singleCheckbox = ComponentFactory.createOptionBox(getThirdRadioText(), changeListener);
            singleCheckbox.addActionListener(listener);
        }
        externalLinkLabel = ComponentFactory.createLabel("Externer Link", UiConstants.BODY_BOLD_FONT);
        urlField = ComponentFactory.createSizedField(50, changeListener);

        // One component per row unless split; hidden components take no space.
        MigPanel panel = new MigPanel(new LC().wrapAfter(1).hideMode(3));
        if (secondRadio != null) {
            panel.add(coordinationRadio);
            panel.add(secondRadio);
            // When hidden, the third option keeps its cell at zero size with no gaps.
            panel.add(thirdRadio, new CC().hideMode(2));
        }
        // Cells on the language row: label, combo, checkbox, and the languages button when the
        // feature is on.
        int span = 3;
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            span = 4;
        }
        // The size group gives the language, external link and page title labels one common width,
        // so their fields line up.
        panel.add(languageLabel, new CC().split(span).sizeGroupX("label"));
        panel.add(languageCombo);
        panel.add(sameForAllLanguagesCheckbox);
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            // Fetched once and captured by the dialog and button lambdas.
            final Evaluation evaluation = getHtmlErrorMessage();
            final LanguageSelectionDialog dialog = new LanguageSelectionDialog();
            // After the dialog is submitted, the chosen languages are stored and the evaluation is
            // reloaded. refresh then rebuilds the combo and resets the fields to the first
            // language.
            dialog.setSubmitListener(() -> {
                evaluation.setSelectedLanguages(dialog.getSelectedLanguages());
                evaluation.reloadAll();
                refresh();
            });
            languagesButton = ComponentFactory.createButton(Messages.getString("webmessages.bt.area.available.langs", new Object[0]));
            languagesButton.addActionListener(e -> {
                // The dialog is preset from the current available languages on every opening.
                dialog.setSelectedLanguages(evaluation.getAvailableLanguages());
                ActionRunner.execute(dialog);
            });
            panel.add(languagesButton, new CC().flowX().pushX());
        }
        // In checkbox mode the external choice gets its own row below the language row.
        if (secondRadio == null) {
            panel.add(singleCheckbox);
        }

        // Begin a row for the link stuff
        panel.add(externalLinkLabel, new CC().split(2).sizeGroupX("label"));
        panel.add(urlField);

        // Split into label, title field and a hint button about using the title as a variable in
        // portal texts.
        panel.add(ComponentFactory.createLabel("Seitentitel", UiConstants.BODY_BOLD_FONT), new CC().split(3).sizeGroupX("label"));
        panel.add(titleField, new CC().growX().pushX());
        panel.add(ComponentFactory.createButton("Hinweis zum Seitentitel",
              "Dieser Text kann als Variable $$seitentitel$$ in den Portaltexten \"Titel Browserfenster/Reiter\" und \"Titel im Kopfbereich\" benutzt werden."));

        panel.add(ComponentFactory.createLabel("Inhalt", UiConstants.BODY_BOLD_FONT), new CC().split(2));
        // The second argument is the HTML hint from getUrlErrorTitle.
        panel.add(ComponentFactory.createButton(Messages.getString("generic.formatoptions", new Object[0]), getUrlErrorTitle()));

        // The content area takes all space left in both directions.
        panel.add(ComponentFactory.createScrollPane((Component) contentField), new CC().grow().push());
        if (urlFieldAlt != null) {
            // The read-only URL and its browser button sit on one row with equal height through
            // the size group.
            panel.add(urlFieldAlt, new CC().growX().pushX().split(2).sizeGroupY("url"));
            panel.add(openInBrowserButton, new CC().sizeGroupY("url"));
        }
        return panel;
    }

    /**
     * The <html> wrapper makes Swing render the text as HTML. The hint starts with
     * HelpPages.getLinkSyntaxHint(true), then notes that HTML input is allowed and checked, and
     * that <, > and & need HTML entities.
     */
    public static String getUrlErrorTitle() {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append(HelpPages.getLinkSyntaxHint(true));
        sb.append("<strong>Hinweis zur Formatierung</strong>");
        sb.append("<br>HTML ist als Eingabe erlaubt und wird gepr\u00fcft.");
        sb.append("<br>");
        sb.append("Das f\u00fchrt zu Besonderheiten bei den Zeichen \"&lt;\", \"&gt;\" sowie \"&amp;\".");
        sb.append("<br>");
        sb.append("Verwenden Sie zur Darstellung dieser Zeichen die zugeh\u00f6rigen HTML-Entit\u00e4ten.");
        sb.append("</html>");

        return sb.toString();
    }

    abstract Evaluation getHtmlErrorMessage();

    /**
     * Same-for-all checked selects Language.CANONICAL_LANGUAGE, so one shared text is edited.
     * Otherwise the language picked in the combo is used.
     */
    protected Language getFormatErrorTitle() {
        if (sameForAllLanguagesCheckbox.isSelected()) {
            return Language.CANONICAL_LANGUAGE;
        }
        return languageCombo.getSelectedLanguage();
    }

    @Override
    public final String getFinishError() {
        return getPageName();
    }

    @Override
    public final String getTitleKey() {
        return Messages.getString("generic.change", new Object[0]);
    }

    @Override
    public final String getAction() {
        // A page named "Impressum" yields "Impressum einstellen".
        return getPageName() + " einstellen";
    }

    @Override
    protected String isShowErrorDialog() {
        return getPageName();
    }

    /**
     * The pages are tabs of the mandatory statements section and share its icon, see
     * {@link LegalNoticeSection#getIconName()}.
     */
    @Override
    public String getIconName() {
        return "mandatory_statement";
    }

    @Override
    public final void refresh() {
        // Muted so the values loaded below do not trigger write-backs.
        suppressEvents = false;

        // Must hold at least one language, because get(0) throws on an empty list. The first is
        // the one shown.
        List<Language> languages = getLanguages();
        final Language defaultLang = languages.get(0);
        languageCombo.setLanguages(languages, null);
        languageCombo.setSelectedItem(defaultLang);
        // update true also restores the option selection and the same-for-all checkbox from
        // storage.
        applyLanguage(defaultLang, true);

        suppressEvents = true;
    }

    @Override
    public final void reload() {
        focusField();
    }

    protected void focusField() {
        // markValid stores each field only when own text is the chosen source.
        markValid(titleField);
        markValid(contentField);
        setSameForAll(sameForAllLanguagesCheckbox.isSelected());

        // With no radios this is always false. With radios it is true unless the coordination
        // option is selected.
        setExternalEnabled(secondRadio != null && (secondRadio.isSelected() || hasCoordinationSelected()));
        // The link is stored trimmed and normalized for the current language only when the
        // external choice is on. Otherwise clearUrl removes it.
        if (hasCoordinationSelected()) {
            setUrlValue(getFormatErrorTitle(), Stuff.normalize(urlField.getText().trim()));
        } else {
            clearUrl();
        }
    }

    /**
     * Checks the external choice: the third radio in radio mode, the single checkbox otherwise. &&
     * binds tighter than ||, so each null test guards its own control.
     */
    private boolean hasCoordinationSelected() {
        return thirdRadio != null && thirdRadio.isSelected() || singleCheckbox != null && singleCheckbox.isSelected();
    }

    public final String getKey() {
        return "mandatory_statement";
    }

    @Override
    public final void markValid(TextInput textInput) {
        // Own-text mode only. It skips when the external choice is on, or when radios exist and
        // the second one is off. In checkbox mode with the box unchecked, it writes.
        if (hasCoordinationSelected() || secondRadio != null && !secondRadio.isSelected()) {
            return;
        }
        final Language language = getFormatErrorTitle();
        // Only the title and content fields are stored; other inputs are ignored.
        if (titleField.equals(textInput)) {
            setTitleValue(language, titleField.getText());
        } else if (contentField.equals(textInput)) {
            setContentValue(language, contentField.getText());
        }
    }

    protected void applyLanguage(Language language, boolean update) {
        final String urlValue = getUrlValue(language);
        boolean showLink = isCoordinated();
        // Example outside Unizensus: isCoordinated true with link "x" makes external true, while
        // isCoordinated false ignores the link. In Unizensus any non-empty link makes it true.
        boolean external = Initializer.isUnizensus() ? !Stuff.isEmpty(urlValue) : showLink && !Stuff.isEmpty(urlValue);
        titleField.setText(getTitleValue(language));
        contentField.setText(getContentValue(language));
        urlField.setText(urlValue);
        if (update) {
            if (secondRadio != null) {
                // These assignments select exactly one option. external selects the third.
                // Otherwise showLink true selects the second, and false selects the coordination
                // option.
                secondRadio.setSelected(showLink && !external);
                coordinationRadio.setSelected(!showLink && !external);
                thirdRadio.setSelected(external);
            } else {
                singleCheckbox.setSelected(external);
            }
            sameForAllLanguagesCheckbox.setSelected(isSameForAll());
        }
        // A non-null getTooltip result disables the controls below and is shown as their tooltip.
        // A null result enables them and clears the tooltip.
        boolean enabled = getTooltip(language) == null;
        // Own fields are editable only without the external choice and, in radio mode, only with
        // the second option selected.
        boolean ownEnabled = !hasCoordinationSelected() && (secondRadio == null || secondRadio.isSelected());
        // isEditable lets a subclass keep title and content read-only. The base returns true.
        titleField.setEnabled(enabled && ownEnabled && isEditable());
        contentField.setEnabled(enabled && ownEnabled && isEditable());
        // The link field is editable only while the external choice is set.
        urlField.setEnabled(enabled && hasCoordinationSelected());
        // Disabled while the coordination option is selected.
        sameForAllLanguagesCheckbox.setEnabled(enabled && (coordinationRadio == null || !coordinationRadio.isSelected()));
        // Fixed while same-for-all is checked, because edits then target the canonical language.
        languageCombo.setEnabled(!sameForAllLanguagesCheckbox.isSelected());
        // The external controls are shown when showExternalLink returns true or the language has a
        // stored link.
        boolean visible = showExternalLink() || !Stuff.isBlank(urlValue, true);
        if (thirdRadio != null) {
            thirdRadio.setVisible(visible);
        } else if (singleCheckbox != null) {
            singleCheckbox.setVisible(visible);
        }
        urlField.setVisible(visible);
        externalLinkLabel.setVisible(visible);
        String tooltip = getTooltip(language);
        if (secondRadio != null) {
            secondRadio.setEnabled(enabled);
            coordinationRadio.setEnabled(enabled);
            thirdRadio.setEnabled(enabled);
            coordinationRadio.setToolTipText(tooltip);
            secondRadio.setToolTipText(tooltip);
            thirdRadio.setToolTipText(tooltip);
        } else {
            singleCheckbox.setEnabled(enabled);
            singleCheckbox.setToolTipText(tooltip);
        }
        if (urlFieldAlt != null) {
            // Uses the combo's language rather than the parameter. They differ when same-for-all
            // routes the fields to the canonical language.
            final String url = getUrlText(languageCombo.getSelectedLanguage());
            urlFieldAlt.setText(url);
            // Enabled only when there is a URL to open.
            openInBrowserButton.setEnabled(!Stuff.isEmpty(url));
        }
    }

    /**
     * Hook for applyLanguage. false keeps title and content disabled.
     */
    protected boolean isEditable() {
        return true;
    }

    protected abstract String getPageName();

    abstract boolean hasInheritOption();

    /**
     * With QuestorPro, an available application in the default project gives an empty label,
     * another project the global-coordination text, and no application the partial-area text.
     * Without QuestorPro the generic text is returned.
     */
    @NotNull
    final String getCoordinationText() {
        if (Initializer.isQuestorPro()) {
            if (Application.isAvailable()) {
                if (Application.isDefaultProject()) {
                    return "";
                }
                return "Vorgabe der Globalkoordination verwenden";
            }
            return "Vorgabe der Teilbereichskoordination verwenden";
        }
        return "Koordinationsvorgabe verwenden";
    }

    @NotNull
    abstract String getFirstRadioText();

    @NotNull
    abstract String getThirdRadioText();

    /**
     * Without the feature, only the default language is offered. Otherwise the evaluation's
     * available languages are used, and refresh selects the first.
     */
    List<Language> getLanguages() {
        if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            return List.of(Language.getDefaultLanguage());
        }
        return getHtmlErrorMessage().getAvailableLanguages();
    }

    abstract String getUrlText(final Language currentLanguage);

    abstract boolean isUrlEnabled();

    abstract boolean showExternalLink();

    /**
     * Fehler zur Sprache, falls diese nicht bearbeitet werden kann.
     */
    abstract String getTooltip(Language language);

    /**
     * Liest den Titel zur gewünschten Sprache.
     */
    abstract String getTitleValue(Language language);

    /**
     * Liest den HTML-Text zur gewünschten Sprache.
     */
    abstract String getContentValue(Language language);

    /**
     * Liest den externen Link zur gewünschten Sprache.
     */
    abstract String getUrlValue(Language language);

    abstract boolean isCoordinated();

    /**
     * Kennzeichnet die Inhalte als gleich für alle Sprachen.
     */
    abstract boolean isSameForAll();

    /**
     * Schreibt den Titel zur Sprache.
     */
    abstract void setTitleValue(Language language, String text);

    /**
     * Schreibt den HTML-Text zur Sprache.
     */
    abstract void setContentValue(Language language, String text);

    /**
     * Schreibt den externen Link zur Sprache.
     */
    abstract void setUrlValue(Language language, String text);

    abstract void clearUrl();

    abstract void setExternalEnabled(boolean enabled);

    /**
     * Legt die Gleichförmigkeit für alle Sprachen fest.
     */
    abstract void setSameForAll(boolean yes);

    /**
     * null leaves the title and content fields without a tooltip.
     */
    protected String getDefaultTooltip() {
        return null;
    }
}

/*
 * Edits a per-language imprint page: a title, HTML content and an optional external link, plus a
 * choice between the coordination default, own text and an external page, or a single checkbox
 * when there is no inherit option. createContent builds the widgets and listeners. refresh loads
 * the first available language through applyLanguage, which fills the fields from the abstract
 * getters and decides what is enabled and visible. Edits flow back through getFormatErrorTitle and
 * markValid into the abstract save methods, using the language from getHtmlErrorMessage. Listeners
 * act only while suppressEvents is true; refresh clears it while loading.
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

public abstract class ImprintPage extends TextFieldValidator {

    private TextField2 titleField;
    private TextArea contentField;

    private RadioOption coordinationRadio;
    protected RadioOption secondRadio;
    protected RadioOption thirdRadio;
    private ListenedCheckBox singleCheckbox;
    private TextField2 urlField;
    private Button openInBrowserButton;
    /**
     * Package-private so ImprintBrowserAction can read the URL it opens. It stays null unless
     * hasLinkField returned true when the content was built.
     */
    TextField2 urlFieldAlt;
    private JLabel languageLabel;
    private LanguageComboBox languageCombo;

    protected ListenedCheckBox sameForAllLanguagesCheckbox;

    private ActionButton languagesButton;
    /**
     * Listeners act only while this is true. refresh sets it false while it loads values, then
     * sets it true again.
     */
    protected boolean suppressEvents;
    private JLabel externalLinkLabel;

    @Override
    protected JComponent createContent() {
        // This listener is given to the title, content and URL fields and to the option controls.
        // Each edit commits all fields through getFormatErrorTitle, except during refresh.
        ValueChangeListener changeObserver =
              () -> {
                  if (!suppressEvents) {
                      return;
                  }
                  getFormatErrorTitle();
              };

        titleField = createFormattedTextField("title", 100);
        titleField.setListener(changeObserver);
        contentField = createFormattedTextArea("content", 5, 40);
        contentField.setListener(changeObserver);
        // The tooltip is set only when it is non-empty. The base getDefaultTooltip returns null,
        // so by default neither field gets one.
        final String tooltip = getDefaultTooltip();
        if (!Stuff.isEmpty(tooltip)) {
            contentField.setToolTipText(tooltip);
            titleField.setToolTipText(tooltip);
        }
        if (hasLinkField()) {
            // Read-only. applyLanguage fills it with getUrl for the combo's language.
            urlFieldAlt = ComponentFactory.createSizedField2(100);
            urlFieldAlt.setEditable(false);
        }
        languageCombo = new LanguageComboBox();
        languageLabel = ComponentFactory.createLabel("Sprache", UiConstants.BODY_BOLD_FONT);
        sameForAllLanguagesCheckbox = ComponentFactory.createOptionBox("F\u00fcr alle Sprachen identisch");

        // Runs when the language or the same-for-all choice changes. It stores the checkbox state,
        // then reloads the fields for the language now in effect with update false, so the option
        // selection stays as the user set it.
        ActionListener listener = ev -> {
            if (!suppressEvents) {
                return;
            }
            setSameForAll(sameForAllLanguagesCheckbox.isSelected());
            applyLanguage(getHtmlErrorMessage(), false);
        };
        // Without the QUESTIONNAIRE_I18N feature, the combo and the checkbox get no listener, and
        // getLanguages offers only the default language.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languageCombo.addActionListener(listener);
            sameForAllLanguagesCheckbox.addActionListener(listener);
        }
        if (hasLinkField()) {
            openInBrowserButton = new ImprintBrowserAction(this, IconLoader.loadIconSized("tb_open_in_browser", UiConstants.SMALL_ICON_SIZE));
        }

        if (hasInheritOption()) {
            // Adapts item events to the shared listener, which ignores its event, hence the null.
            // Swing fires an item event for both the deselected and the newly selected button, so
            // one switch runs the listener twice.
            ItemListener lh = ev -> listener.actionPerformed(null);

            coordinationRadio = ComponentFactory.createOptionField(getCoordinationText(), changeObserver, true);
            secondRadio = ComponentFactory.createOptionField(getFirstRadioText(), changeObserver, false);
            thirdRadio = ComponentFactory.createOptionField("Impressum auf externer Seite", changeObserver, false);

            coordinationRadio.addItemListener(lh);
            secondRadio.addItemListener(lh);
            thirdRadio.addItemListener(lh);
            // The group keeps at most one of the three options selected.
            ComponentFactory.createButtonGroup(new AbstractButton[]{coordinationRadio, secondRadio, thirdRadio});
        } else {
            // Without an inherit option, one checkbox stands for the external-page choice.
            // secondRadio then stays null, and the rest of the class uses that null to tell the
            // two modes apart.
            singleCheckbox = ComponentFactory.createOptionBox("Impressum auf externer Seite", changeObserver);
            singleCheckbox.addActionListener(listener);
        }
        externalLinkLabel = ComponentFactory.createLabel("Externer Link", UiConstants.BODY_BOLD_FONT);
        urlField = ComponentFactory.createSizedField(50, changeObserver);

        // wrapAfter(1) puts each component on its own row unless a split joins several. hideMode 3
        // takes hidden components out of the layout.
        MigPanel panel = new MigPanel(new LC().wrapAfter(1).hideMode(3));
        if (secondRadio != null) {
            panel.add(coordinationRadio);
            panel.add(secondRadio);
            // hideMode 2 lets the hidden third option keep its cell at zero size, with its gaps
            // set to zero.
            panel.add(thirdRadio, new CC().hideMode(2));
        }
        // The language row is split into label, combo and checkbox, plus the languages button when
        // the feature is on, giving 3 or 4 cells.
        int span = 3;
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            span = 4;
        }
        panel.add(languageLabel, new CC().split(span));
        panel.add(languageCombo);
        panel.add(sameForAllLanguagesCheckbox);
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            // Fetched once here and captured by both lambdas below.
            final Evaluation evaluation = getUrlErrorTitle();
            final LanguageSelectionDialog dialog = new LanguageSelectionDialog();
            // On submit, the chosen languages are stored and the evaluation is reloaded. refresh
            // then refills the combo and shows the first language.
            dialog.setSubmitListener(() -> {
                evaluation.setSelectedLanguages(dialog.getSelectedLanguages());
                evaluation.reloadAll();
                refresh();
            });
            languagesButton = ComponentFactory.createButton(Messages.getString("webmessages.bt.area.available.langs", new Object[0]));
            languagesButton.addActionListener(e -> {
                // Each opening presets the dialog with the languages currently available.
                dialog.setSelectedLanguages(evaluation.getAvailableLanguages());
                ActionRunner.execute(dialog);
            });
            panel.add(languagesButton, new CC().flowX().pushX());
        }
        if (secondRadio == null) {
            panel.add(singleCheckbox);
        }

        // Begin a row for the link stuff
        panel.add(externalLinkLabel, new CC().split(2));
        panel.add(urlField, new CC().growX().pushX());

        panel.add(ComponentFactory.createLabel("Überschrift", UiConstants.BODY_BOLD_FONT), new CC().split(2));
        panel.add(titleField, new CC().growX().pushX());
        panel.add(ComponentFactory.createLabel("Inhalt", UiConstants.BODY_BOLD_FONT), new CC().split(2));
        // The second argument is the HTML formatting hint built by
        // MandatoryStatementPage.getUrlErrorTitle.
        panel.add(ComponentFactory.createButton(Messages.getString("generic.formatoptions", new Object[0]), MandatoryStatementPage.getUrlErrorTitle()));

        // The content area grows and pushes in both directions, taking the space that is left.
        panel.add(ComponentFactory.createScrollPane((Component) contentField), new CC().grow().push());
        if (urlFieldAlt != null) {
            // The field and the browser button share one row, and the size group gives them the
            // same height.
            panel.add(urlFieldAlt, new CC().growX().pushX().split(2).sizeGroupY("url"));
            panel.add(openInBrowserButton, new CC().sizeGroupY("url"));
        }
        return panel;
    }

    abstract Evaluation getUrlErrorTitle();

    /**
     * With same-for-all checked, reads and writes go to Language.CANONICAL_LANGUAGE, one text
     * shared by all languages. Otherwise they go to the combo's language.
     */
    protected Language getHtmlErrorMessage() {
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
    public String getAction() {
        // For a page name "Impressum" this gives "Impressum einstellen".
        return getPageName() + " einstellen";
    }

    @Override
    protected String isShowErrorDialog() {
        return getPageName();
    }

    /**
     * The icon of the legal notice pages, as {@link MandatoryStatementPage#getIconName()}.
     */
    @Override
    public String getIconName() {
        return "mandatory_statement";
    }

    @Override
    public final void refresh() {
        // Muted so that the values set below are not written back through the listeners.
        suppressEvents = false;

        // The list must not be empty, because get(0) throws otherwise. Its first entry is selected
        // and shown.
        List<Language> languages = getLanguages();
        final Language defaultLang = languages.get(0);
        languageCombo.setLanguages(languages, null);
        languageCombo.setSelectedItem(defaultLang);
        // With update true, the options and the same-for-all checkbox are also set from the stored
        // values.
        applyLanguage(defaultLang, true);

        suppressEvents = true;
    }

    @Override
    public final void reload() {
        getFormatErrorTitle();
    }

    protected void getFormatErrorTitle() {
        markValid(titleField);
        markValid(contentField);
        setSameForAll(sameForAllLanguagesCheckbox.isSelected());

        // Always false in checkbox mode, where secondRadio is null. With radios it is true for own
        // text or the external option, and false for the coordination option.
        setExternalEnabled(secondRadio != null && (secondRadio.isSelected() || hasCoordinationSelected()));
        // The trimmed, normalized link is saved for the current language only when the external
        // choice is selected. Otherwise clearLink drops it.
        if (hasCoordinationSelected()) {
            saveLink(getHtmlErrorMessage(), Stuff.normalize(urlField.getText().trim()));
        } else {
            clearLink();
        }
    }

    /**
     * True when the external-page choice is selected: the third radio, or the checkbox in checkbox
     * mode. Because && binds before ||, each null test guards only its own control.
     */
    private boolean hasCoordinationSelected() {
        return thirdRadio != null && thirdRadio.isSelected() || singleCheckbox != null && singleCheckbox.isSelected();
    }

    public String getKey() {
        return "mandatory_statement";
    }

    @Override
    public final void markValid(TextInput textInput) {
        // Writes only in own-text mode. It does nothing when the external choice is set, or when
        // radios exist and the second one is not selected. In checkbox mode with the box off, the
        // text is stored.
        if (hasCoordinationSelected() || secondRadio != null && !secondRadio.isSelected()) {
            return;
        }
        final Language language = getHtmlErrorMessage();
        // Inputs other than these two fields are ignored.
        if (titleField.equals(textInput)) {
            saveTitle(language, titleField.getText());
        } else if (contentField.equals(textInput)) {
            saveContent(language, contentField.getText());
        }
    }

    protected void applyLanguage(Language language, boolean update) {
        final String urlValue = getLink(language);
        boolean showLink = isUsingDefault();
        // Outside Unizensus a link counts only together with isUsingDefault: showLink true with a
        // non-empty link gives true, and showLink false gives false whatever the link is. In
        // Unizensus any non-empty link counts.
        boolean external = Initializer.isUnizensus() ? !Stuff.isEmpty(urlValue) : showLink && !Stuff.isEmpty(urlValue);
        titleField.setText(getTitle(language));
        contentField.setText(getContent(language));
        urlField.setText(urlValue);
        if (update) {
            if (secondRadio != null) {
                // Exactly one option ends up selected. If external is true, the third is selected.
                // Otherwise, showLink true selects the second and showLink false selects the
                // coordination option.
                secondRadio.setSelected(showLink && !external);
                coordinationRadio.setSelected(!showLink && !external);
                thirdRadio.setSelected(external);
            } else {
                singleCheckbox.setSelected(external);
            }
            sameForAllLanguagesCheckbox.setSelected(isSameForAll());
        }
        // A non-null reason from getDisabledReason disables the controls below and becomes their
        // tooltip. A null reason enables them and clears the tooltip.
        boolean enabled = getDisabledReason(language) == null;
        // Own text is editable only when the external choice is not set and, with radios, only
        // when the second option is selected.
        boolean ownEnabled = !hasCoordinationSelected() && (secondRadio == null || secondRadio.isSelected());
        // focusField lets a subclass keep title and content read-only. The base returns true.
        titleField.setEnabled(enabled && ownEnabled && focusField());
        contentField.setEnabled(enabled && ownEnabled && focusField());
        // The link is editable only while the external choice is selected.
        urlField.setEnabled(enabled && hasCoordinationSelected());
        // Disabled while the coordination option is selected.
        sameForAllLanguagesCheckbox.setEnabled(enabled && (coordinationRadio == null || !coordinationRadio.isSelected()));
        // Locked while same-for-all is checked, because edits then go to the canonical language.
        languageCombo.setEnabled(!sameForAllLanguagesCheckbox.isSelected());
        // The external controls show when isAlwaysVisible returns true or a link is stored for
        // this language.
        boolean visible = isAlwaysVisible() || !Stuff.isBlank(urlValue, true);
        if (thirdRadio != null) {
            thirdRadio.setVisible(visible);
        } else if (singleCheckbox != null) {
            singleCheckbox.setVisible(visible);
        }
        urlField.setVisible(visible);
        externalLinkLabel.setVisible(visible);
        String tooltip = getDisabledReason(language);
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
            // Reads the combo's language, not the parameter. The two differ when same-for-all
            // makes the fields show the canonical language.
            final String url = getUrl(languageCombo.getSelectedLanguage());
            urlFieldAlt.setText(url);
            // The browser button is enabled only when there is a URL to open.
            openInBrowserButton.setEnabled(!Stuff.isEmpty(url));
        }
    }

    /**
     * Hook read by applyLanguage. Returning false keeps title and content disabled.
     */
    protected boolean focusField() {
        return true;
    }

    protected abstract String getPageName();

    abstract boolean hasInheritOption();

    /**
     * With QuestorPro, an available application in the default project gives an empty label,
     * another project gives the global-coordination text, and no available application gives the
     * partial-area text. Outside QuestorPro the generic text is returned.
     */
    @NotNull
    final String getCoordinationText() {
        if (Initializer.isQuestorPro()) {
            if (Application.isAvailable()) {
                if (Application.isDefaultProject()) {
                    return "";
                }
                return "Vorgabe der Globalkoordination verwenden";
            } else {
                return "Vorgabe der Teilbereichskoordination verwenden";
            }
        }
        return "Koordinationsvorgabe verwenden";
    }

    @NotNull
    abstract String getFirstRadioText();

    /**
     * Without the feature, only the default language is offered. Otherwise the evaluation's
     * available languages are used, and refresh selects the first of them.
     */
    List<Language> getLanguages() {
        if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            return List.of(Language.getDefaultLanguage());
        }
        return getUrlErrorTitle().getAvailableLanguages();
    }

    abstract String getUrl(final Language currentLanguage);

    abstract boolean hasLinkField();

    abstract boolean isAlwaysVisible();

    /**
     * Fehler zur Sprache, falls diese nicht bearbeitet werden kann.
     */
    abstract String getDisabledReason(Language language);

    abstract String getTitle(Language language);

    abstract String getContent(Language language);

    abstract String getLink(Language language);

    abstract boolean isUsingDefault();

    /**
     * Kennzeichnet die Inhalte als gleich für alle Sprachen.
     */
    abstract boolean isSameForAll();

    /**
     * Schreibt den Titel zur Sprache.
     */
    abstract void saveTitle(Language language, String text);

    /**
     * Schreibt den HTML-Text zur Sprache.
     */
    abstract void saveContent(Language language, String text);

    /**
     * Schreibt den externen Link zur Sprache.
     */
    abstract void saveLink(Language language, String text);

    abstract void clearLink();

    abstract void setExternalEnabled(boolean enabled);

    /**
     * Legt die Gleichförmigkeit für alle Sprachen fest.
     */
    abstract void setSameForAll(boolean yes);

    /**
     * null means the title and content fields get no tooltip.
     */
    protected String getDefaultTooltip() {
        return null;
    }
}

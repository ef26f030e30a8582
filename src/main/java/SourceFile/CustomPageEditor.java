/*
 * Base editor for one custom online page, chosen by getPageKey from the four keys the switch
 * statements handle, that lets the user switch between a generated default text and a custom HTML
 * text, per language when the questionnaire i18n feature is allowed. createContent must run first:
 * it builds the widgets and wires small listener classes back into this editor, which reach
 * package-private fields such as textArea and backupButton. refresh then reads the stored state
 * into the widgets, onCustomToggled reacts to the checkbox, and applyLanguage writes the enabled
 * flag and text to OnlineSettings. Backup handling stays inactive unless a subclass overrides
 * isBackupPending, isBackupDetected and getBackupText.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.EnumSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Abstrakte Klasse, die es erlaubt, selbst erstellte Seiten zu definieren.
 */
public abstract class CustomPageEditor extends TextFieldValidator implements Executable {
    /**
     * Package-private so FocusSyncListener and the insert-submit listeners can read its state and
     * insert into it.
     */
    TextArea textArea;
    private GenericTextField urlField;
    private Button urlButton;
    IconButton insertImageButton;
    IconButton insertLinkButton;
    private IconButton revertButton;
    /**
     * Last custom text; kept while the default text is shown so that switching custom mode back on
     * restores it.
     */
    private String customText;
    /**
     * False while refresh pushes stored values into the widgets, so onCustomToggled ignores any
     * change events this causes and does not write them back.
     */
    private boolean listening = true;
    private JButton helpButton;

    protected abstract String getPageKey();

    protected abstract String getHelpText();

    /**
     * Liefert den aktuellen Defaulttext für einen Key und eine Sprache.
     */
    protected String getDefaultText(Language language) {
        // Same result as getFallbackText: the fallback page for this key and language, passed
        // through processText so subclass changes apply.
        return processText(DefaultTexts.getFallbackPage(getPageKey(), getEvaluation(), language));
    }

    /**
     * Identity hook; subclasses can transform default and restored custom texts before they are
     * displayed.
     */
    protected String processText(String text) {
        return text;
    }

    /**
     * Liefert die URL, unter der die Seite online erreichbar ist.
     */
    protected abstract String getOnlineUrl();

    @Override
    public void refresh() {
        // Must be restored at the end of the method; an early exit here would leave
        // onCustomToggled deaf to later checkbox changes.
        listening = false;
        boolean useCustom = DefaultTexts.isPageAvailable(getPageKey(), getEvaluation());
        useCustomCheckBox.setSelected(useCustom);

        // Without a selector, or with no language selected, the canonical language is used for
        // loading.
        Language language = Language.CANONICAL_LANGUAGE;
        if (languageSelector != null) {
            // Called only when a selector exists, as the hook's contract states.
            onStateChanged(getEvaluation(), useCustom);
            if (!languageSelector.isNoLanguageSelected()) {
                language = languageSelector.getSelectedLanguage();
            }
        }

        // A language with its own stored override gets that rendered text; otherwise the default
        // text becomes the starting custom text.
        if (isTextOverridden(getPageKey(), language)) {
            customText = DefaultTexts.renderPage(getPageKey(), getEvaluation(), language);
        } else {
            customText = getDefaultText(language);
        }

        // Insert buttons start disabled; FocusSyncListener enables them once the text area gains
        // focus.
        insertImageButton.setEnabled(false);
        insertLinkButton.setEnabled(false);
        textArea.setEnabled(useCustom);
        helpButton.setEnabled(useCustom);
        revertButton.setEnabled(useCustom);
        // Shows customText in custom mode, otherwise the canonical-language default text.
        updateTextForMode(useCustom);
        // A null error leaves the URL button enabled with no tooltip; a non-null error disables it
        // and becomes its tooltip.
        String urlError = getUrlError();
        // urlField and urlButton exist only when this flag was true in createContent, so the same
        // check guards them here.
        if (isOnlineUrlEnabled()) {
            urlField.setText(getOnlineUrl());
            urlButton.setEnabled(urlError == null);
            urlButton.setToolTipText(urlError);
        }

        listening = true;

        // Runs after listening is back on, so the note dialog appears with the widgets already
        // filled.
        showBackupNoteIfNeeded();
    }

    protected Evaluation getEvaluation() {
        return Application.getDatabase();
    }

    /**
     * Touches only checkbox, selector and text area; help and revert buttons keep their state.
     */
    protected final void setInputEnabled(boolean enabled) {
        useCustomCheckBox.setEnabled(enabled);
        if (languageSelector != null) {
            languageSelector.setEnabled(enabled);
        }
        textArea.setEnabled(enabled);
    }

    /**
     * Liefert die Referenz zu der TextComponent.
     *
     * @return TextComponent für bearbeitbaren Text.
     */
    protected final JTextComponent getTextComponent() {
        return textArea;
    }

    /**
     * Default mode always shows the canonical-language default, whatever language is selected.
     */
    private void updateTextForMode(boolean useCustom) {
        if (useCustom) {
            textArea.setText(customText);
        } else {
            textArea.setText(getDefaultText(Language.CANONICAL_LANGUAGE));
        }
    }

    protected boolean isAllLanguagesAllowed() {
        return false;
    }

    /**
     * Replaces the text only when the language has its own override; otherwise the text area keeps
     * its current content and customText is unchanged.
     */
    void refreshLanguageText(Language language) {
        if (isTextOverridden(getPageKey(), language)) {
            customText = DefaultTexts.renderPage(getPageKey(), getEvaluation(), language);
            textArea.setText(customText);
        }
    }

    @Nullable
    final Language getSelectedLanguageOrNull() {
        Language language = null;
        if (languageSelector != null) {
            if (!languageSelector.isNoLanguageSelected()) {
                language = languageSelector.getSelectedLanguage();
            }
        }
        return language;
    }

    /**
     * Kann überschrieben werden, um auf Änderungen des Zustands zu reagieren.
     * Wird nur aufgerufen, wenn ein LanguageSelector auf dem View vorhanden ist.
     */
    protected void onStateChanged(Evaluation evaluation, boolean enabled) { }

    /**
     * Wird aufgerufen, wenn das Sprachset verändert wurde.
     */
    protected void onLanguageSetChanged() { }

    /**
     * Text zeigen, dass Daten erfolgreich gespeichert wurde (mit optionaler Sprache).
     */
    protected void showSavedMessage(Language language) {
        String s;
        // The canonical language stands for a save that applies to all languages, so the generic
        // message is shown instead of a language-specific one.
        if (language.equals(Language.CANONICAL_LANGUAGE)) {
            s = Messages.getString("questorpro.customportalpageview.saved.all");
        } else {
            s = Messages.getString("questorpro.customportalpageview.saved", language);
        }

        // Kurze Nachricht zur Bestätigung
        MessageBus.info(s);
    }

    /**
     * Liefert Tooltip für den Url-Button.
     *
     * @return <code>null</code>, wenn kein Tooltip benötigt wird und der Button aktiv sein soll
     */
    protected String getUrlError() {
        // Default: no error, so refresh leaves the URL button enabled.
        return null;
    }

    /**
     * Im Fall, dass false, werden kein URL-Feld und kein URL-Button erstellt.
     */
    protected boolean isOnlineUrlEnabled() {
        return true;
    }

    /**
     * Erzeugt den Button für die Online-URL.
     */
    protected Button createUrlButton() {
        // Default button opens getOnlineUrl after applying the current language.
        return new CustomPageAction(this);
        
    }

    @Override
    protected JComponent createContent() {
        // The URL widgets are created only here and only under this flag; refresh and the layout
        // below check it again before using them.
        if (isOnlineUrlEnabled()) {
            // URLfeld
            urlField = GuiFactory.createSizedField2(100);
            urlField.setEditable(false);
            urlButton = createUrlButton();
        }

        // Checkbox changes reach onCustomToggled through ValueChangeHandler.
        useCustomCheckBox = new ListenedCheckBox(Messages.getString("questorpro.customportalpageview.usecustom.ti"),
                new ValueChangeHandler(this));

        // The selector exists only when this feature is allowed; every later use of
        // languageSelector checks for null.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languageSelector = new LanguageSelectionPanel(
                    new LanguageChangeHandler(this),
                    Messages.getString("questorpro.languageextension.custom.all.languages"), true, isAllLanguagesAllowed());
        }

        JLabel label = new JLabel(Messages.getString("questorpro.customportalpageview.custom.text"));
        textArea = createTextArea(label.getText(), 40, 70, EnumSet.of(ContentFormat.HTML));

        // FocusSyncListener enables the insert buttons only while the text area has focus.
        textArea.addFocusListener(new FocusSyncListener(this));

        InsertImageDialog insertImageDialog = new InsertImageDialog();
        // On submit, the image HTML replaces the text area's selection.
        insertImageDialog.setSubmitListener(new SubmitInsertImage(this, insertImageDialog));
        insertImageButton = GuiFactory.createDialogButton(insertImageDialog,
                ImageLoader.loadIconSized("tb_new_image", SwingHelpers.TINY_ICON_SIZE), "Bild einfügen");

        // Knopf zum Einfügen eines Links zu einem Dokument
        WebLinkDialog insertLinkDialog = new WebLinkDialog();
        // On submit, the link HTML replaces the text area's selection.
        insertLinkDialog.setSubmitListener(new SubmitInsertLink(this, insertLinkDialog));
        insertLinkButton = GuiFactory.createDialogButton(insertLinkDialog,
                ImageLoader.loadIconSized("tb_link_document", SwingHelpers.TINY_ICON_SIZE), "Link zu einem Dokument einfügen");

        revertButton = new IconButton(ImageLoader.loadIconSized("tb_revert", SwingHelpers.TINY_ICON_SIZE), true);
        revertButton.setToolTipText("zurücksetzen");
        revertButton.addActionListener(new ResetActionListener2(this));

        // Scrollbar an textarea
        JScrollPane scroll = new JScrollPane(textArea);
        // No horizontal scrollbar, so the text wraps to the visible width.
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        helpButton = GuiFactory.createUsageButton(Messages.getString("questorpro.customportalpageview.custom.he.ti"), getHelpHtml());

        // MigLayout grid of two columns per row with no outer insets.
        ScrollablePanel p = new ScrollablePanel(new LC().wrapAfter(2).insetsAll("0"));

        String headerText = getHeaderText();
        if (!Stuff.isEmpty(headerText)) {
            // The header spans the full row with unrelated-size gaps above and below.
            p.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(headerText)), new CC().spanX().gapTop("unrel").gapBottom("unrel").wrap());
        }

        if (isOnlineUrlEnabled()) {
            // split(3) puts label, URL field and URL button into one cell of a spanned row.
            p.add(new JLabel(Messages.getString("questorpro.onlineview.url.ti")), new CC().spanX().split(3));
            p.add(urlField, new CC().growX());
            p.add(urlButton, new CC().sizeGroupX("bt"));
        }
        addExtraTop(p);

        // The checkbox and its help button share one split cell; wrap ends the row.
        p.add(useCustomCheckBox, new CC().split(4));
        p.add(GuiFactory.createButton(Messages.getString("questorpro.customportalpageview.usecustom.ti"),
                getUseCustomHelpText()), new CC().wrap());

        addExtraBottom(p);

        if (languageSelector != null) {
            // split(6) holds label, selector and the four right-tagged buttons; without a selector
            // an empty label takes the first slot, so split(5) covers it plus the same four
            // buttons.
            p.add(label, new CC().spanX().split(6));
            p.add(languageSelector);
        } else {
            p.add(GuiFactory.createLabel(), new CC().spanX().split(5));
        }

        p.add(revertButton, new CC().tag("right"));
        p.add(insertImageButton, new CC().tag("right"));
        p.add(insertLinkButton, new CC().tag("right"));
        p.add(helpButton, new CC().tag("right"));

        // The scroll pane spans the row and pushes to take the remaining space.
        p.add(scroll, new CC().growX().spanX().push());

        // Button wird nur sichtbar, falls ein Backup ansteht.
        backupButton = new IconButton(Messages.getString("questorpro.customportalpageview.tapestry.bt"));
        // The dialog notifies BackupDismissListener, which calls onBackupDismissed and hides the
        // backup button.
        layoutDialog = new PortalLayoutDialog(Messages.getString("questorpro.customportalpageview.tapestry.bt"), new BackupDismissListener(this));

        // Clicking reopens the backup dialog while a backup is still detected.
        backupButton.addActionListener(new BackupRetryListener(this));

        p.add(backupButton, new CC().wrap());
        // Initially visible only if a backup is pending; onCustomToggled updates visibility
        // afterwards.
        backupButton.setVisible(isBackupPending());

        return p;
    }

    /**
     * Liefert einen optionalen Text, der über der Url und der Checkbox angezeigt wird.
     * Wenn leer muss <code>null</code> oder "" zurückgegeben werden.
     */
    protected String getHeaderText() {
        return null;
    }

    String getUseCustomHelpText() {
        return Messages.getString("questorpro.customportalpageview.usecustom.help");
    }

    /**
     * The local boolean customText shadows the field, so this.customText marks the cached text.
     * Switching off stores the current text area content for the current language, then shows that
     * language's default text; switching on restores the cached text through processText.
     */
    protected void onCustomToggled() {
        if (listening) {
            boolean customText = useCustomCheckBox.isSelected();
            textArea.setEnabled(customText);

            // Resolved before branching so the store and the default text use the same language.
            Language language = getCurrentLanguage();

            if (customText) {
                textArea.setText(processText(this.customText));
            } else {
                this.customText = textArea.getText();
                setTextForPage(this.customText, getPageKey(), getEvaluation(), language);
                textArea.setText(getDefaultText(language));
            }
            helpButton.setEnabled(customText);
            revertButton.setEnabled(customText);
            if (languageSelector != null) {
                languageSelector.setEnabled(customText);
            }

            // The note is shown on each switch into custom mode while a backup is detected; any
            // other toggle hides the backup button.
            if (customText && isBackupDetected()) {
                GuiFactory.showTitledDialog(Messages.getString("generic.note"),
                        Messages.getString("questorpro.customportalpageview.html.backup.detected",
                                Messages.getString("questorpro.customportalpageview.tapestry.bt")));
                backupButton.setVisible(true);
            } else {
                backupButton.setVisible(false);
            }
        }
    }

    protected void showFallbackText(Language language) {
        textArea.setText(getFallbackText(language));
    }

    /**
     * Same lookup as getDefaultText; kept separate so subclasses can override either one.
     */
    protected String getFallbackText(Language language) {
        return processText(DefaultTexts.getFallbackPage(getPageKey(), getEvaluation(), language));
    }

    protected String getResetText(Language language) {
        // Inserts the language's display name into the reset message.
        return Messages.getString("questorpro.customportalpageview.custom.reset.coord.text", language.getDisplayName());
    }

    protected String getResetAllText() {
        return Messages.getString("questorpro.customportalpageview.custom.reset.coord.text.all");
    }

    /**
     * Erlaubt, zusätzliche Elemente vor der Checkbox einzuschieben.
     */
    protected void addExtraTop(JPanel p) {
    }

    /**
     * Erlaubt, zusätzliche Elemente zwischen Checkbox und Textarea einzuschieben.
     */
    protected void addExtraBottom(JPanel p) {
    }

    /**
     * With a selector this returns its selection as is, with no fallback when nothing is selected.
     */
    protected Language getCurrentLanguage() {
        if (languageSelector != null) {
            return languageSelector.getSelectedLanguage();
        } else {
            return Language.CANONICAL_LANGUAGE;
        }
    }

    /**
     * Builds the help HTML as a heading, the shared help message and then the subclass text from
     * getHelpText.
     */
    private String getHelpHtml() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");

        sb.append(HtmlTags.wrapH2("Hinweis"));
        sb.append(Messages.getString("questorpro.customportalpageview.custom.he"));

        sb.append(getHelpText());

        sb.append("</html>");
        return sb.toString();
    }

    private PortalLayoutDialog layoutDialog;
    IconButton backupButton;

    /**
     * Default false: the backup button starts hidden and refresh shows no note.
     */
    protected boolean isBackupPending() {
        return false;
    }

    /**
     * Default false: onCustomToggled never shows the note and the retry listener does nothing.
     */
    protected boolean isBackupDetected() {
        return false;
    }

    protected void onBackupDismissed() { }

    private void showBackupNoteIfNeeded() {
        if (isBackupPending()) {
            GuiFactory.showTitledDialog(Messages.getString("generic.note"),
                    Messages.getString("questorpro.customportalpageview.html.backup.detected",
                            Messages.getString("questorpro.customportalpageview.tapestry.bt")));
        }
    }

    /**
     * Default empty text, so showBackupDialog opens nothing.
     */
    protected String getBackupText() {
        return "";
    }

    /**
     * Does nothing when Stuff.isEmpty reports the text empty; otherwise loads it into the layout
     * dialog and shows it.
     */
    void showBackupDialog(String backupDialog) {
        if (!Stuff.isEmpty(backupDialog)) {
            layoutDialog.setLayoutText(backupDialog);
            layoutDialog.setVisible(true);
        }
    }

    protected ListenedCheckBox useCustomCheckBox;
    protected LanguageSelectionPanel languageSelector;

    @Override
    public void reload() {
        // reload, execute and markValid all save through applyCurrentLanguage.
        applyCurrentLanguage();
    }

    @Override
    public void markValid(TextInput input) {
        // Only validation of the page text area triggers a save; other inputs are ignored.
        if (textArea.equals(input)) {
            applyCurrentLanguage();
        }
    }

    @Override
    public void execute() {
        applyCurrentLanguage();
    }

    private void applyCurrentLanguage() {
        applyLanguage(getCurrentLanguage());
    }

    protected void applyLanguage(Language language) {
        Evaluation db = getEvaluation();
        // The enabled flag is stored on every call; the text is stored and confirmed only when
        // custom mode is selected.
        setCustomEnabledForPage(useCustomCheckBox.isSelected(), getPageKey(), db);
        if (useCustomCheckBox.isSelected()) {
            // customText is refreshed from the text area so a later toggle restores what was just
            // saved.
            customText = textArea.getText();
            setTextForPage(customText, getPageKey(), db, language);
            showSavedMessage(language);
        }

        // The language-set hook runs only when a selector exists.
        if (languageSelector != null) {
            onLanguageSetChanged();
        }
    }

    @Override
    protected boolean hasCustomError(TextInput input) {
        boolean result = false;

        Evaluation db = getEvaluation();
        Language language = getCurrentLanguage();
        // Dispatches on the page key to the matching layout check; any other key yields false.
        switch (getPageKey()) {
            case "QuestorLogin":
                result = OnlineSettings.isCustomLoginLayoutMatching(textArea.getText(), language, db);
                break;
            case "ErrorPage":
                result = OnlineSettings.isErrorPageLayoutMatching(textArea.getText(), language, db);
                break;
            case "QuestorConfirm":
                result = OnlineSettings.isConfirmLayoutMatching(textArea.getText(), language, db);
                break;
            case "QuestionnaireSummary":
                result = OnlineSettings.isSummaryLayoutMatching(textArea.getText(), language, db);
                break;
        }

        return result;
    }

    public static void setTextForPage(String text, String key, Evaluation db, Language language) {
        // Any other key stores nothing.
        switch (key) {
            case "QuestorLogin":
                OnlineSettings.setCustomLoginLayout(text, language, db);
                break;
            case "ErrorPage":
                OnlineSettings.setErrorPageLayout(text, language, db);
                break;
            case "QuestorConfirm":
                OnlineSettings.setConfirmLayout(text, language, db);
                break;
            case "QuestionnaireSummary":
                OnlineSettings.setSummaryLayout(text, language, db);
                break;
        }
    }

    /**
     * The stored flag is inverted: enabling custom text turns the simple layout off, for example
     * enabled=true calls setSimpleLayoutQuestorLogin(db, false).
     */
    public static void setCustomEnabledForPage(boolean enabled, String key, Evaluation db) {
        switch (key) {
            case "QuestorLogin":
                OnlineSettings.setSimpleLayoutQuestorLogin(db, !enabled);
                break;
            case "ErrorPage":
                OnlineSettings.setSimpleLayoutErrorPage(db, !enabled);
                break;
            case "QuestorConfirm":
                OnlineSettings.setSimpleLayoutQuestorConfirm(db, !enabled);
                break;
            case "QuestionnaireSummary":
                OnlineSettings.setSimpleLayoutQuestorSummary(db, !enabled);
                break;
        }
    }

    /**
     * Unknown keys report no override, so refresh falls back to the default text.
     */
    private boolean isTextOverridden(String key, Language language) {
        Evaluation db = getEvaluation();
        switch (key) {
            case "QuestorLogin":
                return OnlineSettings.isCustomLoginLayoutOverridden(db, language);
            case "ErrorPage":
                return OnlineSettings.isErrorPageLayoutOverridden(db, language);
            case "QuestorConfirm":
                return OnlineSettings.isConfirmLayoutOverridden(db, language);
            case "QuestionnaireSummary":
                return OnlineSettings.isSummaryLayoutOverridden(db, language);
        }
        return false;
    }

    @Override
    public String getTitleKey() {
        // Returns an empty key.
        return "";
    }
}

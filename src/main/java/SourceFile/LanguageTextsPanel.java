/*
 * Edits a catalog's title and two question suffixes for the main language and for each additional
 * language. Each text is kept as a list of single-line rows: row 0 is the main language and row
 * i+1 is the catalog's i-th additional language. createFields builds three lists of
 * Language.MAX_NUM_LANGUAGES rows each, and addFields lays them out in a scrollable content panel.
 * loadCatalog fills and shows the rows a catalog needs, storeCatalog writes back the editable
 * ones, and getFormatHint checks the suffixes. The suffix rows are laid out only in Unizensus
 * mode.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Panel für das Bearbeiten der zusätzlichen Sprachen-Texte.
 */
public class LanguageTextsPanel extends AbstractBlockEditor {

    private static final Logger log = Logger.getLogger( LanguageTextsPanel.class.getName() );

    /**
     * Shown only when the catalog can add languages and has no additional languages yet.
     */
    private ActionButton languagesButton;

    private List<SingleLineLanguageTextRow> mainTexts;
    private ScrollablePanel contentPanel;
    private JScrollPane scrollPane;
    private JLabel titleLabel;

    // Felder fuer die Suffixes
    private JLabel suffixLabel;
    private List<SingleLineLanguageTextRow> suffixes;

    private JLabel suffixNoVarsLabel;
    private List<SingleLineLanguageTextRow> suffixNoVarsTexts;


    public LanguageTextsPanel(boolean escEnabled, boolean creating, boolean list) {
        super(escEnabled, false, creating, list);
    }


    /**
     * The button comes first and spans both columns, followed by each label with its rows. Only
     * scrollPane, which wraps the content panel, is added to pnl itself.
     */
    @Override
    protected void addFields(MigPanel pnl) {
        super.addFields(pnl);

        contentPanel.add(languagesButton, (new CC()).spanX().growX().minHeight("30").hideMode(3));
        addRow(titleLabel, mainTexts);

        if (Initializer.isUnizensusMode()) {
            addRow(suffixLabel, suffixes);
            addRow(suffixNoVarsLabel, suffixNoVarsTexts);
        }

        pnl.add(scrollPane, (new CC()).grow().push().spanX().alignX("left"));
    }


    /**
     * The label spans the whole row; hideMode(3) lets loadCatalog hide the title label without
     * leaving a gap.
     */
    private void addRow(JComponent label, List<SingleLineLanguageTextRow> texts) {
        contentPanel.add(label, (new CC()).spanX().alignX("left").hideMode(3));
        SingleLineLanguageTextRow.addAllTo(texts, contentPanel);
    }


    @Override
    public void createFields() {
        super.createFields();

        // All three lists have the same length, so an index that is valid for mainTexts is valid
        // for both suffix lists; the loops in loadCatalog, storeCatalog and getFormatHint rely on
        // this.
        mainTexts = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);
        suffixes = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);
        suffixNoVarsTexts = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);

        titleLabel = GuiFactory.createLabel(Messages.getString("catalogeditor.catalogtitle"), UiConstants.BODY_BOLD_FONT);
        suffixLabel = GuiFactory.createLabel("Fragensuffix bei wiederholenden Lehrendenblöcken", UiConstants.BODY_BOLD_FONT);
        suffixNoVarsLabel = GuiFactory.createLabel("Fragensuffix ohne Variablen", UiConstants.BODY_BOLD_FONT);

        languagesButton = GuiFactory.createIconButton("Sprachen bearbeiten",  "tb_customize");
        languagesButton.addActionListener(new EditLanguagesListener(this));

        // wrapAfter(2) gives two columns, the first right-aligned and the second left-aligned and
        // growing, capped at 400 wide with no insets.
        contentPanel = new ScrollablePanel((new LC()).wrapAfter(2).maxWidth("400").insetsAll("0"), (new AC()).align("right").gap().align("left").grow());
        scrollPane = GuiFactory.createScrollPane(contentPanel);
        scrollPane.setBorder(null);
    }


    public void loadCatalog(Survey catalog) {
        super.setItem(catalog);
        disableChanges();

        List<Language> langs = catalog.getLanguages();

        boolean fullWidth = isFullWidth();
        // Rows are editable in full-width mode; otherwise editability is decided per language by
        // catalog.isTextEditable.
        boolean editable = fullWidth || catalog.isTextEditable(language);

        SingleLineLanguageTextRow first = mainTexts.get(0);
        String text = catalog.getTitle(language);
        first.showText(language, text, true);
        // The title rows are visible only when the main-language title is non-blank by Stuff.isNullOrBlank,
        // and then visible for every language.
        boolean visible = !Stuff.isNullOrBlank(text, true);
        first.setRowVisible(visible);
        first.setEditableWithHint(editable);
        titleLabel.setVisible(visible);

        // Unlike the title row, the main-language suffix rows get no visibility call here.
        SingleLineLanguageTextRow suffixRow = suffixes.get(0);
        suffixRow.showText(language, catalog.getSuffix(language), true);
        suffixRow.setEditableWithHint(editable);

        SingleLineLanguageTextRow suffixNoVarsRow = suffixNoVarsTexts.get(0);
        suffixNoVarsRow.showText(language, catalog.getSuffixNoVars(language), true);
        suffixNoVarsRow.setEditableWithHint(editable);

        int langCount = langs.size();

        // Row i+1 is used for language i, so the loop stops once i+1 reaches mainTexts.size(),
        // e.g. after nine additional languages with ten rows.
        for (int i = 0; i < langCount && i + 1 < mainTexts.size(); ++i) {
            Language language0 = langs.get(i);
            editable = fullWidth || catalog.isTextEditable(language0);

            SingleLineLanguageTextRow mainRow = mainTexts.get(i + 1);
            mainRow.showText(language0, catalog.getTitle(language0), true);
            mainRow.setRowVisible(visible);
            mainRow.setEditableWithHint(editable);

            SingleLineLanguageTextRow suffixRow2 = suffixes.get(i + 1);
            suffixRow2.showText(language0, catalog.getSuffix(language0), true);
            // Suffix rows for each additional language are always shown, whatever the title
            // visibility is.
            suffixRow2.setRowVisible(true);
            suffixRow2.setEditableWithHint(editable);

            SingleLineLanguageTextRow suffixNoVarsRow2 = suffixNoVarsTexts.get(i + 1);
            suffixNoVarsRow2.showText(language0, catalog.getSuffixNoVars(language0), true);
            suffixNoVarsRow2.setRowVisible(true);
            suffixNoVarsRow2.setEditableWithHint(editable);
        }

        // Hides the rows left over after the catalog's languages. With two additional languages,
        // rows 0 to 2 stay and rows 3 onward are hidden. When langCount + 1 reaches the list size,
        // this loop does not run at all.
        for (int i = langCount + 1; i < mainTexts.size(); ++i) {
            mainTexts.get(i).setRowVisible(false);
            suffixes.get(i).setRowVisible(false);
            suffixNoVarsTexts.get(i).setRowVisible(false);
        }

        languagesButton.setVisible(catalog.canAddLanguages() && langs.isEmpty());
        enableChanges();
    }


    @Override
    public String getFormatHint() {
        if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN)) {
            if (!SettingSupport.containsAny(this.suffixes.get(0).getText(), SettingSupport.personKeysOnly())) {
                return HtmlTags.wrapHtml(HtmlTags.wrapH3( language.getDisplayName()) + HtmlTags.wrapUnorderedList("Das Fragensuffix muss eine Ersetzungsvariable für die Person enthalten."));
            }
        }

        Survey survey = (Survey) item;
        List<Language> langs = survey.getLanguages();
        int n = langs.size();

        for (int langCount = 0; langCount < n && langCount + 1 < mainTexts.size(); ++langCount) {
            Language language = langs.get(langCount);

            if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN)) {
                if (!SettingSupport.containsAny(this.suffixes.get(langCount + 1).getText(), SettingSupport.personKeysOnly())) {
                    return HtmlTags.wrapHtml(HtmlTags.wrapH3( language.getDisplayName()) + HtmlTags.wrapUnorderedList("Das Fragensuffix muss eine Ersetzungsvariable für die Person enthalten."));
                }
            }
        }

        return null;
    }


    @Override
    public JComponent getComponent() {
        // Keinen Focus bekommen
        return null;
    }


    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.QUESTION_CATALOG.getIcon();
    }


    @Override
    public String getTypeName() {
        return QuestionType2.QUESTION_CATALOG.getLabel();
    }


    /**
     * getDefaultItem delegates here, so for this panel it always throws.
     */
    public Survey createCatalog() {
        throw new UnsupportedOperationException();
    }


    @Override
    public void resetFields() {
    }


    /**
     * The main-language texts from row 0 are always written. Row langCount+1 is written for an
     * additional language only when the loaded item reports that language's text as editable. The
     * language list and the editability come from the loaded item, not from the catalog argument.
     */
    public void storeCatalog(Survey catalog) {
        catalog.setTitleText( language, mainTexts.get(0).getText());
        catalog.setSuffix( language, suffixes.get(0).getText());
        catalog.setSuffixNoVars( language, suffixNoVarsTexts.get(0).getText());
        Survey survey = (Survey) item;
        List<Language> langs = survey.getLanguages();
        int n = langs.size();

        for (int langCount = 0; langCount < n && langCount + 1 < mainTexts.size(); ++langCount) {
            Language language = langs.get(langCount);
            if ((survey).isTextEditable( language)) {
                catalog.setTitleText( language, mainTexts.get(langCount + 1).getText());
                catalog.setSuffix( language, suffixes.get(langCount + 1).getText());
                catalog.setSuffixNoVars( language, suffixNoVarsTexts.get(langCount + 1).getText());
            }
        }

        bindValue(catalog, catalog.getPlacement());
    }


    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SingleLineLanguageTextRow.setAllEditable(mainTexts, readOnly);
        SingleLineLanguageTextRow.setAllEditable(suffixes, readOnly);
        SingleLineLanguageTextRow.setAllEditable(suffixNoVarsTexts, readOnly);
    }


    @Override
    public void refresh() {
        // Flushes pending edits in every row of all three lists.
        SingleLineLanguageTextRow.refreshAll(mainTexts);
        SingleLineLanguageTextRow.refreshAll(suffixes);
        SingleLineLanguageTextRow.refreshAll(suffixNoVarsTexts);
    }


    @Override
    public void showItem(Item editorItem) {
        storeCatalog((Survey) editorItem);
    }


    @Override
    public void setItem(Item editorItem) {
        loadCatalog((Survey) editorItem);
    }


    @Override
    public Item getDefaultItem() {
        return createCatalog();
    }
}

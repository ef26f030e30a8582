/*
 * Dialog page for importing a questionnaire from an export file. It has no content component of
 * its own and delegates its action, name and subtitle to an ActionWrapper around a
 * QuestionnaireImportCommand. The constructor runs doAction at once, which loads the table from
 * the source panel into the wrapper and passes the first language of the inherited value to the
 * command. check validates a language selection and returns a localized error text, or null when
 * the selection may be imported.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class ImportQuestionnairePage extends DataDialog {
    /**
     * Wraps the import command; getAction, getName and getSubtitle read from it.
     */
    protected ActionWrapper<List<Course>> listModel;
    protected LanguageListPanel source;
    private QuestionnaireImportCommand languageModel;

    /** Set once doAction has taken the table over. */
    private boolean initialized;

    public ImportQuestionnairePage(LanguageListPanel source) {
        this(source, "Eigenen Fragebogen aus Exportdatei importieren");
    }

    private ImportQuestionnairePage(LanguageListPanel source, String title) {
        super(title);
        this.source = source;
        languageModel = new QuestionnaireImportCommand();
        listModel = new ActionWrapper<>(languageModel);
        // Runs only after both models exist, since doAction writes to both.
        doAction();
    }

    @Override
    public JComponent createContent() {
        // No embedded component; the page is driven through its action.
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Empty override, so calling setVisible on this page shows nothing.
     */
    @Override
    public void setVisible(boolean aFlag) {
    }

    @Override
    public ActionTask getAction() {
        return listModel.getAction();
    }

    @Override
    public String getName() {
        return listModel.getName();
    }

    @Override
    public String getSubtitle() {
        return listModel.getSubtitle();
    }

    @Override
    public void doAction() {
        initialized = true;
        listModel.setData(Arrays.asList(source.createTable()));
        // The inherited value is read as a list of languages and only its first entry is used; a
        // null or empty value leaves the command's language unchanged.
        if (value != null && !((List) value).isEmpty()) {
            languageModel.setLanguage(((List<Language>) value).get(0));
        }
    }

    @Override
    public String getActionText() {
        return getName();
    }

    /**
     * Checks run in order and the first failure wins: an empty selection or missing table, then
     * more than one language. If the table has results for the language and none of backup type,
     * the already-printed message is returned. Otherwise the checks continue with missing
     * translation, the category check, only empty catalogs, a table error and the wave difference
     * check.
     */
    public String validateSelection(List<Language> langs) {

        final Course table = source.createTable();

        // A null table is reported the same way as an empty selection.
        if (langs == null || langs.isEmpty() || table == null) {
            return Messages.getString("userdesignedquestionnaire.with.lang.er.nothingselected");
        }

        if (langs.size() > 1) {

            return Messages.getString("userdesignedquestionnaire.with.lang.er.notmany.import");
        }

        final Language lang = langs.get(0);
        
        if (!table.hasResultsFor(lang) || table.hasResultsFor(QuestionnaireMode.TYPE_BACKUP, lang)) {

            List<Language> langsInGroups = table.getLanguagesInGroups();

            // langs holds exactly one entry here, so the loop checks only that language.
            for (Language lan : langs) {
                if (!langsInGroups.contains(lan)) {
                    return Messages.getString("userdesignedquestionnaire.with.lang.er.notranslation", lan.getDisplayName());
                }
            }

            if (Course.categoryCheck.check(table)) {
                return Messages.getString("paperquestoptions.nocats.singlava.er", Course.getTermName());
            }

            if (FragenkatalogQuestionCatalog.LINK_SERIALIZER.isOnlyEmpty(table.getAllGroups()))
                return Messages.getString("paperquestoptions.onlyemptycatalogs.er", Course.getTermName());

            // Any table error is reported through a fixed message key, not through the table's own
            // text.
            if (table.getErrorMessage() != null) {
                return Messages.getString("paperquestoptions.morethanonepcode.er", Course.getTermName(), table.getName15());
            }


            // Both prebuilt messages are passed in; any non-null result is returned as the error.
            String err = Course.checkWaveDifference(table, Messages.getString("paperquestoptions.maynotcontainpcode.er", Course.getTermName(), table.getName15()), Messages.getString("paperquestoptions.mustcontainpcode.er", Course.getTermName(), table.getName15()));

            if (err != null) {
                return err;
            }
        } else {
            return Messages.getString("userdesignedquestionnaire.with.lang.er.already.printed", Course.getTermName(), lang.getDisplayName());
        }

        return null;
    }

    @Override
    public String check(Object valueToValidate) {

        // The dialog's value check simply delegates to validateSelection.
        return validateSelection((List<Language>) valueToValidate);
    }


}

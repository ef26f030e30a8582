/*
 * Builds a dialog page that exports a custom questionnaire for exactly one language. The
 * constructor creates an export action, wraps it in an ActionWrapper, and then runs doAction at
 * once. doAction hands the panel's table to the wrapper and passes the first language in the
 * inherited value to the export action. check sends the dialog value to validateLanguages, which
 * returns null to accept it or a message to reject it. The action, name and subtitle all come from
 * the wrapper.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class CustomQuestionnaireExportPage extends DataDialog {

    protected ActionWrapper<List<Course>> pageModel;
    protected LanguageListPanel survey;

    /**
     * The wrapper in pageModel holds this same action instance, so a language set here is the one
     * the wrapped action sees.
     */
    private ExportQuestionnaireAction languageModel;

    /** Set once doAction has taken the table over. */
    private boolean initialized;

    public CustomQuestionnaireExportPage(LanguageListPanel s) {
        this(s, "Eigenen Fragebogen exportieren");
    }

    private CustomQuestionnaireExportPage(LanguageListPanel s, String title) {
        super(title);
        survey = s;
        languageModel = new ExportQuestionnaireAction();
        pageModel = new ActionWrapper<List<Course>>(languageModel);
        // This must come after pageModel is assigned. doAction calls pageModel.setPages, so
        // running it earlier would dereference a null wrapper.
        doAction();
    }

    @Override
    public JComponent createContent() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override public void setVisible(boolean b) {

    }

    @Override
    public ActionTask getAction() {
        return pageModel.getAction();
    }

    @Override
    public String getName() {
        return pageModel.getName();
    }

    @Override public String getSubtitle() {
        return pageModel.getSubtitle();
    }

    @Override
    public void doAction() {
        initialized = true;
        pageModel.setPages(Arrays.asList(survey.createTable()));
        // Only the first list element becomes the export language. A null or empty value leaves
        // the action's language untouched.
        if (value != null && !((List) value).isEmpty()) {
            languageModel.setLanguage((Language) ((List) value).get(0));
        }
    }

    @Override
    public String getActionText() {
        return getName();
    }

    /**
     * The checks run in order and the first failure wins: no selection or no table, then more than
     * one language, then no results for the language, then a stored questionnaire that is not of
     * the custom type.
     */
    public String validateLanguages(List<Language> l) {
        Course table = survey.createTable();
        if (l == null || l.isEmpty() || table == null) {
            return Messages.getString("userdesignedquestionnaire.with.lang.er.nothingselected", new Object[0]);
        }
        if (l.size() > 1) {
            return "Es kann nur für eine Sprache gleichzeitig exportiert werden.";
        }
        Language language = l.get(0);
        if (!table.hasResultsFor(language)) {
            return "Für diese Sprache wurde noch kein Fragebogen erzeugt.";
        }
        // The language id from the table is used to load the stored record, and its type decides
        // whether the questionnaire counts as custom.
        AnswerDao q = AnswerDao.loadFromDB2(table.getLanguageId(language));
        if (q.getType() != QuestionnaireMode.TYPE_CUSTOM) {
            return "Für diese Sprache wurde kein eigener Fragebogen erzeugt.";
        }
        return null;
    }

    @Override public String check(Object o) {
        return validateLanguages((List<Language>) o);
    }
}

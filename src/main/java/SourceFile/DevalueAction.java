/*
 * Builds the reset dialog for a single course. doAction picks button labels and a warning text
 * from the course state. The warning text is then handed to the base dialog through
 * getPaperWarning. The language provider is either the configured default or a fixed list given
 * through setLanguages. The same provider drives both the warning's language list and the job
 * built in getAction.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.List;

public class DevalueAction extends ResetOptionsDialog {
    /**
     * One job instance is reused across invocations; getAction reconfigures it each time.
     */
    private final ResetExamAction2 job = new ResetExamAction2();
    private String warningText;
    private LanguageProvider languageFilter = ConfiguredLanguageProvider.INSTANCE;

    public DevalueAction() {
        super();
    }

    public DevalueAction(ResetMode mode) {
        super(mode);
    }

    @Override
    public void doAction() {
        boolean visible = true;

        // A main survey takes precedence: a course with one gets the cover texts even if it also
        // has results.
        if (((Course) value).getMainSurvey() != null) {
            onlyXmlButton.setText(Messages.getString("resetva.bt.onlyxml.cover"));
            resetAllButton.setText(Messages.getString("resetva.bt.resandxml.cover"));
            warningText = Messages.getString("resetva.warn.reset.cover");
        } else if (((Course) value).hasResults()) {
            onlyXmlButton.setText(Messages.getString("resetva.bt.onlyxml.quest"));
            resetAllButton.setText(Messages.getString("resetva.bt.resandxml.quest"));
            warningText = Messages.getString("resetva.warn.reset.quest");
            // Only with the questionnaire-language feature is the warning extended with the
            // languages whose paper questionnaires become invalid, and only if the provider
            // returns at least one language.
            if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                var languages = languageFilter.getLanguages((Course) value);
                if (!languages.isEmpty()) {
                    warningText += "\nEs werden die Papierfragebögen für folgende Sprachen ungültig:\n"
                            + Language.buildLanguageEnumString(languages);
                    if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
                        // Counts parked paper entries recorded under the canonical language, i.e.
                        // those without a known language; nothing is appended when the count is
                        // zero.
                        var rescount = ParkedParticipants.countForLanguage((Course) value, Language.CANONICAL_LANGUAGE);
                        if (rescount > 0) {
                            warningText += "\nDie Eingangserfassungsdaten für " + rescount + " Papierfragebögen ohne bekannte Sprache werden ebenfalls gelöscht.";
                        }
                    }
                }
            }
        } else {
            // With neither a main survey nor results, both reset buttons are hidden and the
            // warning is empty.
            visible = false;
            warningText = "";
        }
        onlyXmlButton.setVisible(visible);
        resetAllButton.setVisible(visible);

        // Button texts, visibility and warningText must be set before the base dialog runs, since
        // it reads them through getPaperWarning.
        super.doAction();
    }

    @Override
    protected String getPaperWarning() {
        return warningText;
    }

    @Override
    public String getName() {
        return Messages.getString("resetveranstaltung.ti.text");
    }

    @Override
    public String getSubtitle() {
        return "tb_devalue_questionnaire";
    }

    public String checkQuestionnaire(Course course) {
        return null;
    }

    @Override
    public ActionTask getAction() {
        // The job receives the current language provider before validation, so a list passed to
        // setLanguages applies to this run.
        job.setPermutation(languageFilter);
        job.validateExam((Course) value);

        // A null return means the reset options were rejected and no task runs.
        if (!applyResetOptions(job)) {
            return null;
        }
        return job;
    }

    public void setLanguages(List<Language> languages) {
        // Null restores the configured default provider rather than leaving a fixed list from an
        // earlier call.
        if (languages != null) {
            languageFilter = new FixedLanguageProvider(languages);
        } else {
            languageFilter = ConfiguredLanguageProvider.INSTANCE;
        }
    }

    @Override
    public String check(Object entity) {
        // The entity is cast to Course, so any other type fails here with a ClassCastException.
        return checkQuestionnaire((Course) entity);
    }
}

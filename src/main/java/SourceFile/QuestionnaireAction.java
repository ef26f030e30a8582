/*
 * Dialog that creates questionnaires, and cover letters when the account type uses them, for one
 * course in the chosen languages. Content, labels and the run itself come from a
 * QuestionnaireCreateAction. Listeners are registered on both this dialog and the worker, so
 * callers hear of completion, cancel or error from either. check validates the language list
 * against the course, and reprint switches the rules between a first print and printing again.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Dialog that delegates content, validation, labels and the action itself to a
 * QuestionnaireCreateAction, and adds a language check tied to one course.
 */
class QuestionnaireAction extends DataDialog {
    protected QuestionnaireCreateAction worker;
    protected LanguageListPanel context;
    private final boolean reprint;

    QuestionnaireAction(final LanguageListPanel context) {
        // The default title mentions cover letters only when the current account type has one, and
        // reprint is false.
        this(context, Application.getCurrentDatabase().getAccountType().hasCoverLetter() ? "Fragebogen/Anschreiben erzeugen" : "Fragebogen erzeugen", false);
    }

    QuestionnaireAction(final LanguageListPanel context, final String title, final boolean reprint) {
        super(title);
        this.context = context;
        this.reprint = reprint;
        worker = new QuestionnaireCreateAction(title, reprint);
        // init runs in the constructor, so the worker is ready before createContent asks it for
        // its panel.
        worker.init();
    }

    @Override
    public JComponent createContent() {
        return worker.createContent();
    }

    @Override
    public String getErrorMessage() {
        return worker.getErrorMessage();
    }

    @Override
    public String getOkText() {
        return worker.getOkText();
    }

    @Override
    public boolean validateInput() {
        // Both checks must pass. The worker is asked first, and the superclass check is skipped
        // when the worker's check fails.
        return worker.validateInput() && super.validateInput();
    }

    @Override
    public ActionTask getAction() {
        return worker.getAction();
    }

    @Override
    public String getName() {
        return worker.getName();
    }

    @Override
    public String getSubtitle() {
        return reprint ? "tb_print_again" : "tb_new_questionnaire";
    }

    @Override
    public void doAction() {
        // value is cast to a raw List of languages, and the worker is given exactly one course,
        // the context's survey.
        worker.setLanguages((List) value);
        worker.setCourses(List.of(context.survey));
    }

    @Override
    public String getActionText() {
        return worker.getActionText();
    }

    @Override
    public void addActionFinishedListener(final ActionFinishedListener listener) {
        super.addActionFinishedListener(listener);
        worker.addActionFinishedListener(listener);
    }

    @Override
    public void addActionCanceledListener(final CancelListener listener) {
        super.addActionCanceledListener(listener);
        worker.addActionCanceledListener(listener);
    }

    @Override
    public void addActionErrorListener(final ErrorListener listener) {
        super.addActionErrorListener(listener);
        worker.addActionErrorListener(listener);
    }

    public String validateLanguages(final List<Language> list) {
        // Without a course, the worker's own validation error is returned and none of the checks
        // below run.
        if (context.survey == null) {
            return worker.getValidationError();
        } else if (context.survey.hasResultsFor(Language.CANONICAL_LANGUAGE)) {
            return "Es wurde schon ein Deckblatt erzeugt, nutzen Sie die generischen Bögen";
        } else {
            // The first failing check wins. Each language must be selected for the evaluation. A
            // reprint needs existing results, and a first print must have none. Example: with
            // reprint false and results already present for German, the "bereits erzeugt" message
            // is returned.
            for (Language language : list) {
                if (!context.survey.getEvaluation().getLanguages().contains(language))
                    return "Sprache " + language + " ist nicht angewählt.";
                if (reprint && !context.survey.hasResultsFor(language))
                    return "Für die Sprache " + language + " wurde noch kein Fragebogen erzeugt";
                if (!reprint && context.survey.hasResultsFor(language))
                    return "Für die Sprache " + language + " wurde bereits ein Fragebogen erzeugt";
            }
            // Every chosen language must also appear among the course's group languages.
            List<Language> groupLanguages = context.survey.getLanguagesInGroups();
            for (Language language : list) {
                if (!groupLanguages.contains(language)) {
                    return "Die zugeordneten Kataloge sind nicht alle für " + language + " übersetzt.";
                }
            }

            final Evaluation evaluation = context.survey.getEvaluation();
            ParticipantType type = evaluation.getAccountType();
            // Only account types that use participants or groups require a nonzero participant
            // count.
            if ((type.usesParticipants() || type.usesGroups()) && evaluation.getParticipantCount().intValue() == 0)
                return "Noch keine " + Participant.getPluralLabelAccusative() + " angelegt.";
            // When filterMissing returns an empty list for this course, the course's error message
            // and then checkWaveDifference decide the outcome. Otherwise the no-categories message
            // is returned.
            if (Course.categoryCheck.filterMissing(Arrays.asList(context.survey)).isEmpty()) {
                if (context.survey.getErrorMessage() != null) {
                    return Messages.getString("paperquestoptions.morethanonepcode.er", Course.getLabel(), context.survey.getName15());
                } else {
                    final String checkWave = Course.checkWaveDifference(context.survey,
                            Messages.getString("paperquestoptions.maynotcontainpcode.er", Course.getLabel(), context.survey.getName15()),
                            Messages.getString("paperquestoptions.mustcontainpcode.er", Course.getLabel(), context.survey.getName15()));
                    if (checkWave != null) {
                        return checkWave;
                    }
                }
            } else {
                return Messages.getString("paperquestoptions.nocats.er", Course.getPluralLabel());
            }
            // Any chosen language that has results in TYPE_BACKUP mode returns the notcomplete
            // message.
            for (Language language : list)
                if (context.survey.hasResultsFor(QuestionnaireMode.TYPE_BACKUP, language))
                    return Messages.getString("userdesignedquestionnaire.notcomplete.er");
        }
        // null tells the dialog that the list passed every check.
        return null;
    }

    @Override
    public String check(final Object value) {
        return validateLanguages((List) value);
    }
}

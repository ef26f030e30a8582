/*
 * Abstract action that resets each selected setting of the survey returned by getSurvey to a
 * default taken from the source named by getLevel, reporting progress per setting. Binary settings
 * copy the stored file and the two values read from a source evaluation, or get null string values
 * when no source applies. Text settings get one default text for each language of the survey.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class ResetToDefaultAction<T extends Setting2> extends ParameterizedAction {
    @Override
    public String getDescription() {
        return "Auf Vorgabe zurücksetzen";
    }

    @Override
    public void execute() {
        // The selection in value must be a list of T; total is its size and drives the progress
        // count.
        int i = 0, total = ((List<?>) value).size();
        for (T parameter : (List<T>) value) {
            // Progress is fired before each setting is handled, so it runs from 0 to total minus
            // 1.
            fireProgress(i, total, "", parameter.getName());

            Map<Language, String> newValues = new HashMap<>();
            Evaluation e = getSurvey();
            // Binary settings must be ImageParameter instances, or the cast throws.
            if (parameter.getGroup().getKind() == ParamKind.BINARY) {
                ImageParameter image = (ImageParameter) parameter;
                Evaluation src = null;
                switch (getLevel()) {
                    case FACH:
                        // FACH uses the evaluation of e.getFach() only when the image has a value
                        // for it.
                        if (image.hasValueFor(e.getFach())) {
                            src = e.getFach().getEvaluation();
                            break;
                        }
                        // falls back to the COORD source
                    case COORD:
                        if (image.hasStrings()) {
                            // COORD copies from the default Area2 evaluation, and only when the
                            // image has strings; otherwise src stays null.
                            src = Area2.getDefault().getEvaluation();
                        }
                        break;
                    case BUILTIN:
                        // BUILTIN leaves src null, so null string values are written.
                        break;
                    default:
                        throw new IllegalStateException("unknown Level");
                }
                if (src != null) image.writeBinaryValue(
                        e, image.readFile(src),
                        image.readEvaluated(src), image.readValue(src));
                else image.setStringValues(e, 0, null);
            } else {
                for (Language l : parameter.getLanguages(e)) {
                    String dflt;
                    // Example: for a survey in two languages, the chosen level puts two entries
                    // into newValues, one per language.
                    switch (getLevel()) {
                        case COORD:
                            dflt = parameter.getTextForLanguage(l);
                            break;
                        case FACH:
                            dflt = parameter.getTextOrDefault(e, l);
                            break;
                        case BUILTIN:
                            dflt = parameter.getDefaultText(e, l);
                            break;
                        default:
                            throw new IllegalStateException("unknown Level");
                    }
                    newValues.put(l, dflt);
                }
                // Writes all languages in one call after the loop; newValues is created anew for
                // each setting.
                parameter.setStringValues(e, 0, newValues);
            }
            i++;
        }
    }


    protected abstract ResetLevel getLevel();

    abstract Evaluation getSurvey();

    @Override
    public String getName() {
        return "Auf Vorgabe zurücksetzen";
    }

    @Override
    public String getImageIconName() {
        return "tb_reset_to_default";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public String checkSelection(List<T> parameters) {
        return null;
    }

    @Override
    public String check(Object value) {
        return checkSelection((List<T>) value);
    }
}

package SourceFile;

import de.talvano.common.Language;

import java.util.List;
import java.util.Map;

/** Klasse um Antworten mit korrketem Filterzugriff auf andere Fragen zu setzen (für Formelfragen) */
class FormulaCalculation extends FilteredRule
{
	final QuestionnaireChannel formulaContext;
	/** Initialisiert das Modell mit der Rule und den Antworten, die bei der Evaluierung berücksichtigt werden sollen
	 *
	 *
	 * @param answers	die Antworten
	 * @param course	die Umfrageparameter
	 * @param language language to use
	 * @param rule			die Rule
	 * @param mode          Modus für den die Regel gebaut werden soll
	 */
	FormulaCalculation(Map<String, List<String>> answers, Course course, Language language, QuestionRule rule, QuestionnaireChannel mode)
	{
		super(answers, course, language, rule);
		// The superclass constructors do not call getMode(), so the mode can be set afterwards.
		formulaContext = mode;
	}

	/** Liefert den Modus, für den die Regel gebaut wird
	 *
	 * @return den Modus, für den die Regel gebaut wird
	 */
	@Override protected QuestionnaireChannel getMode()
	{
		return formulaContext;
	}
}

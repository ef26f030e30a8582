/*
 * Supplies the general course questions meant for every course. addQuestions puts a subheading
 * into the given block, followed by twenty-six statements rated on one seven-step agreement scale,
 * each with its own order number. The title, summary and description getters feed the catalog that
 * the base class's createCatalog builds before calling addQuestions.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.HashMap;

public class GeneralCourseCatalog extends QuestionCatalog {

    /**
     * Package-private, so only classes in this package can create this catalog.
     */
    GeneralCourseCatalog() {
    }

    @Override
    public String getTitle() {
        return "Fragen zur Veranstaltunga allgemein";
    }

    @Override
    public String getSummary() {
        return "Fragen zur Veranstaltung";
    }

    @Override
    public String getDescription() {
        return "Dieser Katalog sollte in allen Veranstaltungen gefragt werden.";
    }

    @Override
    int addQuestions(QuestionBlock3 block, int order) {
        // The subheading takes the first order number, so the statements start one after it.
        Frage.createSubHeading("Allgemein zur Veranstaltung", block, order++, false);

        @SuppressWarnings({"UnqualifiedMethodAccess"})
        final Language language = Language.getLanguage("de");

        // Range created under the catalog owning the block, with seven steps from 'trifft kaum zu'
        // to 'trifft vollkommen zu' and a LEFT optimum, shared by every statement below.
        AnswerRange range
                = AnswerRange.create(block.getCatalog().getId(), AnswerRangeType.SCALED, language,
                "trifft kaum zu", "trifft vollkommen zu", null, 7, 0, AnswerRangeOptimum.LEFT,
                new HashMap<ScaleAnswer, String>());
        // Each call uses the current order and then raises it, so the statements appear in the
        // order they are written here.
        addScaleItem("Der inhaltliche Aufbau der Veranstaltung ist logisch nachvollziehbar.", range, block, order++);
        addScaleItem("Die Veranstaltung ist gut organisiert.", range, block, order++);
        addScaleItem("Der Stoff wird anband von Beispielen veranschaulicht.", range, block, order++);
        addScaleItem("Die Relevanz der behandelten Themen wird nahegelegt.", range, block, order++);
        addScaleItem("Ein Bezug zwischen Theorie und Praxis wird hergestellt.", range, block, order++);
        addScaleItem("Ich werde zum Mitdenken motiviert.r." +
                "Zur kritischen Auseinandersetzung mit den behandelten Themen wird angeregt.", range, block, order++);
        addScaleItem("Die Dozentin/der Dozent kann Kompliziertes verständlich machen.", range, block, order++);
        addScaleItem("Die Dozentin/aer Dozent wirkt gut vorbereitet.", range, block, order++);
        addScaleItem("Die Dozentin/der Dozent spricht anregend.", range, block, order++);
        addScaleItem("Die Dozentin/der Dozent zeigt Engagement in der Lehrtätigkeit " +
                "und versucht, Begeisterung zu vermitteln.", range, block, order++);
        addScaleItem("Die Dozentin/der Dozent nimmt die Lehre wichtig.", range, block, order++);
        addScaleItem("Der Dozentin/dem Dozenten ist es wichtig, daß die Studierenden " +
                "etwas in der Veranstaltung lernen können.", range, block, order++);
        addScaleItem("Die Dozentin/der Dozent ist im Umgang mit den Studierenden freundlich und aufgeschlossen.",
                range, block, order++);
        addScaleItem("Die Dozentin/der Dozent ist kooperativ.", range, block, order++);
        addScaleItem("Die Veranstaltung ist interessant.", range, block, order++);
        // This statement and the pace statement below use the same range and optimum as the
        // positively phrased ones.
        addScaleItem("Die Veranstaltung zieht sich schleppend dahin.", range, block, order++);
        addScaleItem("Die Stoffmenge kann ich noch verkraften.", range, block, order++);
        addScaleItem("Das Tempo der Veranstaltung ist zu schnell.", range, block, order++);
        addScaleItem("Ich verstehe alles.", range, block, order++);
        addScaleItem("Ich lerne viel in der Veranstaltung.", range, block, order++);
        addScaleItem("Ich lerne etwas Sinnvolles und Wichtiges.", range, block, order++);
        addScaleItem("Das Thema der Veranstaltung interessiert mich.", range, block, order++);
        addScaleItem("Ich bereite mich auf die Veranstaltung vor oder bereite sie nach (z.B." +
                "durch Lesen).", range, block, order++);
        addScaleItem("Mein Arbeitsaufwand für die Veranstaltung ist verglichen mit anderen " +
                "Veranstaltungen hoch.", range, block, order++);
        addScaleItem("Der Besuch der Veranstaltung lohnt sich.", range, block, order++);
        addScaleItem("Der Besuch der Veranstaltung fördert mein Interesse am Studienfach.", range, block, order++);
        // Starting at 1: heading 1, statements 2 to 27, return value 28.
        return order;
    }
}

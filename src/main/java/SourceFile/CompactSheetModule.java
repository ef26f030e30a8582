/*
 * Builds a fixed German course-evaluation questionnaire in one block: general choice questions,
 * then course statements, then statements about the lecturer, then a closing free-text question.
 * addQuestions appends every element at a running position and returns the next free one. One
 * answer scale, created inside that call, is shared by all scaled statements. Title and summary
 * are constant strings, and the description is empty.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.HashMap;
import java.util.Vector;

public class CompactSheetModule extends QuestionCatalog {
	/**
	 * Package-private, so only classes in this package, such as Inventory01, can create this
	 * module.
	 */
	CompactSheetModule() {
	}
    
    @Override
    public String getDescription() {
        return "";
    }
    
    @Override
    public String getTitle() {
        return "Kompaktbogen";
    }
    
    @Override
    public String getSummary() {
        return "Fragen zur Lehrevaluation";
    }
    
    @Override
    int addQuestions(final QuestionBlock3 target, int order) {
        Frage.createSubHeading("Allgemein", target, order++, Boolean.FALSE);
        // A new Vector is built before each choice question instead of clearing this one, so a
        // list already handed to an earlier question is not altered.
        Vector<String> options=new Vector<String>();
        options.add(truncateText("Diplom"));
        options.add(truncateText("Magister"));
        options.add(truncateText("Lehramt"));
        options.add(truncateText("Bachelor"));
        options.add(truncateText("Master"));
        Frage.createSimpleChoice("In welchem Studiengang studierst Du", getBaseOrder(), target, order++, Boolean.FALSE, Boolean.FALSE, options);
        options=new Vector<String>();
        options.add(truncateText("Leistungsnachweis"));
        options.add(truncateText("benotete Prüfung"));
        options.add(truncateText("lediglich informativ"));
        Frage.createSimpleChoice("Welches Ziel verfolgst Du mit dieser Veranstaltung?", getBaseOrder(), target, order++, Boolean.FALSE, Boolean.FALSE, options);

		Frage.createSubHeading("Fragen zum Kurs allgemein", target, order++, Boolean.FALSE);
		Language lang=Language.getLanguage("de");
		AnswerRangeType range=AnswerRangeType.SCALED;
		// Created once under the id of the block's catalog and reused by the twelve scaled
		// statements below. Its left label is "trifft völlig zu" and its right label is "trifft
		// kaum zu", with the optimum on the left.
		AnswerRange scale=AnswerRange.create(target.getCatalog().getId(), range, lang, "trifft völlig zu", "trifft kaum zu", null, Integer.valueOf(4), Integer.valueOf(0), AnswerRangeOptimum.LEFT, new HashMap<>());
        addScaleItem("Das geforderte Vorwissen ist ausreichend.", scale, target, order++);
        addScaleItem("Die Lehr- und Lernziele sind gut erkennbar.", scale, target, order++);
        addScaleItem("Die Organisation war gut.", scale, target, order++);
        addScaleItem("Die Themen wurden augewogen behandelt.", scale, target, order++);
        addScaleItem("Der Umfang war angemessen.", scale, target, order++);
        addScaleItem("Der Aufbau ist nachvollziehbar", scale, target, order++);
        addScaleItem("Die Veranstaltung ist klar strukturiert.", scale, target, order++);
        options=new Vector<String>();
        options.add(truncateText("zu hoch"));
        options.add(truncateText("hoch"));
        options.add(truncateText("angemessen"));
        options.add(truncateText("zu niedrig"));
        Frage.createSimpleChoice("Den Schwierigkeitsgrad finde ich \u0085", getBaseOrder(), target, order++, Boolean.FALSE, Boolean.FALSE, options);
        
		Frage.createSubHeading("Fragen zur Dozentin", target, order++, Boolean.FALSE);
		// This second subheading directly follows the first and supplies the sentence stem that
		// each of the five following statements completes.
		Frage.createSubHeading("Die Dozentin...", target, order++, Boolean.FALSE);
		addScaleItem("ist auf dem aktuellen Stand.", scale, target, order++);
		addScaleItem("erklärt auch schwierige Zusammenhänge ausführlich.", scale, target, order++);
		addScaleItem("bringt einfache Sachverhalte auf den Punkt.", scale, target, order++);
		addScaleItem("regt zur Nachfrage an.", scale, target, order++);
		addScaleItem("hat eine klare Gliederung.", scale, target, order++);
        // The free-text question is added last, so its position is the one just before the
        // returned value.
        Frage.createFreetextSimple("Welche Verbesserungsvorschläge hast Du:", target, order++, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
        return order;
    }
}

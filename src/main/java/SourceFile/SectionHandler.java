package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import org.xml.sax.Attributes;

/**
 * Legt den Fragenkatalog an und importiert Ueberschriften als Abschnitte.
 */
public class SectionHandler extends OqfImportHandler {
	/**
	 * -1 means no heading has been read yet, so positions come from the ORDER attribute.
	 */
	private int nextOrder = -1;
	/** wenn gesetzt, wird fuer jede Ueberschrift ein eigener Block angelegt */
	private boolean createsGroup;

	public SectionHandler(QuestionnaireImportTask task) {
		super(task);
	}

	@Override
	protected void startQuestionnaire(Attributes attrs) {
		String title = attrs.getValue("NAME");
		String subtitle = attrs.getValue("DESCRIPTION");
		String about = attrs.getValue("ABOUT");
		survey = FragenkatalogQuestionCatalog.create(title, Language.getLanguage("de"), importContext.getEvaluation(), subtitle, about, 0, true);
		currentBlock = survey.getRootBlock();
		// In single block mode all headings stay in the root block.
		createsGroup = !Initializer.isSingleBlockMode();
	}

	@Override
	protected void startHeading(Attributes attrs) {
		String title = attrs.getValue("NAME");
		int order = readPlace(attrs);
		if (createsGroup) {
			currentBlock = QuestionBlock3.createFromData(new QuestionBlockDescriptor(title, survey.getRootBlock(), order, false, false, RepeatScope.VERANSTALTUNG));
			nextOrder = 1;
		} else {
			nextOrder = order;
		}
		// Every new block restarts numbering: the heading takes 1 and the following items 2, 3, and
		// so on. In single block mode numbering continues from the heading's position.
		question = Frage.createWithAnswers(new QuestionSpec(null, null, title, QuestionType3.SUB_HEADING, currentBlock, nextOrder++, Boolean.FALSE, Boolean.FALSE, null, null, null, null, null, false), null);
	}

	/**
	 * Nach der ersten Ueberschrift werden die Positionen fortlaufend vergeben, sonst aus dem Attribut gelesen.
	 */
	@Override
	protected int readPlace(Attributes attrs) {
		// Example: after a heading the next three calls return 2, 3, 4 regardless of ORDER.
		if (nextOrder != -1) {
			return nextOrder++;
		} else {
			return readIntAttribute(attrs, "ORDER");
		}
	}
}

/*
 * Renders the exam as a sample-solution sheet: no blank pages or answer lines, each question's
 * stored sample solution printed in italics under a gray top border, and each answer box styled by
 * whether it is a correct choice. Only the current exam model is rendered.
 */
package SourceFile;

import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SampleSolutionExport extends AnswerSheetPdfExport {

	@Override
	protected OType getAnswerType(QuestionItem2 row, final String answer) {
		Frage frage = row.question();
		return resolveAnswerType(frage, answer, language, permutation, needsSpecialLayout(frage));
	}

	@Override
	protected boolean hasBlankPages() {
		return false;
	}

	@Override
	protected boolean showAnswerLines() {
		return false;
	}

	@Override
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 row, PdfPTable answerTable, Long countid, Long respnr,
			boolean countPrinted) {
		// Questions without a sample solution add nothing; the cell is added to answerTable
		// directly, so the method returns null either way.
		String sampleSolution = row.question().getSampleSolution();
		if (sampleSolution == null) {
			return null;
		}
		// erstmal - fixes Format, wenn sie vorliegt
		PdfPCell sampleCell = new PdfPCell();
		// evtl. gleich wie "Hinweis" formatieren?
		UnitConverter.textExtractor(sampleCell, sampleSolution, FontSpec.of(getFontSize(), Font.ITALIC),
				getDefaultFont(), UnitConverter.defaultLayout);
		sampleCell.setBorder(Rectangle.TOP);
		sampleCell.setBorderColor(Color.gray);
		answerTable.addCell(sampleCell);
		return null;
	}

	private static final Logger logger3 = Logger.getLogger(SampleSolutionExport.class.getName());

	public static OType resolveAnswerType(Frage frage, String answerText, Language language, OrderMapper orderMapper,
			boolean isCodedValue) {
		// For coded answers the text is a code: for example codes ["1","2","3"] and answer "2"
		// give index 1, which the mapper may move to its permuted position before the display
		// value at that index replaces the text.
		if (isCodedValue) {
			List<String> codedValues = frage.getNumberValues(language);
			List<String> answerValues = frage.getValues(language);
			int index = codedValues.indexOf(answerText);
			if (index < 0) {
				logger3.log(Level.SEVERE, "could not find coded answer");
				return OType.EMPTY;
			}
			if (orderMapper != null) {
				index = orderMapper.mapIndex(index, frage);
			}
			answerText = answerValues.get(index);
		}
		boolean selected;
		// For K-prim questions the first character is a sign: "+x" is selected when x has a
		// positive answer index, "-x" when it does not.
		if (Initializer.isFrida() && frage.isKPrim()) {
			selected = (frage.getAnswerIndex(answerText.substring(1)) > 0) == answerText.startsWith("+");
		} else {
			selected = AnswerState.fromCode(frage.getAnswerIndex(answerText)).matches(true);
		}
		return frage.getOType().withStyle(true, selected, false, false);
	}

	@Override
	protected String getPrefix() {
		return Messages.getString("klaussamplesolution.samplesolution");
	}

	@Override
	public boolean shouldSkip(FragenkatalogQuestionCatalog model) {
		// Every catalog except the exam model is skipped.
		return !model.equals(KlausApplication.getExamModel());
	}

	@Override
	protected void addNumberAnswers(QuestionItem2 pr, PdfPTable answerTable) {
	}

	@Override
	protected ReorderingFilter getHelper() {
		if (helper == null) {
			helper = new NonDiagnosticFilter(this);
		}
		return helper;
	}

	@Override
	protected QuestionRule getHelperRenderer() {
		return getHelper();
	}

}

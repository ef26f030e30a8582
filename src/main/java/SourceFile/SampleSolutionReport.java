/*
 * PDF question document variant that prints sample solutions. Blank pages and answer lines are
 * turned off, and number answers add nothing. Where the empty answer cell would go, it prints the
 * question's sample solution in italics with a gray top border. Answer styling goes through
 * resolveAnswer, which turns a coded answer into its display text, applies the variant's
 * permutation and styles the question's answer type from the resulting answer state. Catalogs
 * other than the current exam model are skipped.
 */
package SourceFile;

import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SampleSolutionReport extends QuestionPdfDocument {

    private static final Logger LOG = Logger.getLogger(SampleSolutionReport.class.getName());

    @Override
    protected OType getAnswerType(QuestionItem2 item, String answer) {
        Frage question = item.question();
        // The mapper is the variant's permutation and the coded flag whether the layout passes
        // codes, so a coded answer resolves to the same value text the question displays.
        return resolveAnswer(question, answer, language, permutation, needsSpecialLayout(question));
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
    protected PdfPCell addEmptyAnswerCell(QuestionItem2 item, PdfPTable table, Long startId, Long endId, boolean alignNumeric) {
        String solution = item.question().getSampleSolution();
        // A question without a sample solution gets no cell, and null is returned to the caller.
        if (solution == null) {
            return null;
        }
        final PdfPCell cell = new PdfPCell();
        UnitConverter.textExtractor(cell, solution, FontSpec.withStyle(getTextFont(), Font.ITALIC),
                getDefaultFont(), UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.TOP);
        cell.setBorderColor(Color.gray);
        table.addCell(cell);
        return cell;
    }

    public static OType resolveAnswer(Frage question, String answer, Language language,
                                      OrderMapper mapper, boolean coded) {
        if (coded) {
            // Codes and texts are treated as parallel lists: the position found among the codes is
            // used to read the text.
            final List<String> codes = question.getNumberValues(language);
            final List<String> texts = question.getValues(language);
            int ix = codes.indexOf(answer);
            // An unknown code is logged and yields EMPTY instead of an exception.
            if (ix < 0) {
                LOG.log(Level.SEVERE, "could not find coded answer");
                return OType.EMPTY;
            }
            // Without a mapper the index is used as found; with one, for example, code index 2
            // mapped to 0 selects the first text.
            if (mapper != null) {
                ix = mapper.mapIndex(ix, question);
            }
            answer = texts.get(ix);
        }
        // Uncoded answers reach this step unchanged and are looked up by their text directly.
        final AnswerState state = AnswerState.of(question.getAnswerIndex(answer));
        return question.getOType().withStyle(true, state.matches(true), false, false);
    }

    @Override
    protected String getPrefix() {
        return Messages.getString("klaussamplesolution.samplesolution");
    }

    @Override
    public boolean shouldSkip(FragenkatalogQuestionCatalog catalog) {
        // Every catalog except the one equal to the current exam model is skipped.
        return !catalog.equals(KlausApplication.getExamModel());
    }

    @Override
    protected void addNumberAnswers(QuestionItem2 row, PdfPTable table) {

    }

    @Override
    protected ReorderingFilter getHelper() {
        // Created on first use and cached in the inherited helper field; later calls return the
        // same filter.
        if (helper == null) {
            helper = new NonDiagnosticFilter(this);
        }
        return helper;
    }

    @Override
    protected QuestionRule getHelperRenderer() {
        // Returns the same object as getHelper, so both roles share one filter instance.
        return getHelper();
    }
}

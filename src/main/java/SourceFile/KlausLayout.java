/*
 * Sample-solution variant of the side-by-side layout: it prints only the catalog equal to the
 * current exam model and takes each answer marker type from
 * SampleSolutionExport.resolveAnswerType. It puts a note cell where an empty answer cell would go,
 * adds no number answers, and turns off blank pages, extra pages and answer lines. Its filter
 * hides questions in licensed blocks, and the same filter instance also serves as the helper
 * renderer.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.model.Frage;

public class KlausLayout extends BesideLayout {
  public KlausLayout() {
  }

  @Override
  protected OType getAnswerType(QuestionItem2 pr, String number) {
    Frage q = pr.question();
    return SampleSolutionExport.resolveAnswerType(q, number, language, permutation,
        needsSpecialLayout(q));
  }

  @Override
  protected PdfPCell addEmptyAnswerCell(QuestionItem2 row, PdfPTable t, Long last,
      Long current, boolean ownPage) {
    // Only the note cell is added, and null is returned in place of a created answer cell.
    addNoteCell(row, t);
    return null;
  }

  @Override
  protected void addNumberAnswers(QuestionItem2 pr, PdfPTable t) {

  }

  @Override
  protected boolean hasBlankPages() {
    return false;
  }

  @Override
  protected boolean isExtraPageEnabled() {
    return false;
  }

  @Override
  protected boolean showAnswerLines() {
    return false;
  }

  @Override
  protected String getPrefix() {
    return Messages.getString("klaussamplesolution.samplesolution");
  }

  @Override
  public boolean shouldSkip(FragenkatalogQuestionCatalog cat) {
    return !cat.equals(KlausApplication.getExamModel()); // only for exams
  }

  @Override
  protected ReorderingFilter getHelper() {
    // The filter is created on first use and cached in the inherited helper field, so
    // getHelperRenderer hands out the same instance.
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

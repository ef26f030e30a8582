/*
 * Reordering filter used by the sample-solution renderers: a question is visible only outside
 * licensed blocks and when the base filter also shows it. Each constructor only passes its
 * renderer to the base.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Extension of the reordering filter which also hides questions in licensed blocks.
 */
public class NonDiagnosticFilter extends ReorderingFilter {
  public NonDiagnosticFilter(KlausLayout klausSolution) {
    super(klausSolution);
  }
  public NonDiagnosticFilter(SampleSolutionExport klausSolution) {
    super(klausSolution);
  }
  public NonDiagnosticFilter(SampleSolutionReport klausSolution) {
    super(klausSolution);
  }
  public NonDiagnosticFilter(AnswerPdfExportAdapter klausSolution) {
    super(klausSolution);
  }

  @Override
  public boolean isVisible(Frage fr, Person subject) {
    return !fr.isInLicensedBlock() && super.isVisible(fr, subject);
  }
}

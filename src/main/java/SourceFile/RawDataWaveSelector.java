package SourceFile;

import java.util.Collection;

/**
 * Course selector that lists every course of the given evaluation.
 */
class RawDataWaveSelector extends ValueComboBox<Course> {

 final Evaluation evaluation;
 final RawDataExportPanel panel;

 RawDataWaveSelector(RawDataExportPanel panel, Evaluation evaluation) {
  // The list is filled once the evaluation is set, as AreaComboBox does.
  super(false, null);
  this.panel = panel;
  this.evaluation = evaluation;
  initialize(true);
 }

 @Override // SourceFile.ValueComboBox
 protected Collection<Course> calculateWidth() {
  return this.evaluation.getCourses();
 }
}

package SourceFile;

import java.util.Collection;

/**
 * Course selector that lists every course of the given evaluation.
 */
class RawDataWaveSelector extends ValueComboBox<Course> {

 final Evaluation evaluation;
 final RawDataExportPanel panel;

 RawDataWaveSelector(RawDataExportPanel panel, Evaluation evaluation) {
  this.panel = panel;
  this.evaluation = evaluation;
 }

 @Override // SourceFile.ValueComboBox
 protected Collection<Course> calculateWidth() {
  return this.evaluation.getCourses();
 }
}

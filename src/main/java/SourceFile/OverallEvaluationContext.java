package SourceFile;

import de.talvano.common.Language;

/**
 * Supplies the project context for the overall evaluation panel. The project is the application
 * database, and the language comes from the panel's details table, or is null before that table
 * exists.
 */
class OverallEvaluationContext implements ProjectContext {

 final OverallEvaluationPanel panel;

 OverallEvaluationContext(OverallEvaluationPanel panel) {
  this.panel = panel;
 }

 @Override // SourceFile.ProjectContext
 public Evaluation getProject() {
  return Application.getDatabase();
 }

 @Override // SourceFile.ProjectContext
 public Language getLanguage() {
  return this.panel.detailsTable == null ? null : this.panel.detailsTable.getLanguage();
 }
}

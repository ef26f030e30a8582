/*
 * Read-only table panel listing the exam parts with their pass rules, backed by one
 * ExamPartTableModel that is created lazily. onLeave creates the model on its first call and
 * returns it afterwards. getHeaderText and reloadParts refill the model, and getPartCount reads
 * its row count. Search, editing, the column menu and the corner are switched off, no editor or
 * tabs are supplied, and item display and data setting do nothing.
 */
package SourceFile;

import java.util.List;

public class ExamPartGradesPanel extends BasePanel<QuestionBlock3> {

  private ExamPartTableModel model;

  public ExamPartGradesPanel() {
    super(DetailLevel.SIMPLE_ONLY_INSPECTOR, true);
    // On Linux the rows get a fixed height of 20 pixels; on other systems the base class height is
    // kept.
    if (DesktopIntegration.isLinux()) {
      table.setRowHeight(20);
    }
  }

  
  @Override
  protected String isShowErrorDialog() {
    return "Noten nach Prüfungsteil";
  }

  @Override
  public String getFinishError() {
    return isShowErrorDialog();
  }

  
  @Override
  public String getAction() {
    return isShowErrorDialog();
  }

  /**
   * The icon of the grading perspective that holds the panel, see {@link GradeSchemaPerspective#getKey()}.
   */
  @Override
  public String getIconName() {
    return "klaus_icon_notenstufen";
  }

  
  @Override
  protected AbstractDataTableModel<QuestionBlock3> onLeave() {
    if (model==null) {
      model = new ExamPartTableModel();
    }
    return model;
  }

  
  @Override
  protected void getHeaderText() {
    // onLeave must run first so that model is not null when reload is called.
    onLeave();
    model.reload();
  }

  /**
   * Reads the exam parts again, see {@link #getHeaderText()}.
   */
  public void reloadParts() {
    getHeaderText();
  }

  /**
   * The number of exam parts shown.
   */
  public int getPartCount() {
    // Goes through onLeave rather than the field, so this also works before any reload; a fresh
    // model reports 0 rows until reload fills it.
    return onLeave().getRowCount();
  }

  
  @Override
  protected boolean supportsSearch() {
    return false;
  }

  
  @Override
  protected boolean isEditable() {
    return false;
  }

  
  @Override
  protected boolean hasColumnMenu() {
    return false;
  }

  
  @Override
  protected boolean isCornerEnabled() {
    return false;
  }

  
  @Override
  protected AbstractModelEditor<QuestionBlock3> getTitle() {
    return null;
  }

  
  @Override
  protected List<ObservableTab<QuestionBlock3>> onEnter() {
    return null;
  }

  
  @Override
  protected void showItem(QuestionBlock3 item) {
  }

  
  @Override
  protected void setData(QuestionBlock3 examPart) {

  }

}

/*
 * Abstract view step whose help line reports how many scans are still at
 * ProcessingStage.ID_INVALID, and which is enabled only once the scan directories are analysed and
 * hold at least one recognised page. Subclasses supply the RecoPanel through createPanel.
 * createContent stores that panel, so it must run before refresh or createAction, which both use
 * it.
 */
package SourceFile;

import javax.swing.JComponent;

public abstract class CornersRecoView extends HelpTextItem {

  /**
   * Null until createContent runs; assigned only there.
   */
  private RecoPanel panel;

  protected abstract RecoPanel createPanel();

  CornersRecoView(ViewRegistry v) {
    super(v);
  }

  @Override
  public String getFinishError() {
    return Messages.getString("recocornersview.ti"); //$NON-NLS-1$
  }

  @Override
  public String[] getLines() {
    // The count is read afresh from the scan directories each time the lines are built, so the
    // text follows the current processing state.
    return new String[] { Messages.getString("recocornersview.numleft.lb", countIdsLeft())
    //$NON-NLS-1$           
    };
  }

  private int countIdsLeft() {
    ScanDirectories recoData = Application.getScanDirectories();
    return recoData.getCount(ProcessingStage.ID_INVALID);
  }

  @Override
  protected String isShowErrorDialog() {
    return Messages.getString("recocornersview.ti"); //$NON-NLS-1$
  }

  @Override
  public String getTitleKey() {
    return Messages.getString("recocornersview.ti"); //$NON-NLS-1$
  }

  @Override
  public String getAction() {
    return Messages.getString("recocornersview.tt"); //$NON-NLS-1$
  }

  @Override
  public void refresh() {
    super.refresh();
    // The base refresh runs first, then recognition is started on the panel stored by
    // createContent.
    panel.startReco();
  }

  @Override
  public void reload() {
  }

  @Override
  public ActionTask createAction() {
    return panel.createTask(Application::refreshAll);
  }

  @Override
  protected JComponent createContent() {
    panel = createPanel();
    return panel.getContentComponent();
  }

  @Override
  public String getIconName() {
    return "corners_ids"; //$NON-NLS-1$
  }

  @Override
  public boolean isEnabled() {
    ScanDirectories recoData = Application.getScanDirectories();
    // Both conditions must hold: a finished analysis with zero recognised pages still leaves the
    // step disabled.
    return recoData.isAnalysed() && recoData.countRecPages() > 0;
  }
}

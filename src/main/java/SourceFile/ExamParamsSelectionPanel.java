/*
 * Selection panel for the import wizard's second step, in simple inspector mode. Its header holds
 * four buttons whose listeners call back into this panel. The panel then changes the tick set in
 * the step's ExamParamsTableModel, for either all visible rows or only the highlighted ones.
 * onLeave creates that model lazily and stores it on the step, so the step, the panel and the
 * columns share one tick set.
 */
package SourceFile;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;

import net.miginfocom.layout.CC;

class ExamParamsSelectionPanel extends BasePanel {
  final ExamParamsSelectStep step;

  ExamParamsSelectionPanel(ExamParamsSelectStep examParamsSelectStep) {
    super(DetailLevel.SIMPLE_ONLY_INSPECTOR, false);
    step = examParamsSelectStep;
    // The view is built once the step is known: its header creates the step's table.
    initView();
  }

  @Override
  protected ScrollablePanel createHeader2(Color background) {
    // Called first so that the step's table model exists before any button or row reads it.
    onLeave();
    JButton btSelectAll = GuiFactory.createButton(Messages.getString("examparams.import.select.all.bt"));
    btSelectAll.addActionListener(new SelectAllListener5(this));

    JButton btUnselectAll = GuiFactory.createButton(Messages.getString("examparams.import.unselect.all.bt"));
    btUnselectAll.addActionListener(new UnselectAllListener(this));

    JButton btSelectSelected = GuiFactory.createButton(Messages.getString("examparams.import.select.selected.bt"));
    btSelectSelected.addActionListener(new SelectSelectedListener2(this));

    JButton btUnselectSelected = GuiFactory.createButton(Messages.getString("examparams.import.unselect.selected.bt"));
    btUnselectSelected.addActionListener(new UnselectSelectedListener(this));

    ScrollablePanel panel = new ScrollablePanel();
    panel.setBackground(background);

    // Growing empty labels on both sides keep the buttons centred.
    panel.add(GuiFactory.createLabel(), new CC().growX().pushX());

    panel.add(btSelectAll);
    // An unrelated gap separates the whole-list buttons from the highlighted-row buttons.
    panel.add(btUnselectAll, new CC().gapAfter("unrel"));
    panel.add(btSelectSelected);
    panel.add(btUnselectSelected);

    panel.add(GuiFactory.createLabel(), new CC().growX().pushX());

    return panel;
  }

  @Override
  protected AbstractModelEditor<ParamEntry> getTitle() {
    return null;
  }

  @Override
  protected List<ObservableTab<ParamEntry>> onEnter() {
    return null;
  }

  public void selectAll() {
    // The model only ticks pending rows, so rows with nothing to import stay unticked.
    step.table.selectAll(getVisibleItems());
  }

  public void unselectAll() {
    // Unticking removes the rows from the set whether or not they are pending.
    step.table.deselectAll(getVisibleItems());
  }

  public void selectSelected() {
    step.table.selectAll(getActionItems());
  }

  /**
   * Returns the highlighted table rows. The result is empty when no row is highlighted, and a
   * single row goes through getSelected.
   */
  private List<ParamEntry> getActionItems() {
    if (table.getSelectedRow() < 0) {
      return new Vector<>();
    }

    // With several rows selected, use all selected items
    if (table.getSelectedRowCount() != 1) {
      return getSelectedItems();
    }

    Vector<ParamEntry> returnList = new Vector<>();
    returnList.add((ParamEntry) getSelected());
    return returnList;
  }

  public void unselectSelected() {
    step.table.deselectAll(getActionItems());
  }

  @Override
  public String getSubtitle() {
    return "";
  }

  @Override
  public String getTooltip() {
    return "";
  }

  @Override
  public String getAction() {
    return "";
  }

  /**
   * The panel sits inside its wizard step and has no view button: it takes the step's title and no icon.
   */
  @Override
  protected String isShowErrorDialog() {
    return step.getTitle();
  }

  @Override
  public String getFinishError() {
    return isShowErrorDialog();
  }

  @Override
  public String getIconName() {
    return "";
  }

  @Override
  protected AbstractDataTableModel<ParamEntry> onLeave() {
    // Created once and reused, so ticks survive a later header rebuild.
    if (step.table == null) {
      step.table = new ExamParamsTableModel(step);
    }
    return step.table;
  }

  protected void onRowSelected(ParamEntry row) {
  }

  protected void onRowUnselected(ParamEntry row) {
  }

  @Override
  protected void getHeaderText() {
  }

  @Override
  protected void setData(Object newData) {
    // setData and showItem only reach the empty row hooks, so clicking a row leaves the tick set
    // unchanged.
    onRowUnselected((ParamEntry) newData);
  }

  @Override
  protected void showItem(Object item) {
    onRowSelected((ParamEntry) item);
  }
}

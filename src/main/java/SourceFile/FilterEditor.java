/*
 * Keeps one FilterSet in step between FilterDialog2 and its string form. loadFilter parses a
 * string and pushes the catalogs and filters into the dialog. The dialog reports user choices back
 * through onSelectionChanged, and getFilterString serializes whichever set is current. Both input
 * paths also refresh the label text.
 */
package SourceFile;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows the current filter description next to a button opening FilterDialog2, and keeps the chosen
 * FilterSet for serialisation.
 */
class FilterEditor implements SelectionListener3
{

  private final FilterDialog2 filterDialog;

  private final JButton button;

  private final JLabel filterLabel;

  private final MigPanel content;

  private FilterSet filterSet;

  final ParamEditor owner;

  public FilterEditor(ParamEditor owner)
  {
    this.owner = owner;
    filterDialog = new FilterDialog2(this);

    button = ComponentFactory.createDialogButton(filterDialog);

    filterLabel = ComponentFactory.createLabel2("ohne Filterung");

    content = new MigPanel();
    content.add(filterLabel);
    content.add(button);
  }

  public void setButtonEnabled(boolean show)
  {
    button.setEnabled(show);
  }

  public JComponent getComponent()
  {
    return content;
  }

  @Override
  public void onSelectionChanged(List<Filter3> filters, boolean orAll)
  {
    filterSet = new FilterSet(orAll, filters);
    filterLabel.setText(FilterDialog2.describeFilters(filterSet.getFilters()));
  }

  public void loadFilter(String filterString)
  {
    // owner.owner.getEvaluation() supplies the evaluation that the parsed filters are resolved
    // against. The catalogs are then handed to the dialog before the filters.
    filterSet = FilterType2.parseFilterSet(filterString, owner.owner.getEvaluation());
    filterDialog.setCatalogs(owner.owner.getEvaluation().getCatalogs());
    filterDialog.setFilters(filterSet.getFilters(), filterSet.isMatchAll());
    filterLabel.setText(FilterDialog2.describeFilters(filterSet.getFilters()));
  }

  public String getFilterString()
  {
    // filterSet stays null until loadFilter or a selection change has run, so before that this
    // passes null to toJsonString.
    return FilterType2.toJsonString(filterSet);
  }

}

/*
 * A JList that swaps its model for a filtered copy made by a FilterableListModel and can swap the
 * original back. applyFilter saves the current model as the unfiltered one only while no filter is
 * active, so each new filter string runs against that saved original and never against an earlier
 * filtered result. resetFilter puts the original back, and setModel resets before it replaces the
 * model. Subclasses can react through onFilterApplied and onFilterReset.
 */
package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

/**
 * A filterable list
 *
 * @param <T> The type of the list elements
 */
public class FilteredList<T> extends JList<T> {
  private static final Logger LOG = Logger.getLogger(FilteredList.class.getName());
  private static final String FILTER_LIST_TITLE = Messages.getString("reco.ti.filter.list");

  private JTextComponent textComponent;
  private FilterableListModel<T> filter;
  private ListModel<T> unfilteredModel;
  /**
   * True while the list shows a filtered model and unfilteredModel holds the original.
   */
  private boolean filtered = false;

  public FilteredList(FilterableListModel<T> filter) {
    this.filter = filter;
  }

  public FilteredList(FilterableListModel<T> filter, JTextComponent textComponent) {
    this.filter = filter;
    setTextComponent(textComponent);
  }

  protected void onFilterApplied() {
    // Nothing to do
  }

  protected void onFilterReset() {
    // Nothing to do
  }

  public void setTextComponent(JTextComponent textComponent) {
    this.textComponent = textComponent;
  }

  @Override
  public void setModel(ListModel<T> model) {
    // Resetting first clears the filtered flag, so the next applyFilter saves this new model as
    // its original, not the old one.
    resetFilter();
    super.setModel(model);
  }

  public boolean filterByText() {
    return textComponent != null && applyFilter(textComponent.getText());
  }

  public boolean applyFilter(String filterString) {
    // Example: filtering by "a" and then by "ab" saves the model only on the first call; the
    // second call filters that same original.
    if (!filtered) {
      unfilteredModel = getModel();
    }

    if (filter == null) {
      return false;
    }

    ListModel<T> newModel = filter.filter(unfilteredModel, filterString);

    // An equal result leaves the list and the filtered flag as they are and returns false,
    // although the original was already saved above.
    if (getModel().equals(newModel)) {
      // Filter hasn't changed anything
      return false;
    }

    super.setModel(newModel);
    filtered = true;

    revalidate();

    onFilterApplied();
    return true;
  }

  public void resetFilter() {
    if (!filtered) {
      // No filter has been applied, return.
      return;
    }

    if (unfilteredModel != null) {
      super.setModel(unfilteredModel);
      filtered = false;

      revalidate();

      onFilterReset();
    } else {
      LOG.log(Level.SEVERE, "The reset list is null. List model != null expected while resetting filter on list");
    }
  }

  public static String getFilterListTitle() {
    return FILTER_LIST_TITLE;
  }

  public boolean isFiltered() {
    return filtered;
  }
}

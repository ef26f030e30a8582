/*
 * Presents answer ranges through an AnswerRangeView, which serves both as the catalog model and as
 * the displayed component. Change callbacks from the tree host call refresh, and onRefresh resets
 * the view. Insert callbacks refresh only when matchesFlags accepts the item, or the parent group,
 * with the passed arguments.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Ansicht der Antwortbereiche; {@code useCombo} wird an die Basisklasse
 * weitergereicht.
 * 
 */
@SuppressWarnings("javadoc")
public class ConfigurableTreePanel extends AbstractCatalogView {
  @SuppressWarnings("unused")
  private static final Logger LOGGER = Logger
      .getLogger(ConfigurableTreePanel.class.getName());

  private AnswerRangeView treeView;

  /**
   * Erzeugt die Ansicht.
   * 
   * @param context
   *          Fragenkatalog-Kontext
   * @param treeHost
   *          Tree-Host
   * @param useCombo
   *          wird an die Basisklasse weitergereicht
   */
  public ConfigurableTreePanel(SurveyContext context, ElementController<?> treeHost,
      boolean useCombo) {
    super(context, useCombo);
    treeView = new AnswerRangeView(treeHost);
  }

  @Override
  protected CatalogModel<DAnswerRange> getModel() {
    return treeView;
  }

  @Override
  public int getFlags() {
    return 128;
  }

  @Override
  public JComponent createComponent() {
    return treeView.getComponent();
  }

  @Override
  public void insertInto(Item<?> item, QuestionBlock<?> targetState) {
    // not implemented
  }

  @Override
  public void notifyChange(Item<?> item, QuestionBlock<?> to) {
    // Row, column and source are read before refresh and handed to selectCell afterwards, so the
    // previously selected cell is selected again after the refresh.
    int row = treeView.getSelectedRow();
    int col = treeView.getSelectedColumn();
    Survey src = treeView.getSelectedSource();
    refresh();
    treeView.selectCell(src, row, col);
  }

  @Override
  public void insertElements(QuestionBlock<?> parent, QuestionBlock<?> block,
      Item<?> item, Integer arg2, Integer... arg3) {
    if (matchesFlags(item, arg2, arg3)) {
      refresh();
    }
  }

  @Override
  public void insertElement(QuestionBlock<?> block, Item<?> item,
      Integer arg2, Integer... arg3) {
    if (matchesFlags(item, arg2, arg3)) {
      refresh();
    }
  }

  @Override
  public void insertGroup(QuestionBlock<?> parent, QuestionBlock<?> block,
      Integer arg2, Integer... arg3) {
    // Group inserts are checked against the parent block, not against the inserted block.
    if (matchesFlags(parent, arg2, arg3)) {
      refresh();
    }
  }

  public List<? extends Item<?>> getSelectedRows() {
    return null;
  }

  public Collection<DAnswerRange> getItems() {
    return treeView.getItems();
  }

  /**
   * The catalog is whichever source is currently selected in the view, so the result follows the
   * selection.
   */
  public Survey getCatalog() {
    return treeView.getSelectedSource();
  }

  @Override
  public void onRefresh() {
    treeView.reset();
  }

}

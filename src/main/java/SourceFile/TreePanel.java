/*
 * Shows questions through a CodeplanQuestionPanel that is both the catalog model and the
 * component. Host notifications trigger refresh: changes always do, inserts only when matchesFlags
 * accepts the item, or the parent for groups. onRefresh resets the view, and getQuestions returns
 * the view's items.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Klasse zur Verwaltung des Fragenbaums.
 * 
 */
@SuppressWarnings("javadoc")
public class TreePanel extends AbstractCatalogView
{

  private static final Logger LOGGER = Logger.getLogger(TreePanel.class
      .getName());

  protected CodeplanQuestionPanel treeView;

  /**
   * @param context
   *          Fragenkatalog-Kontext
   * @param treeHost
   *          Tree-Host
   */
  public TreePanel(SurveyContext context, ElementController<?> treeHost) {
    // false is passed for the base-class flag that ConfigurableTreePanel lets callers choose.
    super(context, false);
    treeView = new CodeplanQuestionPanel(treeHost);
  }

  @Override
  protected CatalogModel<AbstractQuestion<?>> getModel() {
    return treeView;
  }

  @Override
  public int getFlags() {
    return 64;
  }

  @Override
  public JComponent createComponent() {
    return treeView.getComponent();
  }

  @Override
  public void insertInto(Item<?> item, QuestionBlock<?> to) {
  }

  @Override
  public void notifyChange(Item<?> item, QuestionBlock<?> to) {
    // Unlike the answer-range view, no selected cell is restored after the refresh.
    refresh();
  }

  @Override
  public void insertElements(QuestionBlock<?> parent, QuestionBlock<?> targetState,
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
    if (matchesFlags(parent, arg2, arg3)) {
      refresh();
    }
  }

  public List<AbstractQuestion<?>> getQuestions() {
    return treeView.getItems();
  }

  @Override
  public void onRefresh() {
    treeView.reset();
  }
}

/*
 * Shows the survey catalogs in a numbered tree that accepts filter-question drops. The base view
 * is built over a NumberedTreeModel whose DefaultTreeModel asks each node whether it allows
 * children. The catalogs are loaded once at construction when a context exists. Each block with
 * numbers gets them assigned before the base class builds its node.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel um Filter zu setzen
 * 
 */
public class ConditionFilterPanel extends BaseTreeView {
  @SuppressWarnings("unused") private static final Logger LOGGER = Logger
      .getLogger(ConditionFilterPanel.class.getName());

  /**
   * @param host
   *          TreeHost
   * @param context
   *          SurveyContext
   */
  public ConditionFilterPanel(ElementController<?> host, SurveyContext context) {
    super(host, context, true, new NumberedTreeModel(
        new DefaultTreeModel(new DefaultMutableTreeNode(), true)));
    if (context != null) {
      setElements(context.getCatalogs());
    }
  }

  @Override
  public DefaultMutableTreeNode createNode(QuestionBlock<?> block) {
    if (block.hasNumbers()) {
      ((NumberedTreeModel) getTree()).assignNumbers(block);
    }
    return super.createNode(block);
  }

  @Override
  public int getFlags() {
    return 32;
  }

  @Override
  protected AbstractTreeTransferHandler installMouseListener() {
    // Drops go to a FilterTreeTransferHandler, whose transfer type 32 equals this view's flags.
    return new FilterTreeTransferHandler(this);
  }
}

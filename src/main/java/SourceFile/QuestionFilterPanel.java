/*
 * Reorderable tab that loads the context's catalogs at construction and handles drops with a
 * FilterDropHandler, whose transfer type 256 equals this tab's flags.
 */
package SourceFile;

import java.util.logging.Logger;

/**
 * Panel zur Anzeige der Fragenfilter.
 * 
 */
@SuppressWarnings("serial")
public class QuestionFilterPanel extends AbstractReorderableTab {

  @SuppressWarnings("unused")
  private static final Logger LOGGER = Logger
      .getLogger(QuestionFilterPanel.class.getName());

  /**
   * @param treeHost
   *          Tree-Host
   * @param context
   *          Umfragekontext
   */
  public QuestionFilterPanel(ElementController<?> treeHost, SurveyContext context) {
    super(treeHost, context);
    // Without a context, the tab starts with no elements.
    if (context != null) {
      setElements(context.getCatalogs());
    }
  }

  @Override
  protected AbstractTreeTransferHandler installMouseListener() {
    return new FilterDropHandler(this);
  }

  @Override
  public int getFlags() {
    return 256;
  }
}

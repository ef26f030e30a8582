package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree Model für Fragenbaum.
 * 
 */
@SuppressWarnings("serial")
public class QuestionTreeModel extends BaseTree {
  @SuppressWarnings("unused") private static final Logger LOGGER = Logger
      .getLogger(QuestionTreeModel.class.getName());

  /**
   * Initializes this instance.
   * @param treeHost  the tree host
   * @param context   the survey context
   */
  public QuestionTreeModel(ElementController<?> treeHost, SurveyContext context) {
    super(treeHost);
    if (context != null) {
      setElements(context.getCatalogs());
    }
  }

  /**
   * Erzeugt einen Baumknoten aus einem Blockelement {@code
   * rootBlock}.
   * 
   * Oben stehen die Antwortbereiche, darunter die Items, zuletzt die nicht
   * versteckten Kontexte.
   * 
   * @param rootBlock
   *          Blockelement mit Fragenkatalog.
   * @return Knoten des Baums für diesen Block.
   * @throws IllegalArgumentException
   *           falls der Block keinen Fragenkatalog hat.
   */
  @Override
  public DefaultMutableTreeNode createNode(QuestionBlock<?> rootBlock) {
    // Only blocks with a root catalog can be shown; any other block throws.
    Survey catalog = rootBlock.getRootCatalog();
    if (catalog == null) {
      throw new IllegalArgumentException(
          "rootElement must be a question catalog.");
    }
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootBlock);

    // Antwortbereiche erzeugen
    Collection<DAnswerRange> ranges = catalog.getAnswerRanges();
    if (!ranges.isEmpty()) {
      DAnswerRangeCatalogNode rangeCat = new DAnswerRangeCatalogNode(catalog);
      for (DAnswerRange range : ranges) {
        rangeCat.addBeforeEnd(range);
      }

      DefaultMutableTreeNode rangeRoot = new DefaultMutableTreeNode(rangeCat);
      rangeRoot.setAllowsChildren(true);
      int childCount = rangeCat.getChildCount();
      for (int i = 0; i < childCount; i++) {
        Item<?> element = rangeCat.getChild(i);

        DAnswerRange secRange = null;
        boolean secondCat = false;
        if (element instanceof DAnswerRange) {
          secRange = (DAnswerRange) element;
          // A range with a secondary gets it as its single, leaf child node.
          secondCat = secRange.getSecondary() != null;
        }
        DefaultMutableTreeNode item = new DefaultMutableTreeNode(element);
        item.setAllowsChildren(secondCat);
        rangeRoot.add(item);

        // Zweite Spalte hinzufügen
        if (secondCat) {
          DefaultMutableTreeNode second = new DefaultMutableTreeNode(
              secRange.getSecondary());
          second.setAllowsChildren(false);
          item.add(second);
        }
      }
      rootNode.add(rangeRoot);
    }

    // Items
    int flags = getFlags();

    int childCount = rootBlock.getChildCount();
    for (int i = 0; i < childCount; i++) {
      Item<?> element = rootBlock.getElement(i);

      DefaultMutableTreeNode item = null;
      if (element.isBlock()) {
        // Unterblock rekursiv aufbauen
        item = buildNode(element.asQuestionBlock(), flags);
      } else {
        item = new DefaultMutableTreeNode(element);
      }

      // The subtree is built before filtering, so a block that fails the filter is built and then
      // discarded.
      if (matchesFilter(element, flags)) {
        // Only container elements may hold children.
        item.setAllowsChildren(element.isContainer());
        rootNode.add(item);
      }
    }

    // Kontaktlisten
    List<Context2> contacts = new ArrayList<>(catalog.getContexts());
    for (Iterator<Context2> it = contacts.iterator(); it.hasNext();) {
      if (it.next().isHidden())
        it.remove();
    }

    if (!contacts.isEmpty()) {
      Context2CatalogNode contactList = new Context2CatalogNode(catalog);

      for (Context2 contact : contacts) {
        contactList.addContext(contact);
      }

      DefaultMutableTreeNode contactRoot = new DefaultMutableTreeNode(
          contactList);
      contactRoot.setAllowsChildren(true);
      childCount = contactList.getChildCount();
      for (int i = 0; i < childCount; i++) {
        Item<?> element = contactList.getChild(i);

        DefaultMutableTreeNode item = new DefaultMutableTreeNode(element);
        item.setAllowsChildren(false);
        contactRoot.add(item);
      }
      rootNode.add(contactRoot);
    }

    return rootNode;
  }

  /**
   * Construct the tree node for a question block.
   * 
   * @param rootElement
   *          the question block.
   * @param flags
   *          the filter flags.
   * @return tree node for the question block.
   * @see #createNode(QuestionBlock)
   */
  private DefaultMutableTreeNode buildNode(QuestionBlock<?> rootElement, int flags) {
    // Same child filtering as createNode, without answer ranges or contexts.
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootElement);

    // nur die richtigen elemente anzeigen
    int childCount = rootElement.getChildCount();
    for (int i = 0; i < childCount; i++) {
      Item<?> element = rootElement.getElement(i);

      DefaultMutableTreeNode item = null;
      if (element.isBlock()) {
        // Unterblock rekursiv aufbauen
        item = buildNode(element.asQuestionBlock(), flags);
      } else {
        item = new DefaultMutableTreeNode(element);
      }

      if (matchesFilter(element, flags)) {
        item.setAllowsChildren(element.isContainer());
        rootNode.add(item);
      }
    }

    return rootNode;
  }

  @Override
  public TreeCellRenderer createCellRenderer() {
    return new CatalogPaintRenderer();
  }

  @Override
  public int getFlags() {
    return 1024;
  }
}

/*
 * Moves the selected catalogs to the trash after a confirmation: each catalog's included elements
 * go into a new block in the current survey catalog, and the catalog leaves the list model. It
 * also builds the checker text listing where catalogs are used, and serves as a context-menu entry
 * through getValue, formatValue and setValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class TrashCatalogsAction extends ValueAccessor {
  final CatalogListPanel catalogPanel;
  TrashCatalogsAction(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;
  }

@Override
  public String getValue() {
    return "Kataloge in den Papierkorb verschieben";
  }

  public void trashCatalogs(List<Survey> catalogs) {
    String message;

    if (catalogs
        .size() > 1) {
       message = "Wollen Sie die gewählten Kataloge wirklich in den Papierkorb verschieben?";
    } else {
       message = "Wollen Sie den gewählten Katalog wirklich in den Papierkorb verschieben?";
    }

    if (!GuiFactory.confirm("In den Papierkorb verschieben?",
        message)) {
      return;
    }

    // Selection events stay off while catalogs are removed, so the removals skip the editor check
    // and the selection listener; the document reloads its catalogs before events are turned back
    // on.
    catalogPanel.disableSelectionEvents();

    for (int i = catalogs.size() - 1; i >= 0; i--) {
      Survey catalog = catalogs.get(i);

      QuestionBlock2 trash = new QuestionBlock2(catalog.getLanguage(),
          catalog
          .getTitle(), false,
        false,
        RepeatScope.VERANSTALTUNG, false, false, Grid.ONE);

      SurveyContext.getCurrentCatalog().addBlock(trash, 0, 1);

      // Iterates a copy taken before any element moves. Only included elements are moved, numbered
      // 0, 1, 2 in list order, so skipped elements leave no gaps.
      ArrayList items = new ArrayList(catalog.getElements());

      int k = 0;
      for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
        Item element = (Item) iterator.next();

        if (element.isIncluded()) {
          element.moveInto(trash, k++, false, 1);
        }
      }

      catalogPanel.listModel.removeCatalog(catalog);
    }

    catalogPanel.document.loadCatalogs();
    catalogPanel.enableSelectionEvents();
  }

  public String getTrashDependencyMessage(List<Survey> catalogs) {
    if (catalogs == null || catalogs.size() < 1) {
      return "Mindestens ein Katalog muss ausgewählt sein.";
    }

    Vector<String> messages = new Vector<>();

    // Each distinct usage message is kept once; two catalogs with the same message yield one line.
    for (Survey catalog : catalogs) {
      String message = catalog.getUsageMessage(Arrays.asList(catalog));

      if (message != null && !messages.contains(message)) {
        messages.add(message);
      }
    }

    if (!messages.isEmpty()) {
      // Messages are wrapped at 80 columns and joined by line breaks inside one HTML string; null
      // when no catalog reports a usage.
      StringBuilder sb = new StringBuilder("<html>");

      for (String message : messages) {
        sb.append(Stuff.wrapText(message, 80, false));
        sb.append("<br>");
      }

      sb.append("</html>");

      return sb.toString();
    }

    return null;
  }

  @Override
  public String formatValue(Object value) {
    return getTrashDependencyMessage((List<Survey>)value);
  }

  @Override
  public void setValue(Object value) {
    trashCatalogs((List<Survey>)value);
  }
}

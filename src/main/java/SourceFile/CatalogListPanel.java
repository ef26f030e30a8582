/*
 * Builds the catalog list pane: a JList over a CatalogListModel in a scroll pane, an optional
 * trash toggle button below it, lazily built toolbar buttons and a right-click menu. Each
 * selection change first passes a veto listener that asks the document's current editor for an
 * error, then a selection listener that notifies catalog listeners and recomputes which buttons
 * are enabled. The selectionEnabled flag lets save, trash and trash-view code change the selection
 * in bulk without those checks. The trash, save, duplicate and sort action classes keep a back
 * reference to this panel and read its package-private fields.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * This class arranges a JComponent for maintaining a list of QuestionCataloges.
 */
public class CatalogListPanel {
  /* logger based on class name */
  private static final Logger logger = Logger.getLogger(CatalogListPanel.class.getName());

  /*
  ** Actions
  */
  /**
   * ImportDialog offering file dialog
   */
  private QuestionCatalogImportDialog fileImporter;
  /**
   * Used by both the toolbar trash button and the context menu.
   */
  private TrashCatalogsAction trashAction;
  /**
   * Package-private so SaveAllListener can reach it.
   */
  SaveCatalogsAction saveAction;
  private DuplicateCatalogsAction duplicateAction;
  /**
   * Offered only through the context menu; no toolbar button sorts.
   */
  private SortCatalogsAction sortAction;

  /**
   * One dialog is reused for every new catalog; createNewAction calls onShow before each display.
   */
  private NewQuestionDialog<Survey> newCatalogDialog;

  /**
   * ListModel to update JList
   */
  CatalogListModel listModel;

  /*
  ** Gui components
  */
  /**
   * Stores list of QuestionCatalogs and updates the display
   */
  private FormattedList<Survey, CatalogListModel> list;

  /**
   * array of actions to be displayed in the toolbar
   */
  private FormField[] toolbarActions;

  /**
   * Contains List and ListActions
   */
  private JPanel panel;

  /**
   * Supplies the current editor, the trash state and the save tasks; the action classes reach it
   * through this panel.
   */
  QuestionCatalogPanel document;
  private boolean withActions;

  /**
   * Set by the veto listener when the current editor reports an error; while set, selectCatalogs
   * and list clicks are ignored.
   */
  boolean hasFile;

  /**
   * decide if selections will trigger processing events
   */
  private boolean selectionEnabled = true;

  /**
   * reason reported by the action checkers when set
   */
  String notApplicableReason;
  /**
   * Set by openTrash and cleared by closeTrash; while set, every toolbar button is disabled and
   * list clicks are ignored.
   */
  boolean trashOpen;
  /**
   * Stays null unless the panel was built with a trash button, which is why the veto listener and
   * updateTrashButton check it.
   */
  private IconButton trashButton;

  public CatalogListPanel(QuestionCatalogPanel document, boolean withActions, boolean withTrash) {
    this.document = document;
    this.withActions = withActions;

    fileImporter = new QuestionCatalogImportDialog();
    fileImporter.setCatalogSource(document);

    trashAction = new TrashCatalogsAction(this);
    saveAction = new SaveCatalogsAction(this);
    duplicateAction = new DuplicateCatalogsAction(this);
    sortAction = new SortCatalogsAction(this);

    newCatalogDialog = new NewQuestionDialog<>(new CatalogEditPanel(false, true, false, true));

    listModel = new CatalogListModel();

    list = new CatalogList(this, listModel);
    // Veto selection changes while the current editor holds an invalid value
    VetoableListSelectionModel selectionModel = new VetoableListSelectionModel();

    // With the trash open, a selection attempt exits the trash (only if the trash button exists)
    // and is never vetoed. Otherwise, with selection events on, the result is true only when the
    // editor returned an error message, which is also shown. With no editor, or with selection
    // events off, it returns false.
    selectionModel.addVetoListener(() -> {
      if (trashOpen) {
        if (trashButton != null) {
          document.exitTrash();
        }

        return false;
      }

      if (selectionEnabled) {
        ElementController editor = document.getCurrentView();

        if (editor == null) {
          hasFile = false;
        } else {
          String errorMessage = editor.getEditedValue();

          hasFile = errorMessage != null;
          if (hasFile) {
            GuiFactory.showErrorDialog(errorMessage);
          }
        }

        // An error turns every button off; without one, each button is rechecked against the
        // current selection.
        updateActions(!hasFile);

        return hasFile;
      }

      return false;
    });

    list.setSelectionModel(selectionModel);
    // Returns early while selection events are off, so bulk changes do not notify catalog
    // listeners step by step.
    list.addListSelectionListener(event -> {
      if (!selectionEnabled) {
        return;
      }

      listModel.notifyListeners();

      refreshActions();
    });

    list.setDragEnabled(true);
    // Drops may land on a row or between rows; ElementTransferHandler decides what they do.
    list.setDropMode(DropMode.ON_OR_INSERT);
    list.setTransferHandler(new ElementTransferHandler(this));

    // One component per row, so the trash button sits under the list; the pane is 150 wide with no
    // insets.
    panel = new ScrollablePanel(new LC().width(String.valueOf(150)).wrapAfter(1).insetsAll("0"));

    JScrollPane pane = GuiFactory.createScrollPane();
    pane.setViewportView(list);

    // The scroll pane grows and pushes to take the remaining space, while the trash button only
    // grows horizontally.
    panel.add(pane, new CC().grow().push());

    if (withTrash) {
      trashButton =
          new IconButton("Papierkorb", ImageLoader.loadIconSized("tb_clear", SwingHelpers.TINY_ICON_SIZE));

      trashButton.addActionListener(event -> {
        if (trashOpen) {
          document.exitTrash();
        } else {
          document.enterTrash();
        }

        updateTrashButton();
      });

      trashButton.setTransferHandler(new TrashDropHandler(this));
      panel.add(trashButton, new CC().growX());
      updateTrashButton();
    }

    // Without actions there is no context menu, and getActions returns an empty array.
    if (withActions) {
      addMouseHandler();
    }
  }

  /**
   * Open trash shows a close label; closed trash shows its count, e.g. "Papierkorb (3)" when
   * countTrash returns 3.
   */
  private void updateTrashButton() {
    if (trashButton == null) {
      return;
    }

    if (trashOpen) {
      trashButton.setText("Schließen");
      trashButton.setToolTipText("Papierkorb schließen");
    } else {

      trashButton.setText("Papierkorb (" + document.countTrash() + ")");
      trashButton
          .setToolTipText("Papierkorb öffnen - enthält " + document.countTrash() + " Element(e)");
    }
  }

  private void refreshActions() {
    updateActions(true);
  }

  /**
   * Does nothing until getActions has built the buttons. inSelection false, or an open trash,
   * disables every button; otherwise each button rechecks itself against the selected catalogs.
   */
  public void updateActions(boolean inSelection) {
    // not yet initialized
    if (toolbarActions == null) {
      return;
    }

    if (trashOpen || !inSelection) {
      for (FormField action : toolbarActions) {
        action.setEnabled2(false);
      }
    } else {
      List<Survey> catalogs = getSelectedCatalogs();

      for (FormField action : toolbarActions) {
        action.updateEnabledState(catalogs);
      }
    }
  }

  protected void enableSelectionEvents() {
    selectionEnabled = true;
  }

  /**
   * Turned off around bulk selection changes by the save and trash code and turned back on once
   * they finish.
   */
  protected void disableSelectionEvents() {
    selectionEnabled = false;
  }

  /**
   * Returns JComponent.
   */
  public JComponent getComponent() {
    return panel;
  }

  /**
   * Ignored while hasFile is set. Clears the selection before handing the catalogs to the model's
   * setCatalogs.
   */
  public void selectCatalogs(List<Survey> catalogs) {
    if (hasFile) {
      return;
    }

    list.clearSelection();

    listModel.setCatalogs(catalogs);
  }

  public void addListener(CatalogListener listener) {
    listModel.addListener(listener);
  }

  /**
   * Returns a new list on each call; it is empty when the model has no catalogs, and null entries
   * of the selection are skipped.
   */
  public List<Survey> getSelectedCatalogs() {
    List<Survey> result = new LinkedList<Survey>();

    if (getCatalogs().isEmpty()) {
      return result;
    }

    for (Object value : list.getSelectedValuesList()) {
      if (value == null) {
        continue;
      }

      result.add((Survey)value);
    }

    return result;
  }

  /**
   * Built once on the first call, in the fixed order new, import, export, duplicate, trash, save
   * all; without actions the array is empty and updateActions has nothing to update.
   */
  public FormField[] getActions() {
    if (toolbarActions == null) {
      if (withActions) {
        toolbarActions = new FormField[6];

        /*
        ** Action Buttons for List
        */
        toolbarActions[0] = createNewAction();

        toolbarActions[1] = createImportAction();
        toolbarActions[2] = createExportAction();
        toolbarActions[3] = createDuplicateAction();
        toolbarActions[4] = createTrashAction();
        toolbarActions[5] = createSaveAllAction();
      } else {
        // Do not create unneccessary actions.
        toolbarActions = new FormField[0];
      }
    }

    return toolbarActions;
  }

  private IconButton2 createTrashAction() {
    IconButton2 button =
        new IconButton2("tb_clear", "Fragenkatalog(e) in den Papierkorb verschieben");
    button.addActionListener(
        event -> {
          List<Survey> selectedCatalogs = getSelectedCatalogs();
          trashAction.trashCatalogs(selectedCatalogs);
        });

    // A non-null panel reason wins; otherwise items are mapped to their catalogs, items without
    // one are logged and skipped, and the trash action reports where the rest are used.
    button.setApplicabilityChecker((Collection<? extends Item<?>> catalogList) -> {
      if (notApplicableReason != null) {
        return notApplicableReason;
      }

      List<Survey> catalogs = new ArrayList<Survey>();

      for (Item item : catalogList) {
        Survey catalog = item.getCatalog();

        if (catalog == null) {
          logger.log(Level.SEVERE, "Element should be a catalog but is not: " + item);
          continue;
        }

        catalogs.add(catalog);
      }

      return trashAction.getTrashDependencyMessage(catalogs);
    });

    return button;
  }

  /**
   * Button to save all catalogs.
   */
  private IconButton2 createSaveAllAction() {
    IconButton2 button = new IconButton2("tb_save", "Alle Fragenkataloge speichern");

    button.addActionListener(new SaveAllListener(this));
    button.setApplicabilityChecker(new SaveAllRestriction(this));

    return button;
  }

  private IconButton2 createDuplicateAction() {
    IconButton2 button = new IconButton2("tb_duplicate_item", "Katalog(e) duplizieren");

    button.addActionListener(
        event -> {
          List<Survey> selectedCatalogs = getSelectedCatalogs();
          duplicateAction.duplicateCatalogs(selectedCatalogs);
        });

    // Same mapping as the trash checker, but the duplicate action only reports an empty selection.
    button.setApplicabilityChecker((Collection<? extends Item<?>> catalogList) -> {
      if (notApplicableReason != null) {
        return notApplicableReason;
      }

      List<Survey> catalogs = new ArrayList<Survey>();

      for (Item item : catalogList) {
        Survey catalog = item.getCatalog();

        if (catalog == null) {
          logger.log(Level.SEVERE, "Element should be a catalog but is not: " + item);
          continue;
        }

        catalogs.add(catalog);
      }

      return duplicateAction.getDuplicateError(catalogs);
    });

    return button;
  }

  private IconButton2 createExportAction() {
    IconButton2 button =
        new IconButton2(Application.getConfig().getExportLabel(), "Katalog in Datei exportieren");

    button.addActionListener(
        event -> {
          Collection<Survey> selectedCatalogs = getSelectedCatalogs();

          // An empty selection does nothing.
          if (selectedCatalogs.size() < 1) {
            return;
          }

          // The export is registered as the document's pending task and then a document save task
          // is queued; ExportCatalogsTask is not executed here.
          document.setPendingTask(new ExportCatalogsTask(this, selectedCatalogs));
          ActionRunner.enqueueAction(document.createSaveTask(true));
        });

    // Unlike the other buttons, this check ignores notApplicableReason and only requires a
    // selection.
    button.setApplicabilityChecker((Collection<? extends Item<?>> catalogList) -> {

        if (catalogList.size() < 1) {
          return "Es ist kein Katalog ausgewählt.";
        }

      return null;
    });

    return button;
  }

  private IconButton2 createImportAction() {
    IconButton2 button =
        new IconButton2(Application.getConfig().getImportLabel(), "Katalog aus Datei importieren");
    button.addActionListener(event -> {
        // Shows the dialog for the open project; its OK checks the chosen file and queues the import.
        ActionRunner.showDialogWithValue(fileImporter, Application.getDatabase());
    });

    // Disabled only by a non-null notApplicableReason, whatever is selected.
    button.setApplicabilityChecker((Collection<? extends Item<?>> catalogList) -> notApplicableReason);

    return button;
  }

  private IconButton2 createNewAction() {
    String tooltip = Messages.getString("qcselectionpanel.tb.newcatalog");

    IconButton2 button =
        new IconButton2(Application.getConfig().getTypeLabel(QuestionType2.QUESTION_CATALOG),
            tooltip);
    button.addActionListener(
        event -> {
          // onShow prepares the reused dialog before it is shown; the code below runs only when a
          // created catalog comes back.
          newCatalogDialog.onShow();
          newCatalogDialog.setVisible(true);

          Survey createdCatalog = newCatalogDialog.getCreatedQuestion();

          if (createdCatalog != null) {
            Language defaultLanguage;
            Set<Language> availableLanguages;

            // Pro edition: the global default becomes the main language when the project has it,
            // otherwise the project's first language, and it is removed from the extra languages.
            // Example: project [en, de] with default de gives main de and extras {en}; project
            // [en, fr] gives main en and extras {fr}.
            if (Initializer.isProEdition()) {
              List<Language> ourLanguages = Application.getDatabase().getCurrentProject();

              availableLanguages = new HashSet<>(ourLanguages);

              if (availableLanguages.contains(Language.getDefaultLanguage())) {
                defaultLanguage = Language.getDefaultLanguage();
              } else {
                defaultLanguage = ourLanguages.get(0);
              }

              availableLanguages.remove(defaultLanguage);
            } else {
              // Other editions: the default language only, with no extra languages.
              defaultLanguage = Language.getDefaultLanguage();
              availableLanguages = new HashSet<>();
            }

            createdCatalog.setDefaultLanguage(defaultLanguage);
            createdCatalog.setLanguages(availableLanguages, true);

            document.addCatalog(createdCatalog);
            selectCatalog(createdCatalog);
            MessageBus.dispatch(
                new StatusMessage("Neuen " + "Fragenkatalog" + " " + createdCatalog.getTitle()
                    + " angelegt."));
          }
        });

    // A non-null notApplicableReason blocks this button, as it does import, trash, duplicate and
    // save all.
    button.setApplicabilityChecker((Collection<? extends Item<?>> catalogList) -> notApplicableReason);

    return button;
  }

  /**
   * Shows several actions to operate on the current list of catalogs.
   *
   * @param e The Point e to show this menu at.
   */
  void showPopupMenu(Point e) {
    List<Survey> c = getSelectedCatalogs();
    List<ValueAccessor<List<Survey>>> actions = getPopupProviders();

    if (actions == null || actions.isEmpty()) {
      return;
    }

    GuiFactory.showContextMenu(actions, c, e, list);
  }

  /**
   * Trash, duplicate and sort, in that order; saving is not offered in the menu.
   */
  private List<ValueAccessor<List<Survey>>> getPopupProviders() {
    List<ValueAccessor<List<Survey>>> result = new ArrayList<ValueAccessor<List<Survey>>>(3);

    result.add(trashAction);
    result.add(duplicateAction);
    result.add(sortAction);

    return result;
  }

  /**
   * a popup menu shall be available to interact with the listed catalogs (trash, duplicate, sort)
   */
  private void addMouseHandler() {
    list.addMouseListener(new CatalogListMouseAdapter(this));
  }

  /**
   * locationToIndex gives -1 only for an empty list and otherwise the nearest row, so a click
   * below the last row selects that row. Replaces any earlier selection.
   */
  int selectIndexAt(MouseEvent e) {
    int index = list.locationToIndex(e.getPoint());

    if (index >= 0) {
      list.setSelectedIndex(index);
    }
    return index;
  }

  /**
   * True only when the clicked row is part of the current selection.
   */
  boolean isIndexSelected(MouseEvent e) {
    int index = list.locationToIndex(e.getPoint());

    if (index >= 0) {
      int[] selected = list.getSelectedIndices();

      if (selected == null) {
        return false;
      }

      for (int tmp : selected) {
        if (tmp == index) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * adds an additional catalog to the list
   */
  public void insertCatalog(Survey c, int position) {
    listModel.insertCatalog(c, position);
  }

  public void addCatalog(Survey c) {
    listModel.addCatalog(c);
  }

  public List<Survey> getCatalogs() {
    return listModel.getCatalogs();
  }

  public void selectCatalog(Survey catalog) {
    setActiveCatalogs(Arrays.asList(catalog));
  }

  /**
   * accepts a list of catalogs to select in the list view
   *
   * @param activeCats
   *          List of catalogs
   */
  public void setActiveCatalogs(List<Survey> activeCats) {
    LogUtil.logList(activeCats, logger, "activeCats");

    // One slot per requested catalog; matches fill the front in request order.
    int[] result = new int[activeCats.size()];

    int next = -1;

    List<Survey> pattern = getCatalogs();
    int size = pattern.size();

    // A catalog matches the first model entry with an equal id; when both ids are null, the first
    // entry of the same kind matches instead. One null id and one non-null id never match.
    for (Survey q : activeCats) {
      for (int i = 0; i < size; i++) {
        Survey qPat = pattern.get(i);
        Integer id1 = qPat.getId();
        Integer id2 = q.getId();

        if (id1 != null && id2 != null) {
          if (id1.equals(id2)) {
            result[++next] = i;
            break;
          }
        } else if (id1 == null && id2 == null && qPat.getKind() == q.getKind()) {
            result[++next] = i;
            break;
        }
      }
    }

    // Unfilled slots get size + 1, an index past the end, which JList.setSelectedIndices ignores.
    // Example: model [A, B, C] and request [B, X] with X absent give [1, 4], so only row 1 is
    // selected.
    int max = size + 1;

    for (int i = next + 1; i < result.length; i++) {
      result[i] = max;
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, "Setting active:");

      int i = 0;
      for (int q : result) {
        logger.log(Level.FINE, "#" + (i++) + ": " + q);
      }
    }

    // Replaces the whole previous selection.
    list.setSelectedIndices(result);

    list.revalidate();
    list.repaint();
  }

  /**
   * The selection is cleared with selection events off, so the selection listener does not run;
   * catalog listeners are notified once afterwards, and the buttons end up disabled because
   * trashOpen is set.
   */
  public void openTrash() {
    selectionEnabled = false;
      trashOpen = true;

      list.setSelectedIndices(new int[0]);
      listModel.notifyListeners();
      selectionEnabled = true;
      updateTrashButton();
      refreshActions();
  }

  /**
   * Clears the status line and recomputes the button states from the current selection.
   */
  public void closeTrash() {
    trashOpen = false;
    updateTrashButton();
      MessageBus.dispatch(StatusMessage.NONE);
    refreshActions();
  }

  public void refreshTrash() {
    updateTrashButton();
  }

  public void replaceCatalogs(ArrayList<Survey> placeholders, ArrayList<Survey> actuals) {
    listModel.replaceCatalogs(placeholders, actuals);
  }

  public String getNotApplicableReason() {
    return notApplicableReason;
  }

  public void repaintList() {
    list.invalidate();
    list.repaint();
  }

  /**
   * Null when the document has no current view; otherwise the view's getHelpTopic result.
   */
  public MoveToTrashJob getCurrentSettings() {
    ElementController currentView = document.getCurrentView();

    if (currentView != null) {
      return currentView.getHelpTopic();
    }

    return null;
  }

}

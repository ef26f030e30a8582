package SourceFile;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import one.util.streamex.StreamEx;

/**
 * Panel for assigning items by moving them between a list of available items and a list of selected items.
 *
 * @param <T> The Entity Type this panel will represent
 */
public class AssignmentPanel2<T extends Comparable<? super T>> extends ScrollablePanel {
    static final Logger LOG = Logger.getLogger(AssignmentPanel2.class.getName());

    private static final Dimension BUTTON_SIZE = new Dimension(20, 20);
    private static final Dimension LIST_MIN_SIZE = new Dimension(100, 80);
    protected FormattedList<T, SortedListModel<T>> availableList;
    protected FormattedList<T, ObservableListModel<T>> selectedList;
    private JButton leftButton;
    private JButton rightButton;
    private boolean leftFirst;
    protected boolean enabled = true;
    private final HashSet<SelectionListener> selectionListeners = new HashSet<>();
    private DataChangeListener action;
    protected CollectionPredicate<T> selectionFilter;
    protected RelatedItems<T> relatedItems;
    protected T fixedItem;
    private RelatedItems<T> reverseRelatedItems;
    private CollectionPredicate<T> removalChecker;
    Formatter formatter;
    JSeparator separator;
    private int maxSelection;
    private Comparator<? super T> selectedComparator;
    private Comparator<? super T> availableComparator;
    private JButton moveUpButton;
    private JButton moveDownButton;
    AssignmentMode mode;

    /**
     * @param leftFirst If {@code true}, the list of available items is shown on the left; otherwise on the right.
     */
    AssignmentPanel2(List<T> allItems, boolean leftFirst, AssignmentMode mode) {
        // Delegates with a null selection list, so the selected list starts from whatever the list
        // model makes of null.
        this(allItems, null, leftFirst, mode);
    }

    protected AssignmentPanel2(List<T> allItems, List<T> selectedItems, boolean leftFirst, AssignmentMode mode) {
        this.leftFirst = leftFirst;
        this.mode = mode;

        AssignmentCellRenderer cellRenderer = new AssignmentCellRenderer(this);
        AssignmentTransferHandler transferHandler = new AssignmentTransferHandler(this);

        availableList = new FormattedList<>(new SortedListModel<>(allItems));
        availableList.setCellRenderer(cellRenderer);
        availableList.setDragEnabled(true);
        availableList.setDropMode(DropMode.INSERT);
        availableList.setTransferHandler(transferHandler);

        ObservableListModel<T> selectedModel;
        // Only COMPARATOR mode keeps the selected list sorted; MANUAL and NONE keep insertion
        // order, which the up and down buttons rely on.
        if (mode == AssignmentMode.COMPARATOR) {
            selectedModel = new SortedListModel<T>(selectedItems);
        } else {
            selectedModel = new ObservableListModel<T>(selectedItems);
        }

        selectedList = new FormattedList<>(selectedModel);

        selectedList.setCellRenderer(cellRenderer);
        selectedList.setDragEnabled(true);
        selectedList.setDropMode(DropMode.INSERT);
        selectedList.setTransferHandler(transferHandler);

        setOpaque(true);
        setBackground(Application.getConfig().getBackgroundColor());

        // Runs last because it wraps both lists in scroll panes and wires buttons to them, so both
        // lists must already exist.
        buildUi();
    }

    /**
     * Set a formatter used in <b>both</b> lists
     */
    public void setFormatter(Formatter f) {
        formatter = f;
    }

    public void setListFormatter(Formatter listFormatter) {
        availableList.setFormatter(listFormatter);
        selectedList.setFormatter(listFormatter);
    }

    /**
     * Adds an selection listener to the list of this assignment panels. If a client needs further processing over
     * the mere filling of data tables, a listener can be attached, that is informed about selection changes.
     *
     * @param l The actual listener; if {@code null}, no listener is added
     */
    public void addSelectionListener(SelectionListener l) {
        if (l == null)
            return;

        synchronized (selectionListeners) {
            selectionListeners.add(l);
        }
    }

    protected void fireSelectionChanged() {
        // this is needed in case the client adds or removes a listener
        synchronized (selectionListeners) {
            for (SelectionListener l : selectionListeners) {
                l.selectionChanged();
            }
        }
    }

    /**
     * @return Get all items in the "selected" list, without the fixed item of this panel
     */
    public List<T> getSelectedItems() {
        // The fixed item is dropped from a snapshot copy, so the model itself keeps it.
        List<T> result = selectedList.getModel().snapshot();

        if (fixedItem != null) {
            result.remove(fixedItem);
        }

        return result;
    }

    /**
     * Clear the selection - i.e. remove all elements from the list of selected items
     */
    public void clearSelection() {
        selectedList.getModel().clear();
    }

    private void buildUi() {
        addDoubleClickListeners();

        JScrollPane left;
        JScrollPane right;

        if (leftFirst) {
            left = ComponentFactory.createScrollPane((Component) availableList);
            right = ComponentFactory.createScrollPane((Component) selectedList);
        } else {
            left = ComponentFactory.createScrollPane((Component) selectedList);
            right = ComponentFactory.createScrollPane((Component) availableList);
        }

        left.setMinimumSize(LIST_MIN_SIZE);
        right.setMinimumSize(LIST_MIN_SIZE);

        left.setMaximumSize(UiConstants.MAX_SIZE);
        right.setMaximumSize(UiConstants.MAX_SIZE);

        leftButton = ComponentFactory.createButton("", new ImageIcon(ImageLoader.loadImageSized("tb_left", BUTTON_SIZE)));
        rightButton = ComponentFactory.createButton("", new ImageIcon(ImageLoader.loadImageSized("tb_right", BUTTON_SIZE)));
        leftButton.addActionListener(e -> moveLeft());
        rightButton.addActionListener(e -> moveRight());

        addPanes(left, right);
    }

    protected void addPanes(JScrollPane left, JScrollPane right) {
        setLayout(new MigLayout(new LC().fill().insetsAll("6")));

        final JLabel availableLabel = new JLabel(Messages.getString("zuweisungspanel.available"));
        final JLabel selectionLabel = new JLabel(Messages.getString("zuweisungspanel.selection"));

        JLabel leftLabelTmp;
        JLabel rightLabelTmp;

        if (leftFirst) {
            leftLabelTmp = availableLabel;
            rightLabelTmp = selectionLabel;
        } else {
            leftLabelTmp = selectionLabel;
            rightLabelTmp = availableLabel;
        }

        moveUpButton = null;
        moveDownButton = null;

        // The move buttons exist only in MANUAL mode; they stay null otherwise, which
        // updateEnabledState checks for.
        if (mode == AssignmentMode.MANUAL) {
            moveUpButton = createMoveUpButton();
            moveDownButton = createMoveDownButton();
        }

        add(leftLabelTmp, new CC().alignX("center").growX(0).growY(0f));
        // skip(1) leaves the button column empty in the label row so each label sits above its own
        // list.
        add(rightLabelTmp, new CC().alignX("center").growX(0).growY(0f).skip(1).wrap());

        // Both lists share one size group, so they stay the same width and height.
        CC cc = new CC().grow().push().sizeGroupX("list").sizeGroupY("list");

        add(left, cc);
        add(rightButton, new CC().alignY("center").gapX("rel", "rel").growX(0).split(2).flowY());
        add(leftButton, new CC().gapX("rel", "rel").growX(0));
        add(right, cc);

        if (mode == AssignmentMode.MANUAL) {
            add(moveUpButton, new CC().alignY("center").gapX("rel", "rel").growX(0).split(2).flowY());
            add(moveDownButton, new CC().gapX("rel", "rel").growX(0));
        }
    }

    protected JButton createMoveUpButton() {
        JButton button = ComponentFactory.createButton("", new ImageIcon(ImageLoader.loadImageSized("tb_up", BUTTON_SIZE)));
        // Moving up is delegated to removeIndices on the model, followed by restoring the
        // selection by identity.
        button.addActionListener(e -> {
            ObservableListModel<T> model = selectedList.getModel();
            List<T> backup = selectedList.getSelectedValuesList();
            model.removeIndices(selectedList.getSelectedIndices());

            // The selection is restored from a value backup because the indices shift once the
            // model reorders.
            reselectItems(backup);

            fireSelectionChanged();
            repaint();
        });
        return button;
    }

    protected JButton createMoveDownButton() {
        JButton button = ComponentFactory.createButton("", new ImageIcon(ImageLoader.loadImageSized("tb_down", BUTTON_SIZE)));
        button.addActionListener(e -> {
            ObservableListModel<T> model = selectedList.getModel();
            List<T> backup = selectedList.getSelectedValuesList();
            // Moving down is delegated to retainIndices on the model, with the selection restored
            // the same way.
            model.retainIndices(selectedList.getSelectedIndices());

            reselectItems(backup);

            fireSelectionChanged();
            repaint();
        });
        return button;
    }

    protected void addDoubleClickListeners() {
        availableList.addMouseListener(new DoubleClickMover(this, availableList, selectedList, false));
        selectedList.addMouseListener(new DoubleClickMover(this, selectedList, availableList, true));
    }

    /**
     * The selected list is the source when it sits on the left, so the flag passed says the move
     * goes back to the available side.
     */
    protected void moveLeft() {
        if (leftFirst) {
            transferSelected(selectedList, availableList, true);
        } else {
            transferSelected(availableList, selectedList, false);
        }
    }

    protected void moveRight() {
        if (leftFirst) {
            transferSelected(availableList, selectedList, false);
        } else {
            transferSelected(selectedList, availableList, true);
        }
    }

    /**
     * Check if adding new item wouldn't exceed the selection list
     *
     * @return true, if adding would not exceed the limit
     */
    private boolean checkSelectionLimit(boolean toAvailableList, ObservableListModel<T> addedToList, int newItems) {
        // Moves back to the available list are never limited, and a maxSelection of zero or less
        // means no limit.
        if (toAvailableList || maxSelection <= 0) {
            return true;
        }

        int limit = maxSelection;

        // In COMPARATOR mode the fixed item sits in the selected list, so one extra slot is
        // allowed; with maxSelection 3 the list may hold 4 entries.
        if (mode == AssignmentMode.COMPARATOR && fixedItem != null) {
            // the fixed item takes one entry of the list
            limit++;
        }

        if (addedToList.getSize() + newItems > limit) {
            SwingHelpers.showErrorMessage("Es dürfen maximal " + maxSelection + " Einträge gewählt werden.");
            return false;
        }

        return true;
    }

    /**
     * Extracts elements from one model to another, and returns all elements in the list added
     *
     * @param fromList The model to remove from (source)
     * @param toList   The model to add to (destination)
     * @param items    The collection of things to remove; can be {@code null}
     * @return The list of items in {@code items} that are now in the target list
     */
    private LinkedHashSet<T> extractItems(ObservableListModel<T> fromList, ObservableListModel<T> toList, Collection<T> items) {
        LinkedHashSet<T> result = new LinkedHashSet<>();

        if (items == null)
            return result;

        // The smallest and largest touched indices give one interval event per list instead of one
        // event per item.
        int minFrom = Integer.MAX_VALUE;
        int minTo = Integer.MAX_VALUE;
        int maxFrom = -1;
        int maxTo = -1;

        for (T t : items) {
            int idx = fromList.indexOf(t);
            if (idx >= 0) {
                // Both changes are made without firing events, so listeners get one combined event
                // after the loop.
                fromList.remove(t, false);
                int newIdx = toList.add2(t, false);
                result.add(t);
                minTo = Math.min(minTo, newIdx);
                maxTo = Math.max(maxTo, newIdx);
                minFrom = Math.min(minFrom, idx);
                maxFrom = Math.max(maxFrom, idx);
            }
        }

        if (maxTo != -1) {
            toList.fireIntervalAdded(minTo, maxTo);
        }

        if (maxFrom != -1) {
            fromList.fireIntervalRemoved(minFrom, maxFrom);
        }

        return result;
    }

    void transferSelected(FormattedList<T, ? extends ObservableListModel<T>> fromList, FormattedList<T, ? extends ObservableListModel<T>> toList, boolean toAvailableList) {
        LinkedHashSet<T> items = new LinkedHashSet<>(fromList.getSelectedValuesList());

        if (items.size() == 0) {
            return;
        }

        // The fixed item is never moved.
        items.remove(fixedItem);

        int insertAt;

        // The insert point comes from the selection in the selected list, not in the source list,
        // and lands after its last selected row; with rows 2 and 5 selected, insertion starts at
        // 6.
        int[] selectedIndices = selectedList.getSelectedIndices();
        if (mode == AssignmentMode.MANUAL && selectedIndices.length > 0) {
            insertAt = Arrays.stream(selectedIndices).max().getAsInt() + 1;
        } else {
            insertAt = toList.getModel().getSize();
        }

        boolean changed = transferItems(fromList, toList, items, toAvailableList, insertAt);

        if (changed) {
            fireSelectionChanged();
        }
    }

    boolean transferItems(FormattedList<T, ? extends ObservableListModel<T>> fromList, FormattedList<T, ? extends ObservableListModel<T>> toList, LinkedHashSet<T> items, boolean toAvailableList, int insertAt) {
        ObservableListModel<T> fromModel = fromList.getModel();
        ObservableListModel<T> toModel = toList.getModel();

        // The limit is checked against all requested items before anything moves, even though some
        // may be rejected later.
        if (!checkSelectionLimit(toAvailableList, toModel, items.size())) {
            return false;
        }

        // some items cannot be removed, so those that are removable shall be removed
        LinkedHashSet<T> itemsToRemove = excludeNonRemovable(items, toAvailableList);

        // Related items of all requested items are added, including items that cannot be removed
        // themselves.
        itemsToRemove.addAll(collectRelatedItems(new LinkedHashSet<>(items), toAvailableList));

        LinkedHashSet<T> effectivelyMoved = extractItems(fromModel, toModel, itemsToRemove);

        LinkedHashSet<T> failures = new LinkedHashSet<>(items);
        failures.removeAll(itemsToRemove);

        boolean reached = !effectivelyMoved.isEmpty();

        // Moving related items can make further items removable, so this repeats until a pass
        // moves nothing or no failures remain.
        while (reached && !failures.isEmpty()) {
            // try again, since due to removed related items, it might be removable
            LinkedHashSet<T> excluded = excludeNonRemovable(failures, toAvailableList);
            reached = !excluded.isEmpty();

            if (reached) {
                excluded.addAll(collectRelatedItems(failures, toAvailableList));
                effectivelyMoved.addAll(extractItems(fromModel, toModel, excluded));
                failures.removeAll(excluded);
            }
        }

        if (!failures.isEmpty()) {
            // some items could not be moved at all
            showRemovalError(new ArrayList<>(failures));
        }

        if (effectivelyMoved.isEmpty()) {
            return false;
        }

        // Selection uses the final positions of all moved items in the target, which can differ
        // from the insertion order in a sorted model.
        int[] indices = StreamEx.of(effectivelyMoved).mapToInt(toModel::indexOf).toArray();

        toList.setSelectedIndices(indices);

        fromList.clearSelection();

        if (mode == AssignmentMode.MANUAL && !toAvailableList) {
            // move the inserted items up to the insert position, step by step like the up button
            int offset = indices[0] - insertAt;
            for (int i = 0; i < offset; i++) {
                List<T> backup = selectedList.getSelectedValuesList();
                toModel.removeIndices(selectedList.getSelectedIndices());

                reselectItems(backup);
            }
        }

        return true;
    }

    private LinkedHashSet<T> excludeNonRemovable(LinkedHashSet<T> items, boolean toAvailableList) {
        LinkedHashSet<T> itemsToRemove = new LinkedHashSet<>(items);

        // The removal checker only applies to moves back to the available list; it selects the
        // items that must stay.
        if (toAvailableList) {
            if (removalChecker != null) {
                itemsToRemove.removeAll(removalChecker.selectAll(itemsToRemove));
            }
        }
        return itemsToRemove;
    }

    private LinkedHashSet<T> collectRelatedItems(LinkedHashSet<T> items, boolean toAvailableList) {
        LinkedHashSet<T> itemsToRemove = new LinkedHashSet<>();

        if (toAvailableList) {
            if (reverseRelatedItems != null) {
                StreamEx.of(items).forEach(t -> itemsToRemove.addAll(reverseRelatedItems.selectAsWell(t)));
            }
        } else {
            if (relatedItems != null) {
                StreamEx.of(items).forEach(t -> itemsToRemove.addAll(relatedItems.selectAsWell(t)));
            }
        }

        return itemsToRemove;
    }

    private void showRemovalError(List<T> items) {
        // Without a removal checker, failures are dropped silently.
        if (items.isEmpty() || removalChecker == null) {
            return;
        }

        String info;

        if (items.size() == 1) {
            info = removalChecker.describe(items.get(0));
            if (info == null)
                info = "Dieses Element kann nicht entfernt werden.";
        } else {
            info = removalChecker.describeAll(items);
            if (info == null)
                info = "Folgende Elemente können nicht entfernt werden: " + String.join(", ", StreamEx.of(items).map(T::toString).toList());
        }

        MessageBus.error(info);
    }

    /**
     * Set the comparator that is used to order the elements in the list of <i>available items</i>
     * You can pass {@code null}, but if clients add items where {@link Comparable#compareTo(Object)} throws a {@link ClassCastException}, panic will arise
     */
    public void setAvailableComparator(Comparator<? super T> comp) {
        this.availableComparator = comp;
        availableList.getModel().setComparator(comp);
    }

    /**
     * Set the comparator that is used to order the elements in the list of <i>selected items</i>; will be ignored when not in  {@link AssignmentMode#COMPARATOR} mode
     * You can pass {@code null}, but if clients add items where {@link Comparable#compareTo(Object)} throws a {@link ClassCastException}, panic will arise;
     * note it is recommended to pass a comparator consistent with the one in {@link #setAvailableComparator(Comparator)} or the panel might behave strange
     */
    public void setSelectedComparator(Comparator<? super T> comp) {
        if (this.mode != AssignmentMode.COMPARATOR)
            return;

        this.selectedComparator = comp;
        ((SortedListModel<T>) selectedList.getModel()).setComparator(comp);
    }

    /**
     * Select an item programmatically
     *
     * @param tofront If {@code true}, add the item to the list of selected items; otherwise to the list of available items
     */
    public void selectItem(T item, boolean tofront) {
        ObservableListModel<T> model;

        if (!tofront) {
            model = this.availableList.getModel();
        } else {
            model = selectedList.getModel();
        }

        model.add2(item, true);
    }

    /**
     * Sets the current model for the available items, sorted with the comparator for available items.
     */
    public void setAvailableItems(List<T> items) {
        List<T> itemsToSet = new ArrayList<>(items);
        // The list is copied first, so later changes to the caller's list do not reach the model.
        SortedListModel<T> model = new SortedListModel<>(itemsToSet, availableComparator);
        availableList.setModel(model);
    }

    /**
     * Sets the current model for the selected items. Ordering is applied only in {@link AssignmentMode#COMPARATOR} mode.
     */
    public void setSelectedItems(List<T> items) {
        List<T> itemsToSet = new ArrayList<>(items);
        ObservableListModel<T> model;
        // A sorted model is used in COMPARATOR mode, a plain model otherwise.
        if (mode == AssignmentMode.COMPARATOR) {
            model = createSortedModel(itemsToSet);
        } else {
            model = createPlainModel(itemsToSet);
        }
        selectedList.setModel(model);
    }

    /**
     * Reselect the given items in the list of selected items.
     * <p>
     * Meant to be an implementation detail of the panel itself, not one to call from the outside, but might make sense.
     */
    public void reselectItems(List<T> backup) {
        ListModel<T> model = selectedList.getModel();

        int[] indices = new int[backup.size()];
        int idx = 0;
        for (T element : backup) {
            for (int i = 0; i < model.getSize(); i++) {
                // Matching is by identity, not equals, so only the same instances from the backup
                // get reselected.
                if (model.getElementAt(i) == element) {
                    indices[idx++] = i;
                }
            }
        }

        selectedList.setSelectedIndices(indices);
    }

    private void updateEnabledState() {
        availableList.setEnabled(enabled);
        selectedList.setEnabled(enabled);

        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);

        if (moveUpButton != null) {
            moveUpButton.setEnabled(enabled);
        }

        if (moveDownButton != null) {
            moveDownButton.setEnabled(enabled);
        }
    }

    protected void setSelectionFilter(CollectionPredicate<T> selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    public void assignItems(List<T> list) {
        int numElements = list.size();
        List<T> finalSelection = new ArrayList<>(numElements);

        if (mode == AssignmentMode.COMPARATOR) {
            if (fixedItem != null) {
                finalSelection.add(fixedItem);
            }
        }

        SortedListModel<T> available = availableList.getModel();
        // Available and selected items together form the pool, so assignItems can select items
        // from either list.
        LinkedList<T> rest = new LinkedList<>(available.snapshot());

        rest.addAll(selectedList.getModel().snapshot());

        // related items that have to be selected as well
        LinkedHashSet<T> rAdd = new LinkedHashSet<>();
        List<T> notFound = new ArrayList<>();

        for (T t : list) {
            if (t == null) {
                LOG.log(Level.FINE, "null object in select ignored!");
                continue;
            }

            // An item not in the pool is still accepted when the selection filter matches it.
            if (rest.contains(t)) {
                finalSelection.add(t);
                rest.remove(t);
            } else if (selectionFilter != null && selectionFilter.matches(t)) {
                finalSelection.add(t);
            } else {
                notFound.add(t);
            }

            // Related items are gathered for every non-null input, including ones that were not
            // found.
            if (relatedItems != null) {
                rAdd.addAll(relatedItems.selectAsWell(t));
            }
        }

        if (!rAdd.isEmpty()) {
            for (T req : rAdd) {
                if (req == null) {
                    LOG.log(Level.FINE, "null object in select ignored!");
                    continue;
                }

                if (finalSelection.contains(req)) {
                    continue;
                }

                if (rest.contains(req)) {
                    finalSelection.add(req);
                    rest.remove(req);
                } else if (selectionFilter != null && selectionFilter.matches(req)) {
                    finalSelection.add(req);
                } else {
                    notFound.add(req);
                }
            }
        }

        if (!notFound.isEmpty()) {
            NotInSourceListException te = new NotInSourceListException(notFound);
            ErrorReporter.report("<html><h3>Falsche Zuordnung</h3>" +
                    "Bei einem Zuweisungs-Element wurden Dinge selektiert, die nicht in der Gesamtliste vorhanden sind. " +
                    "<br>Das ist aller Wahrscheinlichkeit nach ein Programmierfehler; bitte benutzen Sie diesen Dialog, um " +
                    "eine Nachricht an Nordwerk zu verschicken, wenn dieser Fehler das erste Mal auftritt. " +
                    "<br>Sie können vermutlich mit dem Programm weiterarbeiten, um andere Dinge zu tun, als Sie gerade versucht haben.</html>", te, false, null, this.getClass());
            LOG.log(Level.SEVERE, "Selection error", te);
        }

        // Whatever was not chosen becomes the new available list.
        SortedListModel<T> matching = new SortedListModel<>(rest, availableComparator);
        ObservableListModel<T> matchingSelection;

        if (this.mode == AssignmentMode.COMPARATOR) {
            matchingSelection = createSortedModel(finalSelection);
        } else {
            matchingSelection = createPlainModel(finalSelection);
        }

        availableList.setModel(matching);
        selectedList.setModel(matchingSelection);
    }

    protected ObservableListModel<T> createSortedModel(List<T> selected) {
        return new SortedListModel<>(selected, selectedComparator);
    }

    protected ObservableListModel<T> createPlainModel(List<T> selected) {
        return new ObservableListModel<>(selected);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the enabled status. This changes the buttons and the lists as well.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnabledState();
    }

    public void setAction(AbstractDataChangeListener action) {
        this.action = action;
        // The listener is registered globally and never removed here.
        DataChangeDispatcher.addListener(action);
    }

    public void setRemovalChecker(CollectionPredicate<T> removalChecker) {
        this.removalChecker = removalChecker;
    }

    public void setRelatedItems(RelatedItems<T> r) {
        this.relatedItems = r;
    }

    public boolean containsSelected(T courseInstance) {
        return selectedList.getModel().indexOf(courseInstance) >= 0;
    }

    public int getSelectedCount() {
        // This counts the highlighted rows in the selected list, not how many items are assigned.
        return selectedList.getSelectedIndices().length;
    }

    /**
     * Zero or a negative value turns the limit off.
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }
}

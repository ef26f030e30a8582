/*
 * Displays a table of items of type T alongside switchable tabs, an optional action-group tab and
 * optional filter or sub-view controls, and keeps them in step with the table selection. The
 * table's data comes from the model returned by onLeave(), and the tabs come from onEnter(), from
 * registered extensions and, when getTitle() is non-null, from a reload tab placed first.
 * Selection changes and model changes both go through onSelectionChanged2, which updates
 * selectedItem, switches between the last-used tab and the action-group tab, and refreshes both.
 * Filters started from the sub-view controls run as a background task that calls onReload on the
 * event thread when it ends. refresh(boolean) takes a snapshot of the selection, reloads the model
 * and then restores the selection by item equality.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the data model (onLeave), the tabs (onEnter), the title editor and the item
 * display hooks; the protected boolean methods below turn optional parts of the layout on or off.
 */
public abstract class BasePanel<T> extends AbstractView implements SelectionSource<T> {
	static final Logger LOG = Logger.getLogger(BasePanel.class.getName());

	/**
	 * Created after the table in createTable and given the model again on each refresh; null when
	 * createTableHelper is overridden to return null, which makes triggerSave do nothing.
	 */
	SortedTable<T> tableHelper;
	private JPanel cardPanel;
	protected ModelTable<T> table;
	private JScrollPane scrollPane;
	/**
	 * Holds the selected item only while exactly one row is selected; onSelectionChanged2 and
	 * refresh set it back to null otherwise.
	 */
	T selectedItem;
	/**
	 * The tab whose card is showing; tab button handlers write selectedItem into it before they
	 * switch away.
	 */
	private ObservableTab<T> activeTab;
	/**
	 * Keyed by tab name, so tab names must be unique: the same name also keys the card in
	 * cardPanel.
	 */
	private HashMap<String, IconToggleButton2> tabButtons;
	/**
	 * Form fields collected from the action group; when non-null, onSelectionChanged2 leaves
	 * filterBar's field states alone.
	 */
	private List<FormField> actions;
	private ActionGroupsPanel<T> actionGroup;
	/**
	 * Name of the tab that was showing before a multi or empty selection forced the action-group
	 * tab; null while no switch is pending.
	 */
	private String lastTabKey;
	/**
	 * Re-entry guard: while false, collectSelectedItems will not try to stop cell editing again.
	 */
	private boolean suppressSelectionEvents = true;
	protected ResultTable2<T> columnMenu;
	private SelectionListener5 selectionListener;
	private TypedComboBox<T> subViewSelector;
	protected FilterBase<T> currentSubView;
	/**
	 * When false, refresh(boolean) returns at once; refresh() and refreshAndFocus set it back to
	 * true.
	 */
	private boolean reloadEnabled = true;
	private IconButton undoButton;
	/**
	 * Created on the first filter run and reused for every later run, so its finish listener is
	 * registered only once.
	 */
	private ActionTask backgroundTask;
	/**
	 * The inner form of the filter bar; createFilterPanel returns a wrapper panel around it.
	 */
	protected FormPanel filterBar;
	private JLabel selectionLabel;
	protected final DetailLevel mode;
	public static final ButtonUI TAB_UI = new SideTabButtonUI(8.0d, 1f, TabSide.TOP);
	/**
	 * The system toggle-button font face at plain 12 point.
	 */
	private static final Font TAB_FONT = new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 12);
	/**
	 * Kept as one instance so both filter paths queue the same onReload callback.
	 */
	private final Runnable reloadAction = this::onReload;
	/**
	 * Exposes this panel's selected rows as a list, which each action column receives.
	 */
	private final SelectionSource<List<T>> selectionAdapter = new SelectedItemsSource<>(this);
	private CardLayout cardLayout;
	
	/**
	 * With initNow false the view is built lazily, on the first call to refresh().
	 */
	protected BasePanel(DetailLevel mode, boolean initNow) {
		super();
		this.mode = mode;
		if(initNow) {
			initView();
		}
	}
	
	protected BasePanel(DetailLevel mode) {
		this(mode, false);
	}
	
	protected BasePanel() {
		this(DetailLevel.FULL);
	}
	/**
	 * Runs the inherited setup, then selects the first row and sizes the columns from the model.
	 */
	@Override
	protected synchronized void initView() {
		super.initView();
		if(LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, MessageFormat.format("Created {0}@{1}", getClass().getName(), Integer.toHexString(hashCode())));
		}
		selectFirstRow();
		fitColumns();
	}
	
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if(scrollPane != null) {
			scrollPane.setBackground(bg);
		}
	}

	
	
	public void setSelectionListener(SelectionListener5 listener) {
		selectionListener = listener;
	}
	
	
	/**
	 * Preselects row 0 so the tabs have an item to show from the start.
	 */
	void selectFirstRow(){
		// select first row
		AbstractDataTableModel model = onLeave();
		int rowCount = model.getRowCount();
		// && binds tighter than ||: with 3 rows row 0 is selected; with 1 row it is selected only
		// when the model has no row decorator; with 0 rows nothing is selected.
		if(rowCount > 1 || rowCount == 1 && model.getRowDecorator() == null) {
			table.getSelectionModel().setSelectionInterval(0,0);
		}
	}
	
	protected boolean isCompact() {
		return false;
	}
	
	/**
	 * Docks the optional header at the top and the tab panel at the bottom, and lets the table
	 * area take up the remaining space.
	 */
	@Override
	protected final JComponent createContent() {
		ScrollablePanel newPanel = new ScrollablePanel(createPanelConstraints());
		
		// set background color
		Color bgColor = this.getBackgroundColor();
		newPanel.setBackground(bgColor);
		newPanel.setOpaque(true);
		
		ScrollablePanel header = createHeader2(bgColor);
		if(header != null) {
			newPanel.add(header, new CC().dockNorth());
		}
		JComponent tabPanel = createTabPanel();
		if(tabPanel != null) {
			newPanel.add(tabPanel, new CC().grow().dockSouth());
		}
		newPanel.add(createTable(), new CC().grow().push().pad(0,0,0,0));
		return newPanel;
	}
	
	/**
	 * The item selected alone, or null when none or several rows are selected.
	 */
	public T getSelected() {
		return selectedItem;
	}

	/**
	 * Only the FULL detail level gets the shared border.
	 */
	@Override
	protected Border createBorder() {
		return mode.isFull() ? getSharedBorder() : null;
	}

	@Override
	protected MigLayout createLayout() {
		return new MigLayout(new LC().fill().insetsAll("0").gridGap("0", "0"));
	}
	
	
	@NotNull
	protected LC createPanelConstraints() {
		return new LC().insetsAll("0").fill();
	}
	
	
	protected ScrollablePanel createHeader2(Color bgColor) {
		return null;
	}
	
	/**
	 * Turns reloading back on and does a full reload before the active tab is refreshed, so the
	 * tab reads the reloaded data.
	 */
	protected void refreshAndFocus() {
		reloadEnabled = true;
		reload2();
		if(activeTab != null){
			activeTab.refresh();
		}
		table.requestFocusInWindow();
	}
	
	/**
	 * Builds the tab strip and its CardLayout; returns null when no tab results, though cardPanel
	 * is still created for setTableEnabled.
	 */
	protected JComponent createTabPanel() {
		// create tabs
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		
		List<ObservableTab<T>> tabs = onEnter();
		if(tabs == null) {
			tabs = new ArrayList<>(2);
		}
		
		
		// Extension tabs are appended after the subclass tabs.
		List providerTabs = Initializer.getExtensions().getExtensionTabs(getClass(), this);
		if(providerTabs != null) {
			tabs.addAll(providerTabs);
		}
		List<DataSection<List<T>>> actionGroups = new LinkedList<>(CollectionUtils.emptyIfNull(getExtraActions()));
		// Extra action groups whose register call returns 0 for this class are dropped before they
		// are wrapped.
		actionGroups.removeIf(t -> t.register(getClass()) == 0);
		List<ForwardingColumn<List<T>>> actions2 = new ArrayList<>();
		
		// collect extra actions and actions
		if(actionGroups.isEmpty() == false) {
			actionGroups.forEach(g -> actions2.add(new ForwardingColumn<>(g, selectionAdapter)));
		}
				
		if(actions2.isEmpty() == false) {
			// collect actions
			actionGroup = createActionGroup(actions2);
			actions = actionGroup.collectActions();
		}
		// Final tab order: reload tab (when there is a title), subclass and extension tabs, then
		// the action group last.
		List<ObservableTab<T>> tabs2 = new ArrayList<>();
		if(getTitle() != null) {
			ReloadTab reload = new ReloadTab(this, getTitle().getTitle());
			reload.setRefreshAction(() -> {
				if(selectedItem != null) {
					showItem(selectedItem);
				}
				table.repaint();
			});
			tabs2.add(reload);
			
		}
		
		tabs2.addAll(tabs);
		
		// add action group
		if(hasActionGroup()) {
			if(actionGroup != null) {
				tabs2.add(actionGroup);
			}
		}
		
		// Any data change in any tab refreshes every action of the group, so their enabled states
		// follow edits.
		if(actionGroup != null) {
			TabDataListener l = () -> actionGroup.refreshAll();
			for(ObservableTab<T> tab : tabs2) {
				tab.addListener(l);
			}
		}
		
		
		// create tab panel
		JPanel tabPanel = new ScrollablePanel(new MigLayout(new LC().fill().insetsAll("0").noGrid().gridGap("0", "0")));
		JPanel panel = new ScrollablePanel(new MigLayout(new LC().insets("5", "5", "0", "0").gridGap("0", "0")));
		// Only FULL mode shows the row of buttons and the 2-pixel line under it; otherwise only
		// the card area is added.
		if(mode.isFull()) {
			tabPanel.add(panel, new CC().gapAfter("0").wrap());
			
			// add line below the tab buttons
			JPanel line = new JPanel();
			
			line.setOpaque(true);
			
			line.setBackground(getBackgroundColor());

			tabPanel.add(line, new CC().height("2!").grow().wrap().gapBefore("0"));
		}
		tabPanel.add(cardPanel, new CC().grow());
		
		// create buttons
		ButtonGroup group = new ButtonGroup();
		IconToggleButton2 last = null;
		tabButtons = new HashMap<>();
		for(ObservableTab<T> tab : tabs2) {
			tab.setBackground(Application.getConfig().getPanelBackground());
			JComponent tabContent = tab.getComponent();
			
			// The tab name is the card key that the button handler passes to cardLayout.show.
			cardPanel.add(tabContent, tab.getTabName());
			IconToggleButton2 tb = new IconToggleButton2(tab.getTabName(), tab.getTooltip(), last);
			
			// The first button added starts selected, and its tab becomes the active one.
			if(group.getButtonCount() == 0) {
				tb.setSelected(true);
				activeTab = tab;
			}
			
			tb.setUI(TAB_UI);
			tb.setFont(TAB_FONT);
			
			group.add(tb);
			// Writes the selected item into the tab that is being left before the new card is
			// shown, so edits in that tab are kept.
			tb.addActionListener(event -> {
				// commit changes
				if(activeTab != null) {
					if(selectedItem != null) {
						if(LOG.isLoggable(Level.FINE)) {
							LOG.log(Level.FINE, "commiting " + selectedItem + " in " + activeTab.getTabName());
						}
						// set data
						activeTab.setData(selectedItem);
						repaint();
					}
				}
				cardLayout.show(cardPanel, tab.getTabName());
				activeTab = tab;
				activeTab.refresh();
			});
			
			panel.add(tb, new CC().gapAfter("0"));
			if(last != null) {
				last.setLinked(tb);
			}
			
			tabButtons.put(tab.getTabName(), tb);
			
			last = tb;
		}
		
		// Sets the first tab as active again after the loop; the loop already did this on its
		// first pass.
		if(!tabs2.isEmpty()) {
			activeTab = tabs2.get(0);
		}
		if(tabs2.isEmpty()) {
			return null;
		}
		return tabPanel;
	}

	
	/**
	 * The group refreshes the view through refreshAndFocus after an action runs.
	 */
	@NotNull
	protected ActionGroupsPanel<T> createActionGroup(List<ForwardingColumn<List<T>>> actions) {
		return new ActionGroupsPanel<>(actions, this::refreshAndFocus, this);
	}

	protected List<DataSection<List<T>>> getExtraActions() {
		return null;
	}


	protected JScrollPane getScrollPane() {
		return scrollPane;
	}

	
	public void stopEditing() {
		if(table != null) {
			table.stopEditing();
		}
	}
	
	
	protected boolean hasActionGroup() {
		return true;
	}

	
	/**
	 * Clears the table selection and the selected item, so that a following refresh restores
	 * no selection.
	 */
	protected void resetSelection() {
		if(table != null) {
			table.clearSelection();
		}
		selectedItem = null;
	}

	/**
	 * Called from both the selection listener and the model listener, so it must tolerate firing
	 * after any data change.
	 */
	protected void onSelectionChanged2() {
		if(actions == null) {
			if(filterBar != null) {
				// update enable state of FormFields
				filterBar.updateFields(getSelectedItems());
			}
		}
	     
		// getSelectedItems stops any cell edit first, so a value being typed is committed before
		// the item is read.
		if(table.getSelectedRowCount() == 1 && !getSelectedItems().isEmpty()) {
			// Returning to a single selection restores the tab that was showing before the switch
			// and enables every tab button again.
			selectedItem = getSelectedItems().get(0);
			if(selectionListener != null) {
				selectionListener.selectionChanged();
			}
			// select tab
			if(actionGroup != null) {
				if(lastTabKey != null) {
					// re-enable tabs
					for(IconToggleButton2 option : tabButtons.values()) {
						option.setEnabled(true);
					}
					// select last tab
					IconToggleButton2 option2 = tabButtons.get(lastTabKey);
					option2.doClick();
					
					lastTabKey = null;
				}
			}
		}
		else if(collectSelectedItems(false).size() != 1) {
			// Reached on zero or several selected rows; collectSelectedItems(false) selects row 0
			// when none is selected and the table has rows.
			selectedItem = null;
			if(actionGroup != null) {
				// switch to the action group tab
				if(lastTabKey == null) {
					// Remembered only on the first switch, so repeated multi-selections do not
					// overwrite the tab to return to.
					lastTabKey = activeTab != null ? activeTab.getTabName() : null;

					IconToggleButton2 option2 = tabButtons.get(actionGroup.getTabName());
					option2.doClick();
					
					// disable options
					for(IconToggleButton2 option : tabButtons.values()) {
						// Only the action-group button stays enabled, since the other tabs work on
						// a single item.
						option.setEnabled(option == option2);
					}
				}
			}
			if(selectionListener != null) {
				selectionListener.selectionChanged();
			}
		}
		if(activeTab != null) {
			activeTab.refresh();
		}
		if(actionGroup != null) {
			actionGroup.refreshAll();
		}
		
		if(selectionLabel != null) {
			// The label stays empty for zero or one selected row; with 4 rows it shows the message
			// for 4.
			String selText = getSelectedCount() <= 1 ? "" : Messages.getString("tableview.selected", getSelectedCount());
			selectionLabel.setText(selText);
		}
		
	}
	
	/**
	 * Writes the selected item into the active tab; does nothing when no single item is selected
	 * or there is no tab.
	 */
	protected void commitEdit() {
		if(this.selectedItem != null) {
			if(activeTab != null) {
				activeTab.setData(this.selectedItem);
			}
		}
	}
	
	protected void onAttach() {
		// for overwriting
	}
	
	protected int getSelectionMode() {
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	
	/**
	 * Builds the table on the model from onLeave(), adds the listeners and helpers, and lays out
	 * the sub-view, side and filter panels above the table.
	 */
	private ScrollablePanel createTable() {
		AbstractDataTableModel<T> model = onLeave();
		if(isCompact()) {
			model.setSortingEnabled(false);
		}
		// Each model change reruns the selection logic, because rows can appear or disappear under
		// an unchanged selection.
		model.addTableModelListener(e -> {
			onSelectionChanged2();
		});
		table = new ViewTable(this, model);
		// While a selection drag is still adjusting, only the pending edit is committed; the full
		// update runs once, when adjusting ends.
		table.getSelectionModel().addListSelectionListener(e -> {
			if(e.getValueIsAdjusting()) {
				commitEdit();
			}else {
				onSelectionChanged2();
			}
		});
		// Must follow table creation, because createTableHelper passes the table to the helper.
		tableHelper = createTableHelper();
		if(tableHelper != null) {
			tableHelper.setModel(model);
		}
		table.setSelectionMode(getSelectionMode());
		table.setAutoResizeMode(getAutoResizeMode());
		table.addMouseListener(new RowMouseAdapter(this));
		
		// init column widths
		fitColumns();
		

		// The column menu and its corner button exist only on this path, so updateCorner and
		// removeUnusedColumns depend on isMenuEnabled being true.
		if(isMenuEnabled()) {
			
			// create a scroll pane
			scrollPane = GuiFactory.createScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, getHeaderHeight());
			scrollPane.setBackground(Application.getConfig().getPanelBackground());
			
			JButton button = GuiFactory.createButton("...");
			
			// After a column change from the menu, sorting is updated and widths are applied again
			// before the layout is redone.
			columnMenu = new ResultTable2<>(table, getClassKey(), onLeave(), table.getColumnModel(), hasColumnMenu(), getMenuItems());
			columnMenu.setChangeListener(() -> {
				if(tableHelper != null){
					tableHelper.updateSorting();
				}
				fitColumns();
				doLayout();
			});
			button.addActionListener(columnMenu);
			button.setToolTipText(Messages.getString("tableview.tt.table.menu"));
			
			scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, button);
			updateCorner();
			// mouse listener on the table header
			table.getTableHeader().addMouseListener(new HeaderMouseAdapter(this));
		}
		
		// On macOS the lead column index is copied into a header client property so the header can
		// draw the selected column.
		if(DesktopIntegration.isMac()) {			
			// get hook for column selection
			table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
				// update selected column
				ListSelectionModel model5 = table.getColumnModel().getSelectionModel();
				table.getTableHeader().putClientProperty("JTableHeader.selectedColumn", model5.getLeadSelectionIndex());
				table.getTableHeader().repaint();
			});
			// use system selection colors
			table.setSelectionBackground(SystemColor.textHighlight);
			table.setSelectionForeground(SystemColor.textHighlightText);
		}
		table.doLayout();
		
		// add table
		ScrollablePanel panel2 = new ScrollablePanel(new LC().fill().insetsAll("0").wrapAfter(1).gridGap("0", "2"));
		panel2.setBackground(getBackgroundColor());
		
		
		JComponent subViewPanel = createSubViewPanel();
		ScrollablePanel sidePanel = createSidePanel();
		ScrollablePanel tablePanelHolder = new ScrollablePanel(new LC().fill().insetsAll("0").wrapAfter(1).gridGap("0", "0"));
		// This local holds the wrapper panel, while createFilterPanel stores the inner form in the
		// field filterBar. It is built after createSubViewPanel, so the filter action can add
		// itself to the existing selector.
		ScrollablePanel filterBar = createFilterPanel();
			
		// add subview panel
		if(subViewPanel != null) {
			CC constraints;
			// With a side panel the row is split into sub-view, vertical separator and side panel.
			if(sidePanel == null) {
				constraints = new CC().growX();
			}
			else {
				constraints = new CC().growX().split(3).gapRight("0");
			}
			panel2.add(subViewPanel, constraints);
		}
		if(sidePanel != null) {
			CC constraints;
			if(subViewPanel == null) {
				constraints = new CC().tag("right");
			}
			else {
				panel2.add(new JSeparator(SwingConstants.VERTICAL),  new CC().growY().gap("rel" , "rel"));
				constraints = new CC().gapLeft("0");
			}
			panel2.add(sidePanel, constraints);
		}
		
		if(filterBar != null) {
			// add filter panel
			tablePanelHolder.add(filterBar, new CC().growX().pushX().height("pref!"));
		}
		

		if(scrollPane != null) {
			// add scrollable area
			tablePanelHolder.add(scrollPane, getScrollConstraints());
		}else{
			// Without a scroll pane the header must be added by hand, because only a scroll pane
			// shows it on its own.
			tablePanelHolder.add(table.getTableHeader(), new CC().growX().pushX().gap("0", "0", "0", "0"));
			tablePanelHolder.add(table, new CC().grow().push().gap("0", "0", "0", "0"));
		}
		
		panel2.add(tablePanelHolder, new CC().grow().push().gap("0", "0", "0", "0"));
		
		return panel2;
	}
	
	/**
	 * In reduced mode null is returned, which leaves backgrounds to the look and feel.
	 */
	protected Color getBackgroundColor() {
		if(mode.isReduced()) {
			return null;
		}
		return Application.getConfig().getBarBackground();
	}
	
	protected int getHeaderHeight() {
		return 31;
	}
	protected CC getScrollConstraints() {
		return new CC().grow().push();
	}
	
	/**
	 * The corner button is hidden when it is turned off or the column menu has no entries; needs
	 * scrollPane and columnMenu.
	 */
	private void updateCorner() {
		boolean enabled = isCornerEnabled() && columnMenu.hasEntries();
		Component corner = scrollPane.getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER);
		corner.setEnabled(enabled);
		corner.setVisible(enabled);
	}

	protected List<JMenuItem> getMenuItems() {
		return null;
	}


	protected int getAutoResizeMode() {
		return JTable.AUTO_RESIZE_ALL_COLUMNS;
	}

	
	/**
	 * Long names are cut down: a fully qualified name of 80 characters gives just the simple name
	 * as the key.
	 */
	protected String getClassKey() {
		if(this.getClass().getName().length() > 72) {
			return this.getClass().getSimpleName();
		}
		return this.getClass().getName();
	}
	
	/**
	 * Returns null outside full view or when there is neither a collected action nor an extra
	 * action.
	 */
	protected ScrollablePanel createFilterPanel() {
		if(mode.isFullView() == false){
			return null;
		}
		FormField[] fields = getActions();
		if(fields == null && hasExtraActions() == false) {
			return null;
		}
		else if(hasExtraActions()) {
			// Two slots are appended: with 3 actions the array grows to 5, with a separator at
			// index 3 and the filter action at index 4; with no actions the array is just those
			// two.
			if(fields == null) {
				fields = new FormField[2];
			}
			else {
				FormField[] fields2 = new FormField[fields.length + 2];
				System.arraycopy(fields, 0, fields2, 0, fields.length);
				fields = fields2;
			}
			// add extra actions
			fields[fields.length - 2] = FormField.SEPARATOR;
			fields[fields.length - 1] = createFilterAction();
		}
		// Stored in the field so onSelectionChanged2 can update its field states.
		filterBar = new FormPanel(hasFilterBar(), true, fields);
		filterBar.setOpaque(true);
		Color bgColor = getBackgroundColor();
		filterBar.setBorder(null);
		filterBar.setBackground(bgColor);
		filterBar.setVerifyInputWhenFocusTarget(false);
		
		
		// add filter bar
		ScrollablePanel panel2 = new ScrollablePanel(new LC().insetsAll("0").fill().gridGap("0", "0"));
		panel2.setBackground(bgColor);
		
		var line = new JPanel();
		line.setBackground(bgColor);
		line.setOpaque(true);
		panel2.add(line, new CC().height("2!").pushX().growX().wrap());

		
		panel2.add(filterBar, new CC().grow().push().pad(0, 0, 0, 0).wrap());
		// Docked east and drawn in white; onSelectionChanged2 fills in the count of selected rows.
		selectionLabel = new JLabel();
		selectionLabel.setForeground(Color.WHITE);
		panel2.add(selectionLabel, new CC().dockEast().wrap());

		line = new JPanel();
		line.setBackground(bgColor);
		line.setOpaque(true);
		panel2.add(line, new CC().height("2!").pushX().growX());
		
		
		return panel2;
	}
	
	protected ScrollablePanel createSidePanel() {
		return null;
	}
	
	protected SortedTable<T> createTableHelper() {
		return new SortedTable<>(table, onLeave(), isEditable());
	}

	
	public FormField[] getActions() {
		FormField[] actions1 = null;
		if(this.actions != null) {
			actions1 = this.actions.toArray(new FormField[0]);
		}
		return actions1;
	}


	public boolean hasFilterBar() {
		return false;
	}


	/**
	 * Returns null when there are no sub-views and no kind of search. The list from createSubViews
	 * is changed in place, so it must be mutable, and it must not end up empty because its first
	 * entry becomes currentSubView.
	 */
	private JComponent createSubViewPanel() {
		List<FilterBase<T>> subViews = createSubViews(this);
		if(subViews == null) {
			if(supportsSearch() == false && hasSearchPanel() == false) {
				return null;
			}
			subViews = new ArrayList<>(1);
		}
		
		// A column search panel goes first; otherwise a full-text filter goes first or last
		// depending on isSubViewFirst.
		if(hasSearchPanel()) {
			
			subViews.add(0, new ColumnFilterPanel(onLeave(), getSearchFilters(), createRunTrigger(false), createRunTrigger(true), getBackgroundColor()));
		}
		else if(supportsSearch()) {
			FullTextFilterPanel action = new FullTextFilterPanel<>(createRunTrigger(false), createRunTrigger(true), getBackgroundColor());
			subViews.add(isSubViewFirst() ? 0 : subViews.size(), action);
		}
		// Runs triggerSave with removeFilter, which resets the current sub-view, clears the row
		// filter and reloads.
		undoButton = GuiFactory.createButton("Aufheben");
		undoButton.addActionListener(event -> {
			triggerSave(true, true);
		});
		
		CardLayout cardLayout2 = new CardLayout();
		JPanel subViewPanel = new JPanel(cardLayout2);
		// populate combo box
		subViewSelector = new TypedComboBox<>();
		for(FilterBase<T> subView : subViews) {
			subViewPanel.add(subView.createFilterComponent(), subView.getFilterName());
			subViewSelector.addEntry(subView);
		}
		subViewSelector.updateEntries();
		// Each sub-view is a card named by its filter name, so those names must be unique.
		currentSubView = subViews.get(0);
		subViewSelector.setSelectedItem(currentSubView);
		cardLayout2.show(subViewPanel, currentSubView.getFilterName());
		// add events
		subViewSelector.addActionListener(event -> {
			// Clears the filter of the sub-view being left before switching, so an old filter does
			// not stay applied to the table.
			triggerSave(true, true);
			currentSubView = subViewSelector.getSelectedEntry();
			currentSubView.initialize();
			cardLayout2.show(subViewPanel, currentSubView.getFilterName());
			undoButton.setVisible(currentSubView.isEnabled());			
		});
		
		ScrollablePanel header = new ScrollablePanel(new LC().fill().insetsAll("0"));
		// The selector appears only when there is something to choose from; a single sub-view gets
		// a name label, and only when it is visible by default.
		if(subViews.size() > 1) {
			header.add(subViewSelector, new CC().growX().gapAfter("rel"));
		}
		else if(currentSubView.isVisibleByDefault()) {
			// add label
			JLabel label = GuiFactory.createLabel2(currentSubView.getFilterName() + ":");
			header.add(label, new CC().gapAfter("0"));
		}
		header.add(subViewPanel, new CC().growX().pushX().gap("0", "0"));
		// hideMode 3 makes the hidden undo button take no layout space.
		header.add(undoButton, new CC().gapBefore("rel").hideMode(3));
		undoButton.setVisible(currentSubView.isEnabled());
		return header;
	}

	protected boolean isSubViewFirst() {
		return true;
	}

	/**
	 * Registers the generic field filter as a further sub-view and makes it current; it appears in
	 * the selector only when a sub-view panel was built.
	 */
	private FormField createFilterAction() {
		GenericFieldPanel<T> action = new GenericFieldPanel<>(createRunTrigger(false), createRunTrigger(true));
		if(subViewSelector != null) {
			subViewSelector.addEntry(action.getModel());
			subViewSelector.updateEntries();
			subViewSelector.setSelectedItem(action.getModel());
		}
		currentSubView = action.getModel();
		return action;
	}

	/**
	 * Listeners made here rerun the current filter; with force true it runs even when the helper
	 * has no rows.
	 */
	public ValueChangeListener createRunTrigger(boolean force) {
		return () -> {triggerSave(force, false);};
	}

	protected boolean supportsSearch() {
		return true;
	}
	
	protected boolean hasSearchPanel() {
		return false;
	}
	
	protected List<TableColumn2<?>> getSearchFilters() {
		return null;
	}

	protected boolean hasExtraActions() {
		return false;
	}


	/**
	 * Synchronized so that filter runs started from listeners do not interleave.
	 */
	private synchronized void triggerSave(boolean force, boolean removeFilter) {
		if(currentSubView == null || tableHelper == null) {
			return;
		}
		// Removing a filter needs no background work; the reload is just queued on the event
		// thread.
		if(removeFilter) {
			currentSubView.reset();
			tableHelper.setRowFilter(null);
			// refresh table on UI Thread
			EventQueue.invokeLater(reloadAction);
		}
		else {
			// With force false and no rows nothing happens; with force true and no rows the helper
			// reloads first and then the task runs.
			boolean mustUpdate = tableHelper.hasRows();
			if(force || mustUpdate) {
				if(mustUpdate == false) {
					tableHelper.reload();
				}
				// The task keeps the force flag it was first created with, because later runs
				// reuse the same instance.
				if(backgroundTask == null) {
					backgroundTask = new ViewRefreshTask(this, force);
					backgroundTask.setFinishedListener(() -> {
						
						EventQueue.invokeLater(this.reloadAction);
					});
				}
				ActionRunner.run(backgroundTask);
			}
		}
	}
	
	/**
	 * A light refresh without firing a data change, followed by the active tab; used as the
	 * callback after filtering.
	 */
	protected void onReload() {
		refresh(false);
		if(activeTab != null){
			activeTab.refresh();
		}
	}


	protected List<FilterBase<T>> createSubViews(BasePanel<T> basePanel) {
		return null;
	}


	protected boolean isMenuEnabled() {
		return true;
	}

	
	protected boolean isEditable() {
		return true;
	}

	
	/**
	 * sets preferred, minimum and maximum width of all columns from the model
	 */
	void fitColumns(){
		var cols = table.getColumnModel().getColumns();
		var model = onLeave();
		
		while(cols.hasMoreElements()) {
			var currentColumn = cols.nextElement();
			Object identifier = currentColumn.getIdentifier();
			// find column
			int modelColumnIndex = model.findColumn(identifier.toString());
			// View columns with no matching model column are logged and skipped, not removed.
			if(modelColumnIndex == -1) {
				LOG.log(Level.SEVERE, "could not find column for " + identifier);
				continue;
			}
			int width = model.getPreferredWidth(modelColumnIndex);
			currentColumn.setPreferredWidth(width);
			// The minimum is half the preferred width: 120 gives 60.
			currentColumn.setMinWidth(width/2);
			currentColumn.setMaxWidth(model.getMaxWidth(modelColumnIndex));
			
			if(model.isColumnEditable(modelColumnIndex)) {
				currentColumn.setCellEditor(new IntCellEditor(model.getColumnEditorValue(modelColumnIndex)));
				
			}
		}
		table.doLayout();
	}
	
	protected boolean isCornerEnabled() {
		return true;
	}

	/**
	 * Drops view columns whose identifier the model no longer knows, then rebuilds the menu; needs
	 * the column menu, so isMenuEnabled must be true.
	 */
	public void removeUnusedColumns() {
		TableColumnModel tblModel = table.getColumnModel();
		var cols = tblModel.getColumns();
		var model = onLeave();
		
		// Collected first and removed afterwards, so the column enumeration is not changed while
		// it is being walked.
		Set<TableColumn> remaining = new HashSet<>();
		// find unused columns
		while(cols.hasMoreElements()) {
			var currentColumn = cols.nextElement();
			Object identifier = currentColumn.getIdentifier();
			if(model.findColumn(identifier.toString()) == -1) {
				remaining.add(currentColumn);
			}
		}
	
		// remove unused columns
		for(var column : remaining) {
			tblModel.removeColumn(column);
		}
		columnMenu.rebuildMenu();
		
		updateCorner();
	}
	
	protected boolean isColumnSyncEnabled() {
		return true;
	}

	public void setTableEnabled(boolean enabled) {
		table.setEnabled(enabled);
		if(cardPanel != null) {
			cardPanel.setEnabled(enabled);
		}
	}
	
	public String getActionText() {
		return "verwalten";
	}
	
	
	
	
	public int getRowCount2() {
		return onLeave().getRowCount();
	}
	
	
	/**
	 * Lists items in view order, which follows sorting and filtering, and skips rows the model no
	 * longer has.
	 */
	public List<T> getVisibleItems(){
		var rowCount = table.getRowCount();
		List<T> items = new ArrayList<>(rowCount);
		for(int row = 0; row < rowCount; row++) {
			try {
				T item = onLeave().getRowObject(table.convertRowIndexToModel(row));
				items.add(item);
			}
			catch(IndexOutOfBoundsException ex) {
				/* skip rows that are no longer in the model */
			}
		}
		
		return items;
	}


	public void setReloadEnabled(boolean enabled) {
		this.reloadEnabled = enabled;
	}
	
	protected ActionButton createDialogButton(AbstractDialog dialog, String id) {
		ActionButton action = new ActionButton(id, dialog.getTitle());
		action.setHandler(event -> {
			ActionRunner.execute(dialog);
		});
		return action;
	}

	protected ActionButton createActionDialogButton(ActionDialog dialog, String id) {
		ActionButton action = new ActionButton(id, dialog.getDetails());
		action.setHandler(event -> {
			ActionRunner.execute(dialog);
		});
		return action;
	}

	protected ActionButton createActionButton(DataDialog<List<T>> dialog, String id) {
		ActionButton action = new ActionButton(id, dialog.getDetails());
		action.setHandler(event -> {
			ActionRunner.runWith(dialog, getSelectedItems());
		});
		return action;
	}

	protected abstract AbstractModelEditor<T> getTitle();

	protected abstract List<ObservableTab<T>> onEnter();


	protected abstract AbstractDataTableModel<T> onLeave();


	protected abstract void showItem(@NotNull T selectedItem);

	protected abstract void setData(@NotNull T selectedItem);


	protected abstract void getHeaderText();


	protected boolean hasColumnMenu() {
		return true;
	}

	public int getSelectedCount() {
		return table.getSelectedRowCount();
	}

	@Override
	public int getSelectionCount() {
		return getSelectedCount();
	}

	@Nullable
	@Override
	public T getSelection() {
		return isVisibleOnEnter();
	}
	
	/**
	 * Returns the item only when exactly one row is selected, otherwise null.
	 */
	@Nullable
	public T isVisibleOnEnter() {
		if(getSelectedCount() == 1) {
			List<T> items = getSelectedItems();
			return items.isEmpty() ? null : items.get(0);
		}else {
			return null;
		}
	}
	
	public List<T> getSelectedItems(){
		return collectSelectedItems(true);
	}

	/**
	 * With editCheck true a running cell edit is stopped first. With rows present and nothing
	 * selected, row 0 gets selected as a side effect, so the result holds at least one item.
	 */
	@NotNull
	protected List<T> collectSelectedItems(boolean editCheck) {
		// stop a running cell edit
		if(editCheck) {
			// The flag is cleared during stopCellEditing so that calls made while the edit stops
			// do not try to stop it again.
			if(table.isEditing() && suppressSelectionEvents) {
				suppressSelectionEvents = false;
				TableCellEditor editor = table.getCellEditor();
				if(editor != null) {
					editor.stopCellEditing();
				}
				suppressSelectionEvents = true;
			}
		}
		if(table.getRowCount() < 1) {
			return new ArrayList<>(0);
		}
		else if(table.getSelectedRow() < 0) {
			suppressSelectionEvents = false;
			table.getSelectionModel().setSelectionInterval(0,0);
			suppressSelectionEvents = true;
		}
		int[] rows = table.getSelectedRows();
		List<T> selected2 = new ArrayList<>();
		if(table.getRowCount() == 0) {
			return selected2;
		}
		AbstractDataTableModel<T> tableModel = onLeave();
		for(int row : rows) {
			try {
				selected2.add(tableModel.getRowObject(table.convertRowIndexToModel(row)));
			}catch(IndexOutOfBoundsException ex) {
				// skip rows that are no longer in the model
			}
		}
		return selected2;
	}
	public final void reload2() {
		refresh(true);
	}
	
	
	/**
	 * Snapshots the selection, optionally fires a full data change, resets the helper model and
	 * column widths, and then reselects by item.
	 */
	public final void refresh(boolean fullReload) {
		if(reloadEnabled == false) {
			return;
		}
		try {
			// switch cursor while refreshing
			this.setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			// Cleared here and set again only by the selection logic, once it sees exactly one
			// selected row.
			selectedItem = null;
			int[] selectedRows = new int[0];
			List<T> selected2 = null;
			if(table != null) {
				selectedRows = table.getSelectedRows();
				// The item snapshot is used to reselect after sorting or reloading moves rows; the
				// row indexes are a fallback when that fails.
				selected2 = collectSelectedItems(false);
			}
			if(fullReload) {
				fireDataChanged();
			}
			
			
			// update model
			if(tableHelper != null){
				tableHelper.setModel(onLeave());
			}
			
			fitColumns();
			// The cursor is reset in finally, so it returns to normal even if reloading throws.
			restoreRowSelection(selected2, selectedRows);

			repaint();
		}
		finally {
			// restore cursor
			this.setCursor(SwingHelpers.DEFAULT_CURSOR);
		}
	}
	
	/**
	 * The header text hook runs before the table is told its data changed.
	 */
	public final void fireDataChanged() {
		AbstractDataTableModel<T> tableModel = onLeave();
		getHeaderText();
		tableModel.fireTableDataChanged();
	}

	/**
	 * Selects every model row whose item is contained in the list by equals, in model order, and
	 * scrolls each into view, so the last match ends up visible.
	 */
	protected void restoreSelection(List<T> selected) {
		if(selected == null) {
			return;
		}

		boolean isFirst = true;
		for(int i = 0; i < onLeave().getRowCount(); i ++) {
			if(selected.contains(onLeave().getRowObject(i))) {
				int idx = table.convertRowIndexToView(i);
				if(isFirst) {
					table.getSelectionModel().setSelectionInterval(idx, idx);
					isFirst = false;
				}
				else {
					table.getSelectionModel().addSelectionInterval(idx, idx);
				}
				
				table.scrollRectToVisible(table.getCellRect(idx, 0, true));
			}				
		}

	}
	
	/**
	 * Clamps to the last row: with 5 rows, index 7 selects row 4.
	 */
	protected void selectRow(int index) {
		int count = getRowCount2();
		int index2 = index >= count? count - 1 : index;
		table.getSelectionModel().setSelectionInterval(index2, index2);
	}
	
	protected int getFirstSelectedIndex() {
		return table.getSelectionModel().getMinSelectionIndex();
	}
	/**
	 * Passes the items to the model, then reselects the first matching row of each item in the
	 * order of the collection.
	 */
	protected void restoreRowSelection(Collection<T> selected2, int[] selectedRows) {
		if(selected2 == null) {
			return;
		}
		// configure model
		onLeave().setItems(selected2);
		// try to reselect
		if(selected2.isEmpty()) {
			// When no items were kept, the first old row index is reused, clamped to the new size:
			// row 9 with 6 rows left selects row 5.
			if(selectedRows.length > 0){
				int idx = selectedRows[0];
				if(idx >= 0) {
					int maxIdx = table.getRowCount();
					if(idx >= maxIdx) {
						idx = maxIdx - 1;
					}
					table.getSelectionModel().addSelectionInterval(idx, idx);
					return;
				}
			}
			table.clearSelection();
			return;
		}
		// Each item matches only its first equal row; items that are no longer present are
		// skipped.
		List<Integer> selected = new ArrayList<>();
		for(T obj : selected2) {
			for(int i = 0; i < onLeave().getRowCount(); i ++) {
				if(obj.equals(onLeave().getRowObject(i))) {
					int idx = table.convertRowIndexToView(i);
					selected.add(idx);
					break;
				}
			}
		}

		boolean isFirst = true;

		for(int idx : selected) {
			if(isFirst) {
				table.getSelectionModel().setSelectionInterval(idx, idx);
				isFirst = false;
			}
			else {
				table.getSelectionModel().addSelectionInterval(idx, idx);
			}
		}

	}

	
	/**
	 * Compact views get the view button text, all others the edit button text.
	 */
	@Override
	public String getTitleKey() {
		if(isCompact()) {
			return UiConstants.VIEW_BUTTON_TEXT;
		}
		return UiConstants.EDIT_BUTTON_TEXT;
	}
	
	/**
	 * Builds the view on first use, then does a full reload and reselects the items selected
	 * before it.
	 */
	@Override
	public void refresh() {
		if(initialized == false) {
			// initialize lazily
			initView();
		}
		reloadEnabled = true;
		// Taken before reload2 so the selection can be restored by item, after the reload has
		// changed row positions.
		List<T> items = getSelectedItems();
		reload2();
		onSelectionChanged2();
		this.repaint();
		restoreSelection(items);
		if(activeTab != null){
			activeTab.refresh();
		}
	}
	
	/**
	 * Ends and commits a running edit before the table's column layout is written back into the
	 * model.
	 */
	@Override
	public void reload() {
		stopEditing();
		commitEdit();

		
		if(table != null) {
			// update column model
			if(isColumnSyncEnabled()) {
				onLeave().applyColumnModel(table.getColumnModel());
			}
			
		}
	}

	/**
	 * Null is the only item rejected here.
	 */
	protected boolean isItemValid(@Nullable T item) {
		return item != null;
	}
	
}

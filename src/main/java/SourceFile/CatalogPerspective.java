package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * This is an abstact super class for perspectives that enable
 * operation on catalogs.
 *
 *
 */
public abstract class CatalogPerspective extends AbstractTilePanel
		implements CatalogListener {

	private static final Logger LOGGER =
			Logger.getLogger(CatalogPerspective.class.getName());

	private CatalogLoader loader;

	/** manages save actions for a catalog */
	private final SaveQcAction saver = new SaveQcAction();

	/** confirmation for warnings */
	private CatalogWarningChecker confirmDialog;

	/** catalogs handed to the saver on the next save */
	private List<Survey> pendingCatalogs = new ArrayList<Survey>();

	/** catalogs handed to the saver for deletion by the last prepared save */
	private List<Survey> deletingCatalogs = new ArrayList<Survey>();

	private Survey currentCatalog;

	/** current instance */
	private static CatalogPerspective instance;
	
	/** views */
	Vector<ElementController<?>> views = new Vector<ElementController<?>>();
	
	/** current selection */
	Integer selectedId;

	/** current view */
	private ElementController<?> currentView;

	/** associates view with single object to show. */
	private ElementController<?> overrideView;

	/** central panel holding the views */
	JPanel cardPanel;

	/** panel holding the view buttons */
	JPanel navPanel;

	/** determines if saving is enabled */
	private boolean saveEnabled = true;

	/** pending ActionTask */
	private ActionTask pendingTask;

	/**
	 * Pending dialog
	 */
	private AbstractDialog pendingDialog;

	/**
	 * If true, start loading again when saving is complete 
	 */
	private boolean pendingSave;
	
	/** current state */
	protected boolean detailActive;
	
	/** view that appears when detail selection is enabled */
	protected ElementController<?> mainView;

	/** saved catalog selection */
	private List<Survey> savedSelection;

	/** If the catalog gets reloaded for the first time */
	private boolean initialLoad;

	protected CatalogPerspective() {
		
	}


	protected void onLoaded() {
		
	}

	/**
	 * Get the catalog currently active
	 * @return the currentCatalog, null before the perspective is first activated
	 */
	public static Survey getCurrentCatalog() {
		return instance == null ? null : instance.currentCatalog;
	}

	/**
	 * Enable saving
	 */
	public void enableSaving() {
		saveEnabled = true;
	}

	/** Disable saving until the catalog load has completed */
	public void disableSaving() {
		saveEnabled = false;
	}


	/**
	 * Set up the loader, the saver and the views of this perspective.
	 */
	void reload3() {

		pendingCatalogs.clear();
		views.clear();
		loader = new CatalogLoader();

		// The listener can fire off the event thread, so all view and field updates are posted to
		// the Swing event queue.
		loader.setFinishedListener(() -> {

			EventQueue.invokeLater(() -> {

				// A selected catalog replaces the current one before the loaded list is applied,
				// so views see the new current catalog.
				Survey selected = loader.getWastebin();

				if (selected != null) {
					currentCatalog = selected;
					loadCatalogs();
				}

				List<Survey> results = loader.getLoadedCatalogs();

				// The first load after activate() replaces the view contents wholesale; later
				// loads merge by id so existing instances keep their edits.
				if (initialLoad) {

					setCatalogs(results);
					initialLoad = false;
				} else {

					ArrayList<Survey> current = new ArrayList<Survey>();
					ArrayList<Survey> target = new ArrayList<Survey>();
					ArrayList<Survey> missing = new ArrayList<Survey>();

					Collection<Survey> originals = getLoadedCatalogs();

					// Matching is by getId() and stops at the first match, so a duplicate id in
					// the originals pairs only with the earlier entry; current and target stay
					// index-aligned for mergeCatalogs.
					for (Survey catalog: results) {

						boolean exists = false;

						for (Survey original: originals) {
							if (catalog.getId().equals(original.getId())) {
								current.add(original);
								target.add(catalog);
								exists = true;
								break;
							}
						}

						if (!exists) {
							missing.add(catalog);
						}
					}

					if (!current.isEmpty()) {
						mergeCatalogs(current, target);
					}

					for (Survey catalog: missing) {
						addCatalog(catalog);
					}

					refreshView();
				}

				if (getLoadedCatalogs().isEmpty()) {
					onEmpty();
				}

				if (selectedId != null) {
					onLoaded();
				}

				// Saving was disabled by runLoader(); it is only re-enabled here or by the error
				// listener, so a loader that never finishes leaves saving off.
				enableSaving();
				ElementController<?> currentView = getCurrentView();
				if (currentView != null)
					currentView.enable();
			});
		});

		loader.setErrorListener((message, e) -> enableSaving());

		// Runs after a save completes: the delete list is cleared, then a requested reload, a
		// queued task and a queued dialog are started in that order.
		saver.setFinishedListener(() -> {

			pendingCatalogs.removeAll(deletingCatalogs);
			AnswerNumbering.clearAll();
			if(pendingSave){
				pendingSave = false;
				runLoader(null,false);
			}
			if (pendingTask != null) {
				ActionRunner.enqueueAction(pendingTask);
				pendingTask = null;
			}
			if (pendingDialog != null) {
				if (pendingDialog instanceof ActionDialog)
					ActionRunner.execute((ActionDialog) pendingDialog);
				else
					ActionRunner.execute(pendingDialog);
				pendingDialog = null;
			}
		});

		confirmDialog = new CatalogWarningChecker(
				"Wollen Sie trotzdem speichern und den Katalogdesigner verlassen?",
				this::getLoadedCatalogs);

		// Subclasses fill views here; at least one view is required and the first becomes the
		// initial view.
		initViews();

		if (views.isEmpty())
			throw new IllegalArgumentException("No views present.");

		for (ElementController<?> view: views) {
			view.buildUI();
		}

		ElementController<?> view = views.get(0);

		// With several views a CardLayout switches between them and a button group selects one;
		// with one view its panel is used directly and there is no navigation panel.
		if (views.size() > 1) {
			
			// add views
			cardPanel = new JPanel(new CardLayout());
			
			// navigation panel with one button per view
			navPanel = new ScrollablePanel(new LC().insets("50", "10", "10", "10"));
			navPanel.setOpaque(false);

			ButtonGroup bg = new ButtonGroup();
			AbstractButton firstButton = null;

			for (ElementController<?> tv: views) {

				addView(tv);

				int preferredGap = 0;
				
				if (showsViewButton()) {
					final AbstractButton button = tv.getToggleButton(cardPanel);

					bg.add(button);
					// The first button gets no gap above it; each later one uses its view's
					// preferred gap.
					if (firstButton == null)
						firstButton = button;
					else
						preferredGap = tv.getPreferredGap();

					navPanel.add(button, new CC().newline(String.valueOf(preferredGap)));
				}
			}

			((CardLayout)cardPanel.getLayout()).show(cardPanel, view.getCardName());

			if(firstButton != null)
			    firstButton.setSelected(true);
		} else {
			// The single view is not passed through addView(), so a wide view is not shown as a
			// dialog here.
			cardPanel = view.createWindow().getPanel();
			navPanel = null;
		}

		view.activate(true);
	}

	protected boolean showsViewButton() {
		return true;
	}

	protected abstract void mergeCatalogs(
			ArrayList<Survey> current, ArrayList<Survey> target);

	/**
	 * add the given view to the main panel {@link #cardPanel};
	 * if the view represents a dialog, the later is shown.
	 * @param view the view
	 */
	private void addView(ElementController<?> view) {

		if (!view.isWide()) {
			final ChoicePanel viewPanel = view.createWindow();
			cardPanel.add(viewPanel.getPanel(), view.getCardName());
		} else {
			view.showDialog();
		}
	}

	/**
	 * Method called when the catalogs have been loaded
	 * and there is no data.
	 */
	protected void onEmpty() {
		return;
	}

	/**
	 * Sets a task to start after saving has been performed
	 * @param pendingTask
	 */
	public void setPendingTask(ActionTask pendingTask) {
		this.pendingTask = pendingTask;
	}

	public static void setPendingDialog(AbstractDialog dialog) {

		if (instance == null)
			return;
		instance.pendingDialog = dialog;
	}
	
	/**
	 * Reload all catalogs from the DB.
	 */
	public static void reloadAll() {
		
		if (instance == null)
			return;
		instance.runLoader(null, false);
	}

	public static void runSave(boolean reload) {
		
		if (instance == null)
			return;
		
		ActionRunner.enqueueAction(instance.createSaveTask(reload));
	}

	/**
	 * Initialize the available views of this perspective
	 */
	protected abstract void initViews();

	protected void createOverviewView() {

		mainView = new TrashView(this);
		views.add(mainView);
	}

	/**
	 * Set the currently selected catalogs
	 * @param loaded
	 */
	public abstract void setCatalogs(List<Survey> loaded);

	/**
	 * Add the given catalog to every view
	 * @param catalog the catalog to add, never null
	 */
	public abstract void addCatalog(Survey catalog);

	/**
	 * Set catalog to be currently selected
	 * @param catalog the catalog to select
	 */
	protected abstract void applyCatalogs(List<Survey> catalog);

	/**
     * Get the patient catalogs that are currently available
     * @return the contents, including current selection
     */
	public abstract List<Survey> getCatalogs();

	/**
	 * Get a list containing the currently active catalog.
	 * @return a fixed-size list containing the current catalog
	 */
	public List<Survey> getSelectedCatalogs(){
		return Arrays.asList(currentCatalog);
	}

	/**
	 * Rebuild the contents of the views and reset the current view.
	 */
	public void refreshView() {
		
		List<Survey> catalogs = getCatalogs();

		// getCatalogs() must return a modifiable list, since the current catalog is appended to
		// it.
		if (canAddCurrent() && currentCatalog != null)
			catalogs.add(currentCatalog);
		
		ElementController<?> currentView = getCurrentView();
		
		// Outside detail mode, and with a view other than mainView, the combo boxes get every
		// catalog; otherwise only the current catalog.
		if (!detailActive && currentView != mainView)
			AnswerRangeComboBox.reloadAll(catalogs);
		else 
			AnswerRangeComboBox.reloadAll(Collections.singletonList(currentCatalog));
		
		if (currentView != null) {

			// The default cursor is restored even if reset() throws.
			try {
				setCursor(SwingHelpers.CROSSHAIR_CURSOR);
				currentView.reset();
			} finally {
				setCursor(SwingHelpers.DEFAULT_CURSOR);
			}
		}
	}

	/**
	 * Check if the current catalog can be added
	 * to views incrementally.
	 * @return true by default
	 */
	boolean canAddCurrent() {
		return true;
	}

	@Override
	public void refresh() {

		super.refresh();
		activate();
		activateView();
	}

	/**
	 * Activate this perspective
	 */
	protected void activate() {
		
		// The most recently activated perspective becomes the target of all static entry points;
		// those that do not check for null fail before any activation.
		instance = this;
		initialLoad = true;
		
		runLoader(null, false);
	}

	/**
	 * Run the loader to fetch the data from the DB.
	 * @param list load specific catalogs
	 * @param printLayout if the items to load are supposed to run in print layout mode
	 */
	public void runLoader(List<FragenkatalogQuestionCatalog> list, boolean printLayout) {

		// Disabling first keeps change notifications and edits from being saved against data that
		// is being replaced.
		disableSaving();
		loader.load(list, printLayout);
		ActionRunner.enqueueAction(loader);
	}


	@Override
	public boolean isActive() {

		ElementController<?> currentView = getCurrentView();
		
		if (currentView == null)
			return true;

		String error = currentView.getEditedValue();

		// A non-null edited value is an error message; the views are disabled and leaving the
		// perspective is refused.
		if (error != null) {
			setViewsActive(false, true);
			GuiFactory.showErrorDialog(error);
			return false;
		}
		
		currentView.enable();

		// The view is re-enabled before the warning check, so a refused confirmation leaves it
		// enabled but the perspective stays active.
		if (!confirmDialog.confirmWarnings())
			return false;

		setViewsActive(true, true);

		return true;
	}


	@Override
	public void onSelectionChanged() {

		if (detailActive) {
			saveCurrentView();
		}
		
		ElementController<?> currentView = getCurrentView();
		if (currentView != null) {
			currentView.reload();
		}

		ActionRunner.enqueueAction(createSaveTask(false));
	}


	@Override
	public final void reload() {
		
		// This override only logs with a stack trace and never reloads, so callers of reload() get
		// no effect.
		LOGGER.log(Level.SEVERE,
				"AbstractCatalogPerspective.deactivated() was used. Please change the code leading to this behaviour.",
				new IllegalStateException());
	}

	@Override
	public ActionTask createAction() {
		
		if (detailActive) {
			saveCurrentView();
		}
		return createSaveTask(false);
	}


	/**
	 * A hint for the current view to save any ongoing
	 * edits as it seems to be replaced.
	 */
	public final void saveCurrentView() {
		
		if (overrideView != null)
			overrideView.showEditor(cardPanel);
		else
			views.get(0).showEditor(cardPanel);
	}


	protected void beforeSave() {
		return;
	}


	public abstract List<Survey> getLoadedCatalogs();


	/**
	 * Get the task that is responsible for saving catalogs
	 * @param reload should be reloaded afterwards
	 * @return the save action
	 */
	public ActionTask createSaveTask(boolean reload){

		// While a save runs, a no-op task is returned and the requested reload flag is not
		// recorded.
		if (saver.isRunning()) {

			LOGGER.log(Level.SEVERE, "saving catalogs is already in progress...");
			return new EmptyTask(this);
		}

		synchronized(saver) {

			ArrayList<Survey> toSave = new ArrayList<Survey>(getLoadedCatalogs());

			if (currentCatalog != null && currentCatalog.hasTrash()) {
				
				int amount = countTrash();
				
				boolean purge = false;
				// Only above 200 trash items is the user asked; declining purges every trash item
				// before the catalog is saved.
				if (amount > 200) {
					purge = !GuiFactory.confirm(
						"Papierkorb sichern?",
						"Der Papierkorb enth\u00e4lt " + amount + " Elemente.\nSoll er dennoch gesichert werden?");
				}
				
				if (purge) {
					
					// Iterates over a copy because purge() may remove the item from the trash
					// list.
					for (Item<?> item: new ArrayList<Item<?>>(currentCatalog.getTrashItems())) {

						item.purge();
					}
				}

				toSave.add(currentCatalog);
			}

			saver.setCatalogsToSave(toSave);
			
	        // A copy of the pending list is passed; the copied catalogs are removed from it when the save finishes.
	        deletingCatalogs = new ArrayList<Survey>(pendingCatalogs);
	        saver.setCatalogsToDelete(deletingCatalogs);
			
			beforeSave();

			// Set last so a reload is only requested once a save task has actually been prepared.
			this.pendingSave = reload;

			return saver;
		}

	}

	/**
	 * Add the given catalog, removed from the list, as pending for deletion at the next save.
	 * @param survey the catalog
	 */
	public void addPending(Survey survey){
		this.pendingCatalogs.add(survey);
	}


	/**
	 * Get the currently active execution listener or <tt>null</tt> if none of the views
	 * would receive the results for an executed item.
	 * <br><br>The tree view of the current view comes first, its content provider second.
	 * @return the execution listener that should be notified about an executed item
	 */
	public ExecutionListener getActiveContext() {

		ElementController<?> view = getCurrentView();

		if (view == null)
			return null;

		// are we editing in a tree view?

		BaseTree treeView = view.getTreeView();

		if (treeView != null)
			return treeView;


		// otherwise use the content provider, if any

		AbstractCatalogView catalogView = view.getContentProvider();

		if (catalogView != null)
			return catalogView::notifyChange;

		return null;
	}

	/**
	 * Notify the editor panel about a new change
	 * @param s the item
	 * @param i the question block that needs to be referenced
	 */
	public static void notifyChange(final Item<?> s, final QuestionBlock<?> i) {
		notifyChange(s, i, false);
	}

	/**
	 * Notify the editor panel about a new change
	 * @param s the item
	 * @param i the question block that needs to be referenced
	 * @param force forces all listeners to update
	 */
	public static void notifyChange(final Item<?> s, final QuestionBlock<?> i, boolean force) {

		if (instance == null) {
			return;
		}

		instance.dispatchChange(s, i, force);
	}


	private void dispatchChange(final Item<?> catalog, final QuestionBlock<?> question, boolean force) {

		// Changes arriving while a load is in progress are dropped, not queued.
		if (!saveEnabled)
			return;

		// notify the listener of the active view

		ExecutionListener listener = getActiveContext();

		if (listener != null)
			listener.onResult(catalog, question);
	}

	/**
	 * Force refreshing of the current view if possible.
	 */
	public static void refreshCurrentView() {
		
		if (instance != null)
			instance.redrawView();
	}


	private void redrawView() {
		
		ElementController<?> currentView = getCurrentView();
		if (currentView != null) {
			currentView.refreshEditor();
		}
	}

	// LISTENERS
	
	@Override
	public void onCatalogUpdated(Survey catalog) {
		
		refreshView();
	}


	@Override
	public void onCatalogsChanged(){

		refreshView();
	}

	@Override
	public void onCatalogRemoved(Survey catalog) {

		addPending(catalog);
		refreshView();
	}
	
	// GETTER / SETTER
	
	/**
	 * Select the survey catalog with given {@code id}.
	 *
	 * @param id the id to be selected
	 * @param keepSelection if the selection should be kept or not
	 */
	public void selectId(Integer id, boolean keepSelection) {

		selectedId = id;
		// The id is loaded from the DB and used as the only catalog to load; keepSelection is
		// passed as the print-layout flag.
		runLoader(Arrays.asList(FragenkatalogQuestionCatalog.loadFromDB2(id)), keepSelection);
	}

	/**
	 * Get the currently active view.
	 * @return the view or <tt>null</tt> if unknown.
	 */
	public ElementController<?> getCurrentView() {
		
		return currentView;
	}

	/**
	 * Set the currently active view.
	 * @param tv the view to set active
	 */
	public void setCurrentView(ElementController<?> tv) {
		
		// Detail mode is left first so the saved selection is restored before the view switches.
		if (detailActive)
			leaveDetail();

		// side-effects
		deactivateView();
		currentView = tv;
		activateView();
		refreshView();
	}
	
	private void activateView() {

		ElementController<?> currentView = getCurrentView();
		
		if (currentView != null)
			currentView.refresh();
	}

	private void deactivateView() {
		
		ElementController<?> currentView = getCurrentView();
		
		if (currentView != null)
			currentView.reload();
	}


	public void setActive(boolean active){

		if(!active)
			LOGGER.log(Level.FINE, "Not enabled");

		setViewsActive(active, false);
	}

	/**
	 * Enable or disable views
	 * @param active enable or disable the view buttons
	 * @param current also apply the state to the current view
	 */
	public void setViewsActive(boolean active, boolean current){
		
		ElementController<?> currentView = getCurrentView();
		
		// Without a current view nothing is changed, including the view buttons.
		if (currentView == null)
			return;

		for (ElementController<?> view: views) {
			view.setButtonEnabled(active);
		}
		
		if (!current)
			return;

		currentView.setEnabledState(active);
	}

	@Override
	public String getShortTitle() {
		return Messages.getString("catalogdesigner.bt.perspective.name", new Object[0]);
	}

	@Override
	public String getDescription() {
		return Messages.getString("catalogdesigner.tt.perspective", new Object[0]);
	}

	@Override
	public String getTitle() {
		return Messages.getString("catalogdesigner.ti.perspective", new Object[0]);
	}

	@Override
	public String getKey() {
		return "mp_katalogdesigner";
	}

	/**
	 * Get the currently selected view; this is mainly used to determine primary
	 * selection during load or save actions. Therefore, this parameter is static.
	 * 
	 * @return the index of the catalog designers selected view,
	 *         corresponds to {@link TreeHost#getItemType()}.
	 */
	public static int getSelectedIndex() {
		
		// Fails with a NullPointerException if no perspective was ever activated.
		ElementController<?> view = instance.currentView;
		
		if (view == null)
			return 0;

		return view.getItemType();
	}

	/**
	 * Enter a detail view for catalogs.
	 */
	public void enterDetail() {

		if (detailActive)
			return;

		// remember selection in catalog panel to take it over in exit
		this.savedSelection = getCatalogs();

		mainView.showEditor(cardPanel);
		detailActive = true;
	}

	/**
	 * Leave detail mode
	 */
	protected void leaveDetail() {

		if (!detailActive)
			return;

		this.detailActive = false;

		if (this.savedSelection != null)
			applyCatalogs(savedSelection);

		this.savedSelection = null;
	}
	
	/**
	 * Get the amount of items in the trash for the current catalog (if non null).
	 * @return the amount of items in the trash, 0 if no catalog is active
	 */
	public int countTrash() {
		// The arguments to countMatching select trash items; the count is 0 without a current
		// catalog.
		return (currentCatalog == null)? 0: currentCatalog.countMatching(1, false);
	}
	
	/**
	 * Force refresh the loaded catalogs.
	 */
	public static void reloadCatalogs() {
		instance.loadCatalogs();
	}

	/**
	 * Internal hook to reload catalogs. Used during updates.
	 */
	public abstract void loadCatalogs();

	/**
	 * Save all catalogs currently loaded.
	 */
	public static void saveAll() {
		instance.persistCatalogs();
	}

	/**
	 * Save all catalogs currently loaded
	 */
	public abstract void persistCatalogs();

	/**
	 * Bind the given view to this tool 
	 * @param view the view to bind
	 */
	public void attachView(ElementController<?> view) {
		
		if (view == null)
			return;

		view.showEditor(cardPanel);
	}

	/**
	 * Get the view that has been set by <tt>setOverrideView</tt> if any.
	 * @return the view or <tt>null</tt>
	 */
	public final ElementController<?> getOverrideView() {
		return overrideView;
	}

	/**
	 * Set the view that shall be displayed instead of the normal detail view.
	 * @param overrideView the override view to set
	 */
	public final void setOverrideView(ElementController<?> overrideView) {
		this.overrideView = overrideView;
	}
	
	/**
	 * Get the currently active layout
	 * @return the layout or <tt>null</tt>
	 */
	public static TranslationView getPrintLayout(){
		
		if (instance != null)
			return instance.createPrintLayout();
		return null;
	}
	
	/**
	 * Create the appropriate print layout for
	 * the current data.
	 * @return the print layout, <tt>null</tt> by default
	 */
	protected TranslationView createPrintLayout() {
		
		return null;
	}
	
	public void onDeactivate() {

	}
}

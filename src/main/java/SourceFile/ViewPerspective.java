/*
 * Base for tile panels that host views in a CardLayout, each reachable through a button; the
 * buttons are built from getViewGroups after extensions have added their groups. createContent
 * creates the card panel first and then the dock components. The default west component builds the
 * sidebar through createLeftPanel and populateViews, which register each view under its
 * getViewClassName key, both as a card and in viewButtons. A switch passes through switchView,
 * leaveCurrentView (the old view's action task), activateView (disabled check, init task,
 * pre-task, refresh) and finally showView on the EDT, which records activeView.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.CardLayout;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A tile panel that shows its views in a card layout and lets the user switch between them with buttons.
 */
public abstract class ViewPerspective extends AbstractTilePanel {
	private static final Logger LOGGER = Logger.getLogger(ViewPerspective.class.getName());

	private CardLayout cardLayout;
	private JComponent cardPanel;

	private AbstractView activeView;
	private AbstractView defaultView;
	private AbstractButton activeButton;
	/**
	 * Keyed by getViewClassName, so a later view with the same class name replaces the earlier
	 * button entry.
	 */
	private Hashtable<String, AbstractButton> viewButtons = new Hashtable<>();

	/**
	 * Nothing in this class adds entries; disableView and enableView only update labels they find
	 * here.
	 */
	private Hashtable<String, JLabel> viewLabels = new Hashtable<>();

	/**
	 * Static, so the button UI and font are created once and shared by every perspective.
	 */
	private static ButtonUI buttonUi;
	private static Font font;
	/**
	 * Chosen by populateViews. refresh switches to it while no view is active.
	 */
	private AbstractView initialView;
	private AbstractView emptyView;

	@Override
	protected JComponent createContent() {
		// Clearing first lets createContent run again on a rebuild without stale button entries.
		viewButtons.clear();
		viewLabels.clear();

		ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0").fill());
		// The card panel must exist before the dock components are built, because populateViews
		// adds the views to it.
		JComponent start = start();
		panel.add(start, new CC().grow().push());
		JComponent n = createNorthComponent();
		if (n != null) {
			panel.add(n, new CC().dockNorth());
		}
		JComponent s = createSouthComponent();
		if (s != null) {
			panel.add(s, new CC().dockSouth());
		}
		JComponent w = createWestComponent();
		if (w != null) {
			panel.add(w, new CC().dockWest());
		}
		JComponent e = createEastComponent();
		if (e != null) {
			panel.add(e, new CC().dockEast());
		}

		// activeButton is set only when there is exactly one view. In that case createLeftPanel
		// returned no sidebar, and that single view is shown directly.
		if (activeButton == null) {
			cardLayout.show(cardPanel, getEmptyView().getViewClassName());
		} else {
			cardLayout.show(cardPanel, defaultView.getViewClassName());
		}

		return panel;
	}

	protected JComponent createNorthComponent() {
		return null;
	}

	protected JComponent createSouthComponent() {
		return null;
	}

	protected JComponent createWestComponent() {
		JComponent panel = createLeftPanel();
		if (panel != null) {
			// The sidebar's preferred width sizes the whole tile.
			int width = panel.getPreferredSize().width;
			setSizeForWidth(width);
		}
		return panel;
	}

	protected JComponent createEastComponent() {
		return null;
	}

	protected JComponent createLeftPanel() {
		ScrollablePanel panel = createSidebar();
		populateViews(panel);
		// A single view needs no navigation, so no sidebar is returned, even though its button was
		// still created and registered.
		if (activeButton != null) {
			return null;
		}
		return panel;
	}

	protected ScrollablePanel createSidebar() {
		LC layout = new LC().insets("36", "5", "0", "0").gridGapY("0").wrapAfter(1);
		ScrollablePanel panel = new ScrollablePanel(layout);
		panel.setBackground(Application.getConfig().getSidebarColor());
		return panel;
	}

	protected AbstractView getActiveView() {
		return activeView;
	}

	private void populateViews(JPanel panel) {
		// All selection state is reset because the sidebar and the card panel are rebuilt from
		// scratch.
		activeView = null;
		defaultView = null;
		activeButton = null;

		// add the EmptyView to the card layout panel, it is not shown anywhere
		// else
		AbstractView emptyView = getEmptyView();
		cardPanel.add(emptyView, emptyView.getViewClassName());

		ButtonGroup buttonGroup = new ButtonGroup();
		List<AbstractView> views = new ArrayList<>();

		// Extensions may add to or replace the groups for this concrete class. The groups are then
		// flattened, so only separator or BlankPage entries keep them visually apart.
		AbstractView[][] viewGroups = Initializer.getExtensions().extendViewGroups(getClass(), getViewGroups());
		for (AbstractView[] viewArray : viewGroups) {
			Collections.addAll(views, viewArray);
		}

		// A lone view becomes the default and gets the default border.
		if (views.size() == 1) {
			defaultView = views.get(0);
			Border defaultBorder = createDefaultBorder();
			defaultView.setCustomBorder(defaultBorder);
		}

		// Must run after defaultView is set, because it marks activeButton when it reaches the
		// default view. Afterwards the initial view is the default, else the fallback, else the
		// first view, or the empty view if there are none.
		addViewButtons(panel, views, buttonGroup);

		// get initial view to be displayed in case no other view has a selected
		// button
		initialView = ObjectUtils.getFirstNonNull(() -> defaultView, this::getFallbackView,
				() -> views.isEmpty() ? emptyView : views.get(0));
	}

	protected Border createDefaultBorder() {
		return AbstractView.getSharedBorder();
	}

	private void addSeparator(JPanel panel) {
		JPanel separator = new JPanel();
		separator.setOpaque(false);

		panel.add(separator, new CC().gapY("7", "0").spanX().growX().newline());
	}

	protected AbstractView getFallbackView() {
		return null;
	}

	private void addViewButtons(JPanel panel, List<AbstractView> views, ButtonGroup group) {
		boolean isFirst = true;
		AbstractButton previous = null;

		for (AbstractView view : views) {
			// Separators and BlankPage headlines are layout only: they get no card and no button,
			// and they break the chain of linked buttons.
			if (view instanceof ViewSeparator) {
				addSeparator(panel);
				previous = null;
			} else if (view instanceof BlankPage) {
				// No separator is added before a headline that comes first.
				if (!isFirst) {
					addSeparator(panel);
				}
				String headline = view.getFinishError();
				JLabel headlineLabel = GuiFactory.createLabel2(headline);
				panel.add(headlineLabel, new CC().alignX("center").wrap());
				previous = null;
				isFirst = false;
			} else {
				// Card name and button key are both getViewClassName; showView and switchView rely
				// on this to find the button.
				cardPanel.add(view, view.getViewClassName());

				AbstractButton viewButton = createViewButton(view, previous);
				group.add(viewButton);

				ViewButtonListener listener = new ViewButtonListener(this, view);
				viewButtons.put(view.getViewClassName(), viewButton);
				viewButton.addActionListener(listener);
				CC constraints = createButtonConstraints();
				JComponent wrappedButton = wrapButton(viewButton, view);
				panel.add(wrappedButton, constraints);
				if (view == defaultView) {
					activeButton = viewButton;
				}
				// Consecutive IconToggleButton2 buttons are linked to their predecessor.
				if (previous instanceof IconToggleButton2) {
					((IconToggleButton2) previous).setLinked((IconToggleButton2) viewButton);
				}
				previous = viewButton;
				isFirst = false;
			}
		}
	}

	protected CC createButtonConstraints() {
		return new CC().height("40").gapX("0", "0").gapY("0", "0").sizeGroupX("bt").pushX();
	}

	protected JComponent wrapButton(AbstractButton button, AbstractView view) {
		return button;
	}

	protected AbstractButton createViewButton(AbstractView view, AbstractButton previous) {
		IconToggleButton2 button = view.createButtonAction(previous);
		// Created on the first button. The font takes the look-and-feel toggle-button font name at
		// plain 12 point.
		if (buttonUi == null || font == null) {
			buttonUi = new SideTabButtonUI(15, 1.5f, TabSide.LEFT);
			Font baseFont = UIManager.getFont("ToggleButton.font");
			font = new Font(baseFont.getFontName(), Font.PLAIN, 12);
		}
		button.setUI(buttonUi);
		button.setFont(font);

		return button;
	}

	/**
	 * create the card-layout-panel
	 *
	 * @return the card-layout-panel
	 */
	private JComponent start() {
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);

		return cardPanel;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The first refresh goes through switchView to the initial view. Later refreshes
		// reactivate the current view, which reruns its checks and tasks.
		if (activeView == null) {
			switchView(initialView);
		} else {
			activateView(activeView);
		}
	}

	@Override
	public void reload() {
		super.reload();
		// Passing null runs the active view's action task but switches nowhere.
		if (activeView != null) {
			leaveCurrentView(null);
		}
	}

	protected abstract AbstractView[][] getViewGroups();

	protected String getNoSelectionText() {
		return Messages.getString("viewperspective.ti.nothing.selected"); //$NON-NLS-1$
	}

	protected AbstractView getEmptyView() {
		if (emptyView == null) {
			emptyView = new EmptyView(this);
		}
		return emptyView;
	}

	public boolean switchView(final AbstractView view) {
		// Reselecting the current view, or passing null, changes nothing except making sure the
		// active button is selected again.
		if (activeView == view || view == null) {
			if (activeView != null) {
				AbstractButton activeButton = viewButtons.get(activeView.getViewClassName());
				if (!activeButton.isSelected()) {
					activeButton.setSelected(true);
					activeButton.requestFocusInWindow();
				}
			}
			return true;
		}

		if (activeView != null) {
			String activeError = activeView.getErrorMessage();
			// Leaving requires the active view to report no error and canSwitchFrom to allow it.
			// Otherwise the old button is reselected, the error is shown and false is returned, so
			// callers such as disableView stop.
			if (activeError == null && canSwitchFrom(activeView, view)) {
				leaveCurrentView(view);
			} else {
				SwingHelpers.showErrorDialog(Messages.getString(""), HtmlTags.wrapHtml(activeError));
				// something goes wrong -> reselect the old button and stay in
				// the old view
				AbstractButton button = viewButtons.get(activeView.getViewClassName());
				button.setSelected(true);
				button.requestFocusInWindow();
				MessageBus.error(activeError);
				return false;
			}
		} else {
			// With no active view, the target is activated directly and no leave action runs.
			activateView(view);
		}
		return true;
	}

	private void leaveCurrentView(AbstractView newView) {
		// A null action means the old view is reloaded and the new one is activated at once.
		// Otherwise the switch waits until the queued task finishes.
		ActionTask task = activeView.createAction();
		if (task == null) {
			activeView.reload();
			if (newView != null) {
				activateView(newView);
			}
		} else {
			if (newView != null) {
				task.addVolatileFinishedListener(() -> activateView(newView));
			}
			ActionRunner.enqueueAction(task);
		}
	}

	private void activateView(final AbstractView view) {
		// A non-null disabled reason blocks activation: the previous button is reselected and the
		// reason is shown as an error.
		String reason = view.getDisabledReason();
		if (reason != null) {
			if (activeView != null) {
				AbstractButton button = viewButtons.get(activeView.getViewClassName());
				button.setSelected(true);
			}
			GuiFactory.showErrorDialog(reason);
			return;
		}

		// After an init task finishes, activateView runs again, so the disabled check and all
		// later steps are repeated until createInitTask returns null.
		ActionTask initTask = view.createInitTask();
		if (initTask != null) {
			initTask.addVolatileFinishedListener(() -> activateView(view));
			ActionRunner.enqueueAction(initTask);
			return;
		}

		ActionTask preTask = view.getPreTask();
		if (preTask == null) {
			// refresh must run on the EDT. Off it, this thread blocks until the refresh is done; a
			// failure is only logged, and the view is shown anyway.
			if (SwingUtilities.isEventDispatchThread()) {
				view.refresh();
			} else {
				try {
					SwingUtilities.invokeAndWait(view::refresh);
				} catch (InterruptedException | InvocationTargetException e) { // NOSONAR
					LOGGER.log(Level.SEVERE, "activating view " + view.getTitleKey(), e); //$NON-NLS-1$
				}
			}
			showView(view);
		} else {
			// With a pre-task, the view is shown without a refresh call once the task finishes.
			preTask.addVolatileFinishedListener(() -> showView(view));
			ActionRunner.enqueueAction(preTask);
		}
	}

	protected void showView(final AbstractView view) {
		// activeView changes only here, on the EDT, so it still names the old view while init or
		// pre-tasks run.
		SwingHelpers.runOnEdt(() -> {
			cardLayout.show(cardPanel, view.getViewClassName());
			activeView = view;
			AbstractButton button = viewButtons.get(view.getViewClassName());
			if (button != null) {
				button.setSelected(true);
				button.requestFocusInWindow();
			}
			invalidate();
			repaint();
		});
	}

	protected void disableView(AbstractView viewToDisable, AbstractView replacement, String reason) {
		if (viewToDisable == null) {
			return;
		}
		// The active view is moved away first. With no replacement, or if the switch is refused,
		// it stays enabled.
		if (activeView == viewToDisable) {
			if (replacement == null) {
				return;
			}
			if (!switchView(replacement)) {
				return;
			}
		}

		AbstractButton button = viewButtons.get(viewToDisable.getViewClassName());
		button.setEnabled(false);
		button.setToolTipText(reason);
		JLabel label = viewLabels.get(viewToDisable.getViewClassName());
		if (label != null) {
			label.setEnabled(false);
			label.setToolTipText(reason);
		}
	}

	/**
	 * Enables a view for selection.
	 * 
	 * @param view
	 *            the view to enable
	 */
	protected void enableView(AbstractView view) {
		if (view == null) {
			return;
		}
		// A view without a registered button is skipped. The tooltip is restored from getAction.
		AbstractButton button = viewButtons.get(view.getViewClassName());
		if (button != null) {
			button.setEnabled(true);
			button.setToolTipText(view.getAction());
		}
		JLabel label = viewLabels.get(view.getViewClassName());
		if (label != null) {
			label.setEnabled(true);
			label.setToolTipText(view.getAction());
		}
	}

	protected boolean canSwitchFrom(AbstractView from, AbstractView to) {
		return true;
	}

	public static AbstractView[] asViewArray(AbstractView... v) {
		return v;
	}

	public static AbstractView[][] asViewGroups(AbstractView[]... v) {
		return v;
	}

	/**
	 * Converts a list of view groups to a 2d view array.
	 * 
	 * @param groups
	 *            the view groups
	 * @return a 2d view array
	 */
	public static AbstractView[][] toViewGroups(List<? extends AbstractView[]> groups) {
		// A zero-length array lets toArray allocate one of the right size.
		return groups.toArray(new AbstractView[0][]);
	}

	@Override
	public boolean isActive() {
		// Leaving the perspective is refused while the active view reports an error. The special
		// marker text refuses silently; any other text is shown, wrapped in HTML unless it already
		// starts with <html>.
		if (activeView != null) {
			String error = activeView.getErrorMessage();
			if (error != null) {
				if (!"DO NOT DEACTIVATE VIEW BUT SHOW NO ERROR DIALOG EITHER".equalsIgnoreCase(error)) { //NON-NLS
					SwingHelpers.showErrorDialog("Fehler beim Verlassen der Perspektive", //NON-NLS
							error.startsWith("<html>") ? error : HtmlTags.wrapHtml(error));
				}
				return false;
			}
		}
		return true;
	}
}

/*
 * Combines several child controllers into one paged editor. Children are added in order, and the
 * first one added becomes the active page. buildUI builds every child once. createWindow wraps
 * each child's panel, toolbar fields, title and card name into a ChoicePanel. Most other calls go
 * straight to the active child, so addPanel must run before them or activePanel is null.
 * showMessage switches pages when a child's card name matches the sender.
 */
package SourceFile;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Resembles a multi-page editor with tabbed pages.
 * Each page is controlled by a separate child.
 *
 */
public abstract class MultiPageEditor<T extends CatalogPerspective> extends ElementController<T> implements MessageSink {

	protected MultiPageEditor(T owner) {
		super(owner);
	}
	
	protected void addPanel(ElementController<T> panel) {
		this.panels.add(panel);
		// Later additions never replace the active panel; only showMessage changes it.
		if (activePanel == null) {
			activePanel = panel;
		}
	}

	@Override
	public void buildUI() {
		// The flag keeps repeated calls from building the children twice.
		if (built) {
			return;
		}
		for (ElementController<T> child : panels) {
			child.buildUI();
		}
		built = true;
	}

	@Override
	public ChoicePanel createWindow() {
		String title = getTitle();
		List<PanelItem> childPanels = new ArrayList<>(this.panels.size());
		for (ElementController<T> dh : panels) {
			childPanels.add(new PanelItem(dh.mainPanel, new FormPanel(dh.isReadOnly(), true, dh.getChangeListeners()), null, dh.getTitle(), dh.getCardName()));
		}

		return new ChoicePanel(title, childPanels, getBorder(), 0, 0, this);
	}

	@Override
	public void showMessage(String sender) {
		for (ElementController<T> dh : panels) {
			// The leaving panel is reloaded before the switch and the new one is refreshed after
			// it. The owner then re-attaches this editor so that it picks up the new active page.
			if (Messages.equalsCollated(dh.getCardName(), sender)) {
				// Change active panel
				activePanel.reload();
				activePanel = dh;
				activePanel.refresh();
				owner.attachView(this);
				break;
			}
		}
	}

	@Override
	public void showEditor(JPanel editor) {
        // Activate the editorCard
        ((CardLayout)editor.getLayout()).show(editor, getCardName());
		// The owner is deactivated before this editor activates itself. The toggle button is then
		// selected without flipping it if it is already on.
		owner.onDeactivate();
        activate(true);
        if (toggleButton != null && !toggleButton.isSelected()) {
        	toggleButton.setSelected(true);
        }
        // The active child shows its own card last, within the same editor panel.
        activePanel.showEditor(editor);
	}

	@Override
	protected List<? extends Item<?>> collectSelectedItems(boolean checkSelection) {
		return activePanel.collectSelectedItems(checkSelection);
	}
	
	@Override
	public void selectItem(Item<?> toSelect, QuestionBlock<?> forParent, boolean fallbackExitButton) {
		activePanel.selectItem(toSelect, forParent, fallbackExitButton);
	}

	@Override
	public AbstractCatalogView getContentProvider() {
		return activePanel.getContentProvider();
	}

	@Override
	public void reset() {
		activePanel.reset();
	}

	@Override
	public void setCurrentItem(Item<?> e, Item<?> selection) {
		activePanel.setCurrentItem(e, selection);
	}

	@Override
	public void setEditable(Item<?> e, boolean useFallback) {
		activePanel.setEditable(e, useFallback);
	}
	
	@Override
	public int getItemType() {
		return activePanel.getItemType();
	}

	private List<ElementController<T>> panels = new ArrayList<>();
	private ElementController<T> activePanel;
	private static final Logger logger = Logger.getLogger(MultiPageEditor.class.getName());
}

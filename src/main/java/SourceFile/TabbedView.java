/*
 * Holds sub-views as tabs in a card layout, with a row of linked toggle buttons as the header.
 * initView adds each tab's view to the card panel under its view class name, then initialises
 * itself and each tab. createHeader makes one button per tab, and each button's TabClickListener
 * switches cards and sets activeTab. activeTab, cardPanel and cardLayout are package-visible so
 * that listener can change them, and error messages and reloads go to the active tab.
 */
package SourceFile;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public abstract class TabbedView extends AbstractView {

	/**
	 * One button UI is shared by every tab button of every TabbedView.
	 */
	public static final ButtonUI tabUi = new SideTabButtonUI(8.0, 1.5f, TabSide.TOP);
	AbstractView activeTab;
	JPanel cardPanel;
	CardLayout cardLayout;
	/**
	 * Uses the look and feel's toggle button font name at plain 15 points, read once when the
	 * class loads.
	 */
	private static final Font tabFont = new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 15);

	@Override
	protected Border createBorder() {
		return null;
	}


	public abstract List<? extends AbstractView> getTabs();


	@Override
	public void refresh() {
		// Without an active tab the first tab is taken; with no tabs at all nothing is refreshed.
		if (activeTab == null && !getTabs().isEmpty())
			activeTab = getTabs().get(0);
		if (activeTab != null) {
			// a blocked tab gives way to the first tab that is not blocked
			if (activeTab.getDisabledReason() != null)
				for (AbstractView tab : getTabs()) {
					if (tab.getDisabledReason() != null)
						continue;
					// If every tab is blocked, the loop finds none and the blocked active tab is
					// still refreshed.
					activeTab = tab;
					break;
				}
			activeTab.refresh();
		}
	}

	@Override
	protected synchronized void initView() {
		// cardPanel is created before super.initView, so createContent, which returns it, does not
		// yield null during the base setup.
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		for (AbstractView courseManageView : getTabs()) {
			cardPanel.add(courseManageView, courseManageView.getViewClassName());
		}
		super.initView();
		// Each tab's own initView runs after the container's initView.
		for (AbstractView courseManageView : getTabs()) {
			courseManageView.initView();
		}
	}

	@Override
    protected MigLayout createLayout() {
        return new MigLayout(new LC().fill().insetsAll("0").gridGap("0","0"));
    }

    @Override
	protected JComponent createHeader(Color bg) {
		JPanel buttonPanel = new JPanel(new MigLayout(new LC().insetsAll("0").gridGap("0","0")));
		buttonPanel.setBackground(bg);
        buttonPanel.setOpaque(true);
		ButtonGroup tb = new ButtonGroup();
		IconToggleButton2 previous = null;
		List<? extends AbstractView> availableTabs = getTabs();
		for (AbstractView courseManageView : availableTabs) {
			IconToggleButton2 button = new IconToggleButton2(courseManageView.getFinishError(), courseManageView.getTooltip(), previous);
			button.setFont(tabFont);
			// Only the first button starts selected, matching the first tab that refresh picks
			// when none is active.
			if (tb.getButtonCount() == 0)
				button.setSelected(true);
			button.setUI(tabUi);
			tb.add(button);
			button.addActionListener(new TabClickListener(this, courseManageView));
			buttonPanel.add(button, new CC().gapAfter("0"));
			// Each button gets its predecessor in the constructor and is linked forward from it,
			// which chains the neighbours.
			if (previous != null)
				previous.setLinked(button);
			previous = button;
		}
		// With exactly one tab no header is shown, even though its button and listener were
		// already made.
		if (availableTabs.size() == 1) return null;
		return buttonPanel;
	}

    @Override
    protected JComponent createContent() {
		return cardPanel;
    }
    
    @Override
    public String getErrorMessage() {
    	if (activeTab != null)
    		return activeTab.getErrorMessage();
    	return null;
    }

	@Override
	public void reload() {
		if (activeTab != null)
			activeTab.reload();
	}

	@Override
	public String getIconName() {
		return "verwalten";
	}

}

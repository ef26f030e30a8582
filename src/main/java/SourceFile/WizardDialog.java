/*
 * Runs a sequence of ImportStep pages with back, next, finish and cancel buttons. createContent
 * creates the pages and shows the page at currentPage, and createButtonPanel builds the buttons
 * once. showCurrentPage is reached through onShow, restart and the navigation buttons. It swaps in
 * the page's header and view and decides which buttons are enabled, so the buttons must exist
 * before any page switch. Moving forward first runs the task from the page's getPage(1), and
 * finishing enqueues that task for the current page.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class WizardDialog extends ZensusDialog {

	private final static Logger LOGGER = Logger.getLogger(
			WizardDialog.class.getName());

	private ImportStep[] pages;

	private ScrollablePanel contentPanel;

	/**
	 * Index into pages; changed only by the navigation methods and restart.
	 */
	private int currentPage = 0;

	private ThemedButton backButton;

	private ThemedButton nextButton;

	private ThemedButton finishButton;

	private ThemedButton cancelButton;

	private JPanel buttonPanel;

	protected WizardDialog() {
	}

	public abstract boolean isPageComplete(int page);

	@Override
	public boolean validateInput() {
		// Finish is accepted when the subclass reports the page complete or when the wizard is on
		// the last page.
		if (isPageComplete(currentPage) || currentPage == pages.length - 1) {
			return finishCurrentPage();
		}
		return false;
	}

	@Override
	public JComponent createContent() {
		contentPanel = new ScrollablePanel(new LC().fill());
		pages = createPages();
		contentPanel.add(createHeader(), new CC().dockNorth());
		contentPanel.add(pages[currentPage].getView(),
				new CC().grow().push());
		return contentPanel;
	}

	public abstract ImportStep[] createPages();

	protected boolean finishCurrentPage() {
		// The page's getName value serves as the error text, and it blocks only while the page
		// also reports itself available.
		final String error = pages[currentPage].getName();
		if (pages[currentPage].isAvailable() && error != null) {
			SwingHelpers.showErrorDialog(
					Messages.getString("generic.er.title"),
					error);
			return false;
		}
		// The task is enqueued, not run here, so this method returns before the task is done.
		ActionTask action = pages[currentPage].getPage(1);
		if (action != null) {
			ActionRunner.enqueueAction(action);
		}
		return true;
	}

	/**
	 * Creates the dialog header with the current page's title in the
	 * panel's North area.
	 */
	private JComponent createHeader() {
		final JPanel panel = new JPanel(new BorderLayout());
		final Color backgroundColor = Application.getConfig()
				.getBackgroundColor();
		panel.setBackground(backgroundColor);
		panel.setOpaque(true);
		String title = getCurrentTitle();
		if (title != null) {
			final JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			titlePanel.setBackground(backgroundColor);
			titlePanel.setOpaque(true);
			titlePanel.add(GuiFactory.createLabel2(title));
			panel.add(titlePanel, BorderLayout.NORTH);
		}
		final String summary = getCurrentSubtitle();
		if (summary != null) {
		}
		return panel;
	}

	@Override
	public JComponent createButtonPanel() {
		// Built once and cached, so repeated calls return the same buttons, each with a single
		// listener.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			Box buttonBox = Box.createHorizontalBox();
			cancelButton = new ThemedButton(Messages
					.getString("generic.bt.cancel"));
			cancelButton.addActionListener(event -> cancel());
			backButton = new ThemedButton(Messages
					.getString("generic.wizard.bt.back"));
			backButton.addActionListener(event -> goToPreviousPage());
			// Back starts disabled because the wizard opens on the first page.
			backButton.setEnabled(false);
			nextButton = new ThemedButton(Messages
					.getString("generic.wizard.bt.next"));
			nextButton.addActionListener(event -> goToNextPage());
			finishButton = new ThemedButton(Messages
					.getString("generic.bt.finish"));
			finishButton.addActionListener(event -> submit());
			buttonBox.add(backButton);
			buttonBox.add(nextButton);
			buttonBox.add(Box.createHorizontalStrut(30));
			buttonBox.add(finishButton);
			buttonBox.add(Box.createHorizontalStrut(10));
			buttonBox.add(cancelButton);
			buttonPanel.add(buttonBox);
		}
		return buttonPanel;
	}

	private void goToNextPage() {
		// A non-null getName text stops the move and is shown as an error.
		if (pages[currentPage].getName() != null) {
			SwingHelpers.showErrorDialog(
					Messages.getString("generic.er.title"),
					pages[currentPage].getName());
			return;
		}
		// A complete page is reset and stays current instead of advancing.
		if (pages[currentPage].isComplete()) {
			pages[currentPage].reset();
			return;
		}
		if (currentPage == pages.length - 1) {
			return;
		}
		// run the page's task before switching to the next page
		ActionTask task =
				pages[currentPage].getPage(1);
		if (task != null) {
			// The page switch waits for the task to finish and is posted to the event dispatch
			// thread, where Swing components are changed.
			task.addVolatileFinishedListener(() -> EventQueue
					.invokeLater(() -> {
						currentPage++;
						showCurrentPage();
					}));
			ActionRunner.enqueueAction(task);
		} else {
			currentPage++;
			showCurrentPage();
		}
	}

	private void goToPreviousPage() {
		// A valid page calls finish and stays current; otherwise getPage(0) is called and the
		// wizard steps back. Back is enabled only when currentPage is not 0, so the index does not
		// drop below zero through the button.
		if (pages[currentPage].isValid()) {
			pages[currentPage].finish();
			return;
		}
		pages[currentPage].getPage(0);
		currentPage--;
		showCurrentPage();
	}

	private void showCurrentPage() {
		// All buttons are disabled while the page is rebuilt, then re-enabled below as the page
		// allows.
		nextButton.setEnabled(false);
		backButton.setEnabled(false);
		finishButton.setEnabled(false);
		cancelButton.setEnabled(false);
		ImportStep page = pages[currentPage];
		page.prepare();
		contentPanel.removeAll();
		contentPanel.add(createHeader(), new CC().dockNorth());
		contentPanel.add(page.getView(), new CC().grow().push());
		setupContent(page.hasChanges());
		// on the last page, next is only enabled if the page can still go on
		if (currentPage != pages.length - 1 || page.isComplete()) {
			nextButton.setEnabled(true);
		}
		// always disabled if pageComplete is false
		finishButton.setToolTipText(null);
		// Finish is enabled when the page is complete and either available or without a getName
		// text. An unavailable page with a text keeps finish disabled and shows that text as its
		// tooltip.
		if (isPageComplete(currentPage)) {
			String why = page.getName();
			if (!page.isAvailable() && why != null) {
				finishButton.setToolTipText(why);
			} else {
				finishButton.setEnabled(true);
			}
		}
		if (currentPage != 0) {
			backButton.setEnabled(true);
		}

		// resize if header+content+buttons don't fit the screen
		Dimension maxSize = SwingHelpers.getUsableScreenSize(this);
		Dimension contentSize = contentPanel.getPreferredSize();
		Dimension buttonSize = buttonPanel.getPreferredSize();
		// Example: a usable height of 900, buttons of 50 and content of 1000 give a preferred
		// height of 850.
		if (contentSize.height + buttonSize.height > maxSize.height) {
			int h = maxSize.height - buttonSize.height;
			setPreferredSize(new Dimension(getPreferredSize().width, h));
		}
		cancelButton.setEnabled(true);
		pack();
		SwingHelpers.clampToScreen(this);
		SwingHelpers.centerWindow(this);
		getContentPane().invalidate();
		page.reload();
		// Focus goes to finish if it is enabled, otherwise to next.
		if (finishButton.isEnabled()) {
			finishButton.requestFocusInWindow();
		} else if (nextButton.isEnabled()) {
			nextButton.requestFocusInWindow();
		}
	}

	/**
	 * Lays out the content panel again after its page was replaced. A page with changes is shown
	 * the same way; every step so far reports none (DeprecatedStepAdapter).
	 */
	private void setupContent(boolean hasChanges) {
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	protected void restart() {
		currentPage = 0;
		showCurrentPage();
	}

	public ImportStep getCurrentPage() {
		// Null until createContent has built the pages.
		if (pages == null) {
			return null;
		}
		return pages[currentPage];
	}

	public String getCurrentTitle() {
		if (getCurrentPage() == null) {
			return null;
		}
		// The header title is the current page's getHint value.
		return getCurrentPage().getHint();
	}

	public String getCurrentSubtitle() {
		if (getCurrentPage() == null) {
			return null;
		}
		return getCurrentPage().getSummary();
	}

	@Override
	public void onShow() {
		// close all pages, then start over at the first one
		for (ImportStep page : pages) {
			// Every page is closed before the wizard starts again at the first page.
			page.close();
		}
		restart();
	}

	@Override
	public boolean isScrollable() {
		return false;
	}
}

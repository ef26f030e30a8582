/*
 * Read-only view that shows fixed HTML text in a scroll pane, with its texts supplied by the
 * constructor. refresh and reload do nothing, because there is nothing to load or save.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;

public class InfoSection extends AbstractView {

	private final String finishError;
	private final String titleKey;
	private final String action;
	private final JEditorPane editorPane;

	public InfoSection(String text, String finishError, String titleKey, String action) {
		this.finishError = finishError;
		this.titleKey = titleKey;
		this.action = action;
		editorPane = SwingHelpers.createHtmlPane("<html></html>");
		editorPane.setEditable(false);
		editorPane.setText(text);
		// Moves the caret to the start so the pane opens at the top of the text.
		editorPane.setCaretPosition(0);
	}

	@Override
	protected String isShowErrorDialog() {
		return "";
	}

	@Override
	protected JComponent createContent() {
		return ComponentFactory.createScrollPane(editorPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	@Override
	public String getFinishError() {
		return finishError;
	}

	@Override
	public String getTitleKey() {
		return titleKey;
	}

	@Override
	public String getAction() {
		return action;
	}

	/**
	 * Empty, because the shown text is fixed when the view is constructed.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void reload() {
	}

	@Override
	public String getIconName() {
		return "info";
	}

}

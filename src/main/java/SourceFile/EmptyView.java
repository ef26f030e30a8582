/*
 * Placeholder view that shows the perspective's no-selection text. ViewPerspective adds it to the
 * card panel and shows it whenever no view button is active.
 */
package SourceFile;

import javax.swing.Box;
import javax.swing.JComponent;

class EmptyView extends AbstractView {
	final ViewPerspective perspective;

	EmptyView(ViewPerspective perspective) {
		this.perspective = perspective;
	}

	@Override
	protected String isShowErrorDialog() {
		return ""; //$NON-NLS-1$
	}

	@Override
	protected JComponent createContent() {
		// The glue above and below keeps the label vertically centred, however tall the card panel
		// is.
		return SwingHelpers.createColumn(Box.createVerticalGlue(),
				SwingHelpers.createCenteredRow(GuiFactory.createLabel2(perspective.getNoSelectionText())), Box.createVerticalGlue());
	}

	@Override
	public String getFinishError() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getTitleKey() {
		return null;
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void reload() {}


	@Override
	public String getIconName() {
		return "verwalten"; //NON-NLS
	}
}

/*
 * Shows a message in a dialog whose only working button is cancel. When an initialized main
 * perspective is assignable to the given class, that button names the perspective's short title,
 * and cancelling opens it.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class NoPrintDialog extends ActionDialog {

	private String title;
	private String message;
	private MainScreenPage openPerspective;

	public NoPrintDialog(final String title, final String message, Class<? extends AbstractTilePanel> perspective) {
		super(title);
		this.title = title;
		this.message = message;
		// The loop has no break, so the last matching perspective wins. With no match,
		// openPerspective stays null, the button reads close, and cancel only closes the dialog.
		for (AbstractTilePanel p : Application.getInitializedApplication().getMainPerspectives()) {
			if (perspective.isAssignableFrom(p.getClass())) {
				this.openPerspective = (MainScreenPage) p;
			}
		}
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		return null;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public void doAction() {
		// Only cancel needed, if opened.
	}

	@Override
	public String getCancelText() {
		return (openPerspective != null) ? Messages.getString("printexam.er.no.printing.inplausible.open", new Object[] { openPerspective.getShortTitle() }) : Messages.getString("generic.close", new Object[0]);
	}

	@Override
	public boolean isCancelable() {
		return true;
	}

	@Override
	public void cancel() {
		super.cancel();
		if (openPerspective != null) {
			Application.getInitializedApplication().openPerspective(openPerspective, false, null);
		}
	}

	@Override
	public String getActionText() {
		return title;
	}

	@Override
	public JComponent createContent() {
		final ScrollablePanel messagePanel = new ScrollablePanel(new LC(), new AC().align("bottom"));
		messagePanel.add(GuiFactory.createLabel(message, UiConstants.BODY_BOLD_FONT), new CC().grow().push());
		return messagePanel;
	}

}

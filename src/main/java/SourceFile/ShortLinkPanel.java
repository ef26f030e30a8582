/*
 * Shows the short link to the result login page of the current evaluation, with a dialog to change
 * it and a button carrying the link. createContent must run before refresh, which reads the link
 * and updates the field, the dialog's starting text and the button; the dialog calls refresh after
 * a change so the field shows the new link.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

public class ShortLinkPanel extends AbstractView {
	private ShortlinkEditDialog changeControl;

	private JTextField linkField;

	/**
	 * Package-private so OpenInBrowserButton3 can read it; null when no link exists.
	 */
	String shortLink;

	private Button browserButton;


	@Override
	protected String isShowErrorDialog() {
		return "Kurzlink";
	}

	@Override
	protected JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel();
		SwingHelpers.addAlignedHeading(panel, "Kurzlink zur Anmeldeseite", true);

		linkField = GuiFactory.createSizedField(50, 1000);
		linkField.setEditable(false);
		panel.add(linkField, new CC().wrap());

		changeControl = new ShortlinkEditDialog(ShortlinkMode.RESULT);
		changeControl.setCallback(this::refresh);
		panel.add(GuiFactory.createDialogButton("Ändern", changeControl), new CC().split(2));
		browserButton = new OpenInBrowserButton3(this, "Im Browser öffnen");
		panel.add(browserButton);
		return panel;
	}


	@Override
	public String getFinishError() {
		return "Kurzlink";
	}

	@Override
	public String getTitleKey() {
		return "Kurzlink";
	}

	@Override
	public String getIconName() {
		return "shortlink";
	}

	@Override
	public String getAction() {
		return "Kurzlink";
	}

	@Override
	public void refresh() {
		// The link is looked up for QUESTOR_RESULT with no token and the evaluation's id; a null
		// result shows as an empty field and disables the button.
		shortLink = ShortlinkService.shortlinkUrlFor(null, ShortlinkTarget.QUESTOR_RESULT, Application.getDatabase().getId());
		linkField.setText(shortLink == null ? "" : shortLink);
		linkField.setEditable(false);
		changeControl.setPendingText(shortLink == null ? "" : shortLink);
		browserButton.setEnabled(shortLink != null);
	}


	@Override
	public void reload() {

	}
}

/*
 * Builds a view where the user picks a width and a height and gets an HTML iframe snippet that
 * embeds the login URL at that size, plus a button that copies the snippet to the clipboard. The
 * content is built once and cached in panel. Spinner changes and refresh both regenerate the
 * snippet through updateCode.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class EmbedPanel extends AbstractView {

	private SpinnerField widthField;
	private SpinnerField heightField;
	private TextArea codeArea;

	private ScrollablePanel panel;

	public EmbedPanel() {}

	@Override
	protected String isShowErrorDialog() {
		return "Einbinden";
	}

	@Override
	protected JComponent createContent() {
		// Returns the cached panel so repeated calls don't replace the fields that updateCode
		// writes to.
		if (panel != null) {
			return panel;
		}

		panel = new ScrollablePanel(new LC().wrapAfter(1));

		var label = "<html><p>Sie können die Befragung auf einer externen Webseite einbinden.</p><p>Die Größe des Bereichs, in dem die eingebundene Befragung zu sehen ist, muss fest vorgegeben werden. Wählen Sie hier eine passende Größe aus:</p></html>";
		panel.add(GuiFactory.createTextLabel(label));

		// size out of the form
		var sizing = new ScrollablePanel(new LC().wrapAfter(2));
		// The shared size group gives both labels the same width, so the two spinners line up.
		var labelConstraint = new CC().sizeGroupX("labels");
		sizing.add(GuiFactory.createTextLabel("Breite"), labelConstraint);
		// Every spinner change calls updateCode, so the snippet follows the chosen size at once.
		widthField = GuiFactory.createNumberSpinner(25, 200, this::updateCode);
		sizing.add(widthField.getSpinner());

		sizing.add(GuiFactory.createTextLabel("Höhe"), labelConstraint);
		heightField = GuiFactory.createNumberSpinner(20, 200, this::updateCode);
		sizing.add(heightField.getSpinner());
		panel.add(sizing, new CC().gapBottom("unrel"));

		// html snipped
		label = "Benutzen Sie den folgenden Code, um die Befragung auf der Webseite einzubinden:";
		panel.add(GuiFactory.createTextLabel(label));

		// Read-only because its text is only ever produced by updateCode.
		codeArea = GuiFactory.createTextArea(5, 110, null);
		codeArea.setEditable(false);
		codeArea.setFont(UiConstants.MONOSPACED_FONT);
		codeArea.setBorder(GuiFactory.createLineBorder(Color.BLACK));
		codeArea.setBackground(Color.WHITE);
		CC cc = new CC().pushX().growX();
		panel.add(codeArea, cc);

		// The supplier reads the text when clicked, so the copied code matches the current sizes.
		panel.add(new CopyToClipboardButton("In die Zwischenablage kopieren", codeArea::getText));

		return panel;
	}

	/**
	 * Needs createContent to have run first, since it writes to the fields created there.
	 */
	private void updateCode() {
		var loginUrl = PasswordUtils.getLoginUrl(Application.getDatabase(), null);
		int width = widthField.getInt();
		int height = heightField.getInt();

		// Sizes are in em units: width 25 and height 20 give "width:25em;height:20em;".
		codeArea.setText("<iframe src=\"%s\" ".formatted(loginUrl)
				+ "style=\"border:0;display:block;margin:1em auto;width:%dem;height:%dem;\"></iframe>".formatted(width, height));
	}

	@Override
	public String getFinishError() {
		return "Einbinden";
	}

	@Override
	public String getTitleKey() {
		return "Einbinden";
	}

	@Override
	public String getIconName() {
		return "code_sheet_view";
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public void refresh() {
		updateCode();
	}

	@Override
	public void reload() {}

}

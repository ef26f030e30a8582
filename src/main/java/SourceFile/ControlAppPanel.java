/*
 * View with one editable flag, whether the current database evaluation is visible in the app, plus
 * a caption and an app-store QR code. refresh loads the flag from Application.getDatabase() into
 * the checkbox and reload writes it back, so the checkbox holds unsaved edits between the two
 * calls. createContent must run first, because it creates the checkbox.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ControlAppPanel extends AbstractView
{
	private ListenedCheckBox visibleInAppCheckBox;

	@Override
	protected String isShowErrorDialog()
	{
		return "Steuerung";
	}

	@Override
	protected JComponent createContent()
	{
		// There is no wrapAfter, so rows end only where a constraint calls wrap().
		ScrollablePanel ret = new ScrollablePanel(new LC().alignY("top").gridGapY("10").insetsAll("8"), new AC().align("left").gap("15"), new AC().align("center"));

		ret.add(GuiFactory.createLabel("Zugang", GuiFonts.BODY_BOLD_FONT), new CC().wrap().gapTop("unrel"));

		visibleInAppCheckBox = new ListenedCheckBox("In der App sichtbar",null);

		ret.add(visibleInAppCheckBox, new CC().wrap());

		// The unrelated top gap separates this section from the access section above it.
		ret.add(GuiFactory.createLabel("App laden", GuiFonts.BODY_BOLD_FONT), new CC().wrap().gapTop("unrel"));

		ret.add(GuiFactory.createLabel2("Der folgende QR-Code leitet Sie in den entsprechenden App-Store weiter:"), new CC().wrap());

		ret.add(new QrCodePanel(PortalUrls.APPSTORE.getUrl(null, new Object[0])));

		return ret;
	}

	@Override
	public String getFinishError()
	{
		return "Steuerung";
	}

	@Override
	public String getTitleKey()
	{
		return "Steuerung";
	}

	@Override
	public String getIconName()
	{
		return "np_app";
	}

	@Override
	public String getAction()
	{
		return "Steuerung";
	}

	@Override
	public void refresh()
	{
		Evaluation evaluation = Application.getDatabase();

		visibleInAppCheckBox.setSelected(evaluation.isVisibleInApp());
	}

	@Override
	public void reload()
	{
		Evaluation evaluation = Application.getDatabase();

		evaluation.setVisibleInApp(visibleInAppCheckBox.isSelected());
	}
}

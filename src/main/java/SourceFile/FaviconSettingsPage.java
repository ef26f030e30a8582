/*
 * Settings view for the portal favicon that shows the persister's description and one size panel
 * each for 32, 64 and 128 pixels. Each panel obtains its storage action through
 * createFaviconAction, and every action writes into the shared favicon persister. The actions
 * resolve the current evaluation through a supplier on each read or write, so a project change
 * needs no rebuild of the panels. The title and the finish error both reuse the dialog text.
 */
package SourceFile;

import java.util.function.Supplier;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class FaviconSettingsPage extends AbstractView {
	final BinaryPersister favIconSettings;

	public FaviconSettingsPage() {
		favIconSettings = PortalLogoSettings.favicon;
	}

	final Evaluation getCurrentProject() {
		return Evaluation.getCurrent();
	}

	@Override
	protected String isShowErrorDialog() {
		return "Favicon auswählen";
	}

	@Override
	protected JComponent createContent() {
		MigPanel panel = new MigPanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(favIconSettings.getDescription())), new CC().wrap());
		MigPanel configCtrl = new MigPanel();
		configCtrl.add(GuiFactory.createLabel2("Favicon"));

		// Each panel gets a method reference rather than a project, so the current project is
		// looked up only when the panel's action runs.
		FaviconSizePanel icon32 = new FaviconSizePanel(this, ImageResolution.DIM_32x32, this::getCurrentProject);
		FaviconSizePanel icon64 = new FaviconSizePanel(this, ImageResolution.DIM_64x64, this::getCurrentProject);
		FaviconSizePanel icon128 = new FaviconSizePanel(this, ImageResolution.DIM_128x128, this::getCurrentProject);

		configCtrl.add(icon32.getPanel());
		configCtrl.add(icon64.getPanel());
		configCtrl.add(icon128.getPanel());
		panel.add(configCtrl);
		return panel;
	}

	@Override
	public String getFinishError() {
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey() {
		return isShowErrorDialog();
	}

	@Override
	public String getIconName() {
		return "favicon";
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void reload() {

	}

	/**
	 * Every size uses the persister's single file name; the size only changes the resolution code
	 * under which the image is stored.
	 */
	public LocalizedResourceStore createFaviconAction(Supplier<Evaluation> projectSupplier, ImageResolution size) {
		String fileName = favIconSettings.getFileName();
		return new FaviconAction(this, projectSupplier, size, fileName);
	}
}

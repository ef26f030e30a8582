/*
 * View for the four global app settings from AppSettingsRegistry: the app communication key, the
 * push server key and two store URLs. Each setting is one row of label, text field and action
 * button, followed by a caption and an app-store QR code. refresh copies each setting's value from
 * Evaluation.getGlobal() into its field, and reload writes every field's text back without
 * checking for changes. createContent must run before either of them, because it creates the
 * fields. The panel and its fields are built anew on each createContent call.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

public class AppSettingsPanel extends AbstractView
{
	private GenericTextField appApiSecretField;
	private GenericTextField firebaseKeyField;
	private GenericTextField playStoreUrlField;
	private GenericTextField appStoreUrlField;

	@Override
	protected String isShowErrorDialog()
	{
		return "Einstellungen";
	}

	@Override
	protected JComponent createContent()
	{
		// wrapAfter(3) turns each label, field and button trio into one row. The QR caption and
		// code then share the fifth row.
		ScrollablePanel ret = new ScrollablePanel(new LC().wrapAfter(3).alignY("top").gridGapY("10").insetsAll("8"));

		appApiSecretField = new GenericTextField(255, null);
		ret.add(GuiFactory.createLabel2(AppSettingsRegistry.appApiSecKey.getLabel()));
		ret.add(appApiSecretField);
		ret.add(GuiFactory.createActionButton(AppSettingsRegistry.appApiSecKey));

		firebaseKeyField = new GenericTextField(255, null);
		ret.add(GuiFactory.createLabel2(AppSettingsRegistry.firebaseKey.getLabel()));
		ret.add(firebaseKeyField);
		ret.add(GuiFactory.createActionButton(AppSettingsRegistry.firebaseKey));

		playStoreUrlField = new GenericTextField(255, null);
		ret.add(GuiFactory.createLabel2(AppSettingsRegistry.playStoreUrl.getLabel()));
		ret.add(playStoreUrlField);
		ret.add(GuiFactory.createActionButton(AppSettingsRegistry.playStoreUrl));

		appStoreUrlField = new GenericTextField(255, null);
		ret.add(GuiFactory.createLabel2(AppSettingsRegistry.appStoreUrl.getLabel()));
		ret.add(appStoreUrlField);
		ret.add(GuiFactory.createActionButton(AppSettingsRegistry.appStoreUrl));

		ret.add(GuiFactory.createLabel2("Der folgende QR-Code leitet Sie in den entsprechenden App-Store weiter:"));
		// The QR code comes from the PortalUrls.APPSTORE URL, not from the two store URL fields
		// above.
		ret.add(new QrCodePanel(PortalUrls.APPSTORE.getUrl(null, new Object[0])));
		return ret;
	}

	@Override
	public String getFinishError()
	{
		return "Einstellungen";
	}

	@Override
	public String getAction()
	{
		return "Einstellungen";
	}

	@Override
	public String getTitleKey()
	{
		return "Einstellungen";
	}

	@Override
	public String getIconName()
	{
		return "verwalten";
	}

	@Override
	public void refresh()
	{
		// The fields are filled in the same order as the rows, and each reads the global
		// evaluation rather than the current database.
		appApiSecretField.setText(AppSettingsRegistry.appApiSecKey.getString(Evaluation.getGlobal()));
		firebaseKeyField.setText(AppSettingsRegistry.firebaseKey.getString(Evaluation.getGlobal()));
		playStoreUrlField.setText(AppSettingsRegistry.playStoreUrl.getString(Evaluation.getGlobal()));
		appStoreUrlField.setText(AppSettingsRegistry.appStoreUrl.getString(Evaluation.getGlobal()));
	}

	@Override
	public void reload()
	{
		// Every field is written back, including ones the user did not touch.
		AppSettingsRegistry.appApiSecKey.setValue(Evaluation.getGlobal(), appApiSecretField.getText());
		AppSettingsRegistry.firebaseKey.setValue(Evaluation.getGlobal(), firebaseKeyField.getText());
		AppSettingsRegistry.playStoreUrl.setValue(Evaluation.getGlobal(), playStoreUrlField.getText());
		AppSettingsRegistry.appStoreUrl.setValue(Evaluation.getGlobal(), appStoreUrlField.getText());
	}
}

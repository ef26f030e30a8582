/*
 * Builds a RecoNewDialog for the correction panel and shows it as a single action button;
 * RecoCorrectionPanel.setFileIndex later assigns the dialog's page.
 */
package SourceFile;

class BarcodeTabHolder extends MigPanel
{
	RecoNewDialog content;
	final RecoCorrectionPanel panel;

	public BarcodeTabHolder(RecoCorrectionPanel recoCorrectionPanel)
	{
		super();
		panel = recoCorrectionPanel;
		this.content = new RecoNewDialog(recoCorrectionPanel);
		add(GuiFactory.createActionButton(content));
	}
}

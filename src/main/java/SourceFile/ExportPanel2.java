/*
 * View with one button that runs a PushIdExportDialog through ActionRunner on each click. It keeps
 * no state, so refresh and reload have nothing to load or store.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import javax.swing.JComponent;

public class ExportPanel2 extends AbstractView
{
	@Override
	protected String isShowErrorDialog()
	{
		return "Export";
	}

	@Override
	protected JComponent createContent()
	{
		ScrollablePanel ret = new ScrollablePanel();

		IconButton b = new IconButton("Push-Ids exportieren");
		b.addActionListener(evt -> {
			// A new dialog is created per click, so nothing carries over between exports.
			ActionRunner.execute(new PushIdExportDialog());
		});
		ret.add(b);

		return ret;
	}

	@Override
	public String getFinishError()
	{
		return "Export";
	}

	@Override
	public String getTitleKey()
	{
		return "Export";
	}

	@Override
	public String getIconName()
	{
		return "mp_export";
	}

	@Override
	public String getAction()
	{
		return "Export";
	}

	@Override
	public void refresh()
	{

	}

	@Override
	public void reload()
	{

	}
}

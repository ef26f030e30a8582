/*
 * Queued task that chooses the online dialog in Unizensus mode and the paper dialog otherwise,
 * fills it from the selected catalogs and shows it. Its completion listener is handed to the
 * dialog's cleanup job, reloads each selected catalog and deletes those marked with the IS_PREVIEW
 * setting. This removes the temporary catalogs made for a preview of selected elements and keeps
 * catalogs without the setting.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.List;

/**
 * Opens a preview dialog, providing selected items to the preview.
 */
class PreviewAction extends ActionTask
{
	private final String title;

	private List<Survey> selection;

	PreviewAction(String title)
	{
		this.title = title;
	}

	/**
	 * Must be called before execute, because selection is read both when loading the dialog and in
	 * the completion listener.
	 */
	PreviewAction withSelection(List<Survey> selection)
	{
		this.selection = selection;
		return this;
	}


	@Override
	public void execute()
	{
		PreviewDialog dialog;
		if (Initializer.isUnizensusMode())
		{
			dialog = new OnlinePreviewDialog(title);
		}
		else
		{
			dialog = new PaperPreviewDialog(title);
		}
		dialog.loadItems(selection);
		dialog.show();
		dialog.setCompletionListener(() -> {
			for (Survey qc : selection)
			{
				FragenkatalogQuestionCatalog existing = FragenkatalogQuestionCatalog.loadFromDB2(qc.getDbId());
				// Catalogs whose IS_PREVIEW setting is not the string true are left in place.
				if (Boolean.toString(true).equals(existing.getSetting(CatalogSetting.IS_PREVIEW)))
				{
					existing.delete();
				}
			}
		});
		ActionRunner.execute(dialog);
	}

	/**
	 * @return the name of the action
	 */
	@Override
	public String getName()
	{
		return "Vorschau vorbereiten";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.INDETERM;
	}


}

/*
 * Document view for managing fonts. It supplies a FontTableModel as the table, FontImportSettings
 * as the editor and a licence tab, and adds one more import dialog to the first action section.
 */
package SourceFile;

import java.util.List;

public class FontSettingsPanel extends DocumentsPanel
{
	private FontTableModel tableModel;

	@Override
	public AbstractDataTableModel<DocumentEntry> onLeave()
	{
		// The model is created on the first request and reused afterwards.
		if (tableModel == null)
		{
			tableModel = new FontTableModel();
		}
		return tableModel;
	}

	@Override
	public AbstractModelEditor<DocumentEntry> getTitle()
	{
		if (documentModel == null)
		{
			documentModel = new FontImportSettings(false);
		}
		return documentModel;
	}

	@Override
	protected List<DataSection<List<DocumentEntry>>> getExtraActions()
	{
		List<DataSection<List<DocumentEntry>>> extraActions = super.getExtraActions();
		// Appends to the first section from the superclass, so that list needs at least one
		// section with a modifiable action list.
		extraActions.get(0).getActions().add(new GoogleFontsImportDialog());
		return extraActions;
	}

	@Override
	protected String isShowErrorDialog()
	{
		return "Schriften";
	}

	@Override
	public String getFinishError()
	{
		return "Schriften";
	}

	@Override
	public String getAction()
	{
		return "Schriften verwalten";
	}

	@Override
	public String getIconName()
	{
		return null;
	}

	@Override
	protected boolean isCompact()
	{
		return false;
	}

	@Override
	public void getHeaderText()
	{
		// tableModel is only set in onLeave, so that method must have run first.
		tableModel.reload();
	}

	@Override
	protected DocumentImportDialog createNewItem()
	{
		return new FontImportDialog();
	}

	@Override
	public List<ObservableTab<DocumentEntry>> onEnter()
	{
		// A one-element list holding the licence tab for this panel.
		return List.of(new FontFilterSource(this));
	}
}

/*
 * Adds a locating-mode selector to the online catalog editor and funnels both entry points of each
 * direction into one method. setItem and loadItem call loadGeoQuestion, while onItemChanged and
 * saveItem call saveGeoQuestion; each of these casts to GeoQuestion.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Online editor of a locating question: the online settings of {@link OnlineCatalogEditor} and
 * when the online questionnaire locates the respondent, at once or on a button click
 * ({@link GeoMode}).
 */
public class LocationEditor extends OnlineCatalogEditor
{

	private DefaultValueComboBox<GeoMode> modeBox;

	public LocationEditor(boolean flag)
	{
		super(flag);
	}

	@Override
	public void createFields()
	{
		super.createFields();
		modeBox = GuiFactory.createSelector(GeoMode.class, listener);
		modeBox.setItems(GeoMode.values());
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		GuiFactory.addRow(panel, "Ortung");
		panel.add(modeBox, GROW_X);
	}

	public void loadGeoQuestion(GeoQuestion q)
	{
		// super.setItem is called directly because this class's own setItem leads back here.
		super.setItem(q);
		// Change reporting is off while the stored mode is loaded, so the load is not taken as an
		// edit; setValues gets the default and the question's setting.
		disableChanges();
		modeBox.setValues(GeoMode.getDefault(), q.getMapSettings());
		enableChanges();
	}

	public void saveGeoQuestion(GeoQuestion q)
	{
		// The mode is set before the base save, which tells the catalog about the change.
		q.setMapSettings(modeBox.getValue());
		// Calls super, not this, since this class's onItemChanged calls saveGeoQuestion again.
		super.onItemChanged(q);
	}

	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		// The box does not exist yet when the flag is set during construction.
		if (modeBox != null)
		{
			// The box stays usable when the flag is true or canEdit() allows it.
			modeBox.setEnabled(enabled || canEdit());
		}
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.GEO.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.GEO.getLabel();
	}

	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		// Throws ClassCastException for any question that is not a GeoQuestion.
		saveGeoQuestion((GeoQuestion) question);
	}

	@Override
	public void setItem(AbstractQuestion question)
	{
		loadGeoQuestion((GeoQuestion) question);
	}

	@Override
	public void saveItem(Item element)
	{
		saveGeoQuestion((GeoQuestion) element);
	}

	@Override
	public void loadItem(Item element)
	{
		loadGeoQuestion((GeoQuestion) element);
	}

	/**
	 * The online view only edits existing questions: the item a new one would start from is the
	 * one being edited.
	 */
	@Override
	public Item getDefaultItem()
	{
		return getItemValue();
	}
}

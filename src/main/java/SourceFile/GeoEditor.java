/*
 * Adds a localization mode selector to the base question-text editor and keeps it in step with the
 * GeoQuestion's map settings. createFields builds the box and addFields places it under the label
 * "Ortung". showItem copies the item's mode into the box, setItem and newItem copy the box's mode
 * into the item, and resetFields returns the box to GeoMode.getDefault().
 */
package SourceFile;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * Editor of a geo-localization question: the question text, and whether the location is taken
 * automatically or when the respondent presses the button.
 *
 * @see GeoQuestion
 */
public class GeoEditor extends QuestionTextEditor<GeoQuestion> {

	private DefaultValueComboBox<GeoMode> modeBox;

	public GeoEditor(boolean full, boolean canBeRequired, boolean showNotes, boolean playVideo) {
		super(full, canBeRequired, showNotes, playVideo);
	}

	@Override
	public void createFields() {
		super.createFields();
		// The selector gets every GeoMode constant as an item; setValues gets null and the default
		// mode.
		modeBox = GuiFactory.createSelector(GeoMode.class, listener);
		modeBox.setItemList(List.of(GeoMode.values()));
		modeBox.setValues(null, GeoMode.getDefault());
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		panel.add(GuiFactory.createLabel2("Ortung"));
		panel.add(modeBox);
	}

	@Override
	public void showItem(GeoQuestion item) {
		super.showItem(item);
		// The box is filled between disableChanges and enableChanges, the same bracket resetFields
		// uses.
		disableChanges();
		modeBox.setValue(item.getMapSettings());
		enableChanges();
	}

	@Override
	public void setItem(GeoQuestion newItem) {
		super.setItem(newItem);
		// Runs after the base has written its fields, so the mode is the last value written to the
		// item.
		newItem.setMapSettings(modeBox.getValue());
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		modeBox.setValue(GeoMode.getDefault());
		enableChanges();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// The box may not exist yet when read-only state is set before the fields are created.
		if (modeBox != null) {
			modeBox.setEnabled(b);
		}
	}

	/**
	 * The new item takes the current language, the question text, the mandatory flag and the
	 * localization mode from the fields.
	 */
	public GeoQuestion newItem() {
		// language comes from the base editor; the text and the mandatory flag are read from its
		// fields.
		GeoQuestion ret = new GeoQuestion(language, getQuestionText(), isMandatory());
		ret.setMapSettings(modeBox.getValue());
		return ret;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.GEO.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.GEO.getLabel();
	}

	@Override
	public GeoQuestion getDefaultItem() {
		return newItem();
	}
}

/*
 * Adds a combo for the spacing to the preceding element to the image editor. The combo is loaded
 * in setStamp after the base fields and written in writeTo before them. The file is optional, so
 * the choose button is disabled.
 */
package SourceFile;

import java.util.logging.Logger;

public class TypedImageEditor extends ImageEditor {
	private static final Logger	LOGGER	= Logger.getLogger(TypedImageEditor.class.getName());

	/**
	 * Combo box to choose the spacing to the preceding element ({@link QuestSpacePadding})
	 */
	private AutoSizeComboBox	typeCombo;

	public TypedImageEditor(boolean hidable, boolean hasToolbar, boolean creating) {
		// The arguments map by position to ImageEditor's readOnly, logButtons and visible; the
		// visible flag is cleared afterwards.
		super(hidable, hasToolbar, creating);
		super.setVisibleFlag(false);
	}

	@Override
	public void createFields() {
		super.createFields();
		typeCombo = ComponentFactory.createComboBox(listener);
		typeCombo.setItemArray(CatalogType.values());
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		ComponentFactory.addLabel(panel, "Abstand zum vorhergehenden Element");
		panel.add(typeCombo, GROW_X);
	}

	@Override
	public void setStamp(Stamp stamp) {
		super.setStamp(stamp);

		disableChanges();
		// Loaded in a separate disabled section, because super.setStamp has already re-enabled
		// changes.
		typeCombo.setSelectedItem(stamp.getSpacePadding());
		enableChanges();

	}

	@Override
	public void writeTo(Stamp stamp) {
		stamp.setSpacePadding((CatalogType) typeCombo.getSelectedItem());
		super.writeTo(stamp);

	}

	@Override
	public void setReadOnly(boolean read) {
		// The base is always given false; the combo is enabled when read is true or canEdit
		// returns true.
		super.setReadOnly(false);
		boolean aread = read || canEdit();
		typeCombo.setEnabled(aread);
	}

	@Override
	protected boolean isFileRequired() {
		return false;
	}

}

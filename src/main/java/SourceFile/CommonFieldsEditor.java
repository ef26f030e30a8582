/*
 * Reuses the whole image-question editor and only replaces its icon and type name with those of
 * the geo question type. All fields and behaviour come from CommonFieldsEditor2.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Shows shared fields of a geo question, as {@link CommonFieldsEditor2} does for image questions.
 */
public class CommonFieldsEditor extends CommonFieldsEditor2 {

	protected CommonFieldsEditor(boolean hideable, boolean kz, boolean read, boolean logButtons) {
		super(hideable, kz, read, logButtons);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.GEO.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.GEO.getLabel();
	}
}

/*
 * Edits a person code question, in which respondents type a code built from a birth month and year
 * and the first letters of three first names. resetFields fills the text panel with the German
 * instruction and example after the base reset. getDefaultItem hands back a fresh item from
 * newItem.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * @see PersonCodeItem
 */
public class PersonCodeEditor extends QuestionTextEditor<PersonCodeItem> {

	public PersonCodeEditor(boolean plugin, boolean translate, boolean isPlugin, boolean full) {
		super(plugin, translate, isPlugin, full);
	}

	@Override
	public void resetFields() {
		super.resetFields();
		textPanel.setText(
				"Bitte geben Sie Ihr persönliches Kürzel ein. Benutzen Sie Ihr Geburtsdatum in der Form MMYY und je den ersten Buchstaben aus: "
						+ "Ihr Vorname, Vorname Mutter, Vorname Vater\n"
						+ "Beispiel für Karin Müller, 23.02.1967, Mutter Katharina, Vater Bernd: 0267kkb");
	}

	/**
	 * The new item takes the current language, the question text and the mandatory flag from the
	 * shared fields.
	 */
	public PersonCodeItem newItem() {
		PersonCodeItem ret = new PersonCodeItem(language, getQuestionText());
		ret.setRequired(isMandatory());
		return ret;
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.PERSON_CODE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.PERSON_CODE.getLabel();
	}

	@Override
	public PersonCodeItem getDefaultItem() {
		return newItem();
	}
}

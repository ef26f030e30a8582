package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Editor for a "read-only text".
 */
public class ReadOnlyTextEditor extends OnlineCatalogEditor {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(ReadOnlyTextEditor.class.getName());


	/** The "left" text field. */
	private GenericTextField linksText;

	/** The "right" text field. */
	private GenericTextField rightText;


	/**
	 * Creates an instance.
	 * 
	 * @param readOnly true for a read-only input
	 */
	public ReadOnlyTextEditor(boolean readOnly) {

		super(readOnly);
	}


	/**
	 * Sets the edited item.
	 * 
	 * @param item the profile
	 */
	public void setItem(PolarityItem item) {

		// The superclass is set first; only then are the texts filled in with change events
		// disabled.
		super.setItem(item);

		disableChanges();
		// Markup is stripped because the fields show plain text only.
		linksText.setText(MarkupFormatter.stripAllMarkup(item.getLeftLabel()));
		rightText.setText(MarkupFormatter.stripAllMarkup(item.getRightLabel()));
		enableChanges();
	}


	/**
	 * Creates the GUI fields.
	 */
	@Override
	public void createFields() {

		super.createFields();

		final int ROWS = 10;
		final int MAX_SIZE = 500;

		linksText = GuiFactory.createSizedField(ROWS, MAX_SIZE, listener);
		rightText = GuiFactory.createSizedField(ROWS, MAX_SIZE, listener);
	}


	/**
	 * Adds the left and right text rows in place of the question text row.
	 * 
	 * @param panel the panel
	 */
	@Override
	protected void addTextRow(MigPanel panel) {

		GuiFactory.addRow(panel, "Text links");
		panel.add(linksText, GROW_X);

		GuiFactory.addRow(panel, "Text rechts");
		panel.add(rightText, GROW_X);
	}


	/**
	 * Returns the icon of the question type.
	 * 
	 * @return the icon
	 */
	@Override
	protected ImageIcon getIcon() {

		return QuestionType2.POLARITY_PROFILE.getIcon();
	}


	@Override
	public String getTypeName() {

		return QuestionType2.POLARITY_PROFILE.getLabel();
	}


	/**
	 * Returns null, so getDefaultItem also yields null; this editor cannot create a new item.
	 */
	public PolarityItem createModel() {

		return null;
	}


	@Override
	public String getSubtitle() {

		return null;
	}


	/**
	 * Enables or disables editing; the text fields always stay read-only.
	 * 
	 * @param editable true if the editor should be editable
	 */
	@Override
	public void setReadOnly(boolean editable) {

		super.setReadOnly(editable);

		// Forced to false after the superclass call, so the texts stay read-only whatever value
		// editable has.
		linksText.setEditable(false);
		rightText.setEditable(false);
	}


	@Override
	public void setItem(AbstractQuestion item) {

		// Both overloads cast unchecked, so an item that is not a PolarityItem throws
		// ClassCastException.
		setItem((PolarityItem) item);
	}


	@Override
	public void setItem(Item item) {

		setItem((PolarityItem) item);
	}


	@Override
	public Item getDefaultItem() {

		return createModel();
	}

}

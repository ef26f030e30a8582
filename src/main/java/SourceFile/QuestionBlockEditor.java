package SourceFile;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * An editor for a question block.
 */
public class QuestionBlockEditor<T extends QuestionBlock2> extends AbstractBlockEditor<T> {

	private static final Logger logger = Logger.getLogger(QuestionBlockEditor.class.getName());

	private JScrollPane scrollPane;
	private TextArea headingText;
	private JLabel propertiesLabel;


	/**
	 * Creates an instance.
	 */
	public QuestionBlockEditor(boolean addBorder, boolean editable, boolean parent, boolean fullWidth) {

		super(addBorder, editable, parent, fullWidth);
	}


	/**
	 * Adds all fields to a panel.
	 *
	 * @param panel the panel
	 */
	@Override
	protected void addFields(MigPanel panel) {

		super.addFields(panel);

		GuiFactory.addRow(panel, Messages.getString("qbeditor.heading"));
		panel.add(scrollPane, GROW_PUSH);

		GuiFactory.addRow(panel, "Eigenschaften");
		panel.add(propertiesLabel);
	}


	/**
	 * Creates the GUI elements of an editor.
	 */
	@Override
	public void createFields() {

		super.createFields();

		// The heading area starts read-only and holds at most 30000 characters.
		headingText = GuiFactory.createTextArea(3, 20, 30000, listener);
		headingText.setEditable(false);
		scrollPane = GuiFactory.createScrollPane((Component) headingText);

		propertiesLabel = GuiFactory.createLabel("");
		// Caps the width at 250 so long property text wraps inside the HTML label instead of
		// widening the layout.
		propertiesLabel.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
	}


	/**
	 * Sets the question block to be edited.
	 *
	 * @param item the item
	 */
	public void setItem(T item) {

		super.setItem(item);

		disableChanges();

		String heading = MarkupFormatter.stripAllMarkup(item.getHeading());
		headingText.setText(heading);
	    // The heading is read-only again after every setItem, even if setReadOnly(true) ran
	    // before.
	    headingText.setEditable(false);

	    // HTML tags let the label wrap its property text.
	    StringBuilder builder = new StringBuilder("<html>");

	    if (item.isHeadingShown())
	    	appendText(builder, "Die Überschrift wird im Bogen angezeigt.");
	    else
	    	appendText(builder, "Die Überschrift wird nicht im Bogen angezeigt.");

	    builder.append("</html>");

		propertiesLabel.setText(builder.toString());

		enableChanges();
	}


	@Override
	public String getFormatHint() {

		return null;
	}


	/**
	 * Returns the GUI component to receive the initial focus for editing the
	 * question.
	 *
	 * @return the component to receive the initial focus
	 */
	@Override
	public JComponent getComponent() {

		return headingText;
	}


	/**
	 * Returns the icon of an editor's question type.
	 *
	 * @return the icon
	 */
	@Override
	protected ImageIcon getIcon() {

		return QuestionType2.QUESTION_BLOCK.getIcon();
	}


	@Override
	public String getTypeName() {

		return QuestionType2.QUESTION_BLOCK.getLabel();
	}


	public T createModel() {

		// Always throws, so getDefaultItem throws as well; this editor cannot make a new block.
		throw new UnsupportedOperationException("Cannot produce a new question block.");
 	}


	/**
	 * Resets all editor fields.
	 */
	@Override
	public void resetFields() {
		// nothing to do
	}

	/**
	 * Copies data from the editor fields to a question.
	 *
	 * @param item the item to receive the data
	 */
	public void showItem(T item) {
		// nothing to do
	}


	@Override
	public void setReadOnly(boolean editable) {

		super.setReadOnly(editable);

	    // Unlike setItem, this makes the heading editable, although showItem never writes it back.
	    headingText.setEditable(editable);
	}


	@Override
	public void refresh() {

		// nothing to do
	}


	@Override
	public T getDefaultItem() {

		return createModel();
	}

}

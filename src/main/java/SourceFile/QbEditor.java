/*
 * Abstract editor that adds heading, intro and outro rich-text fields to the base block editor.
 * The base constructor's buildPanel calls createFields here, which builds all three fields and
 * hooks intro and outro to listeners that push their text into the KlausurView preview. addFields
 * then places the id rows and the heading. setReadOnly, refresh and resetFields act on all three
 * fields, so they need createFields to have run first.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public abstract class QbEditor<T extends Item<?>> extends
		AbstractBlockEditor<T> {

	private static final Logger LOG5 = Logger
			.getLogger(QbEditor.class.getName());

	/**
	 * These fields have no initializers. They are assigned from createFields while the base
	 * constructor runs, and an initializer would reset them afterwards.
	 */
	protected QuestionTextFieldImpl heading;
	private JLabel idLabel1;
	protected QuestionTextFieldImpl intro;
	protected QuestionTextFieldImpl outro;

	protected QbEditor(boolean ownListener, boolean creating,
			boolean fullWidth, boolean wide) {
		super(ownListener, creating, fullWidth, wide);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		// Same condition as in createFields, which creates idLabel1 only in that case, so it is
		// set whenever this row is added.
		if (SwingHelpers.getSuppressDialogs()) {
			GuiFactory.addRow(panel, "Heading-DB-ID");
			panel.add(idLabel1);
		}
		JLabel createLabel2 = GuiFactory.createLabel2(Messages.getString("qbeditor.heading"));
		panel.add(createLabel2, new CC().alignY("top"));
		heading.addTo(panel);
	}

	@Override
	public void resetFields() {
		// Muted so that clearing the three texts is not reported as an edit.
		disableChanges();
		heading.setText((String) null);
		intro.setText((String) null);
		outro.setText((String) null);
		enableChanges();
	}

	@Override
	public void createFields() {
		super.createFields();
		heading = new QuestionTextFieldImpl(
				30000,
				listener,
				this,
				TextStyle2.getPartialStyles(),
				Messages.getString("klausqbeditor.la.heading"),
				createQuestionText(),
				createQuestionText());
		if (SwingHelpers.getSuppressDialogs()) {
			idLabel1 = GuiFactory.createLabel3("");
		}
		intro = new QuestionTextFieldImpl(30000, listener, this, TextStyle2.getAllStyles(), Messages.getString("klausqbeditor.la.intro"), createQuestionText(), createQuestionText(), getDefaultTypes());
		// Each listener reads the field back through this editor when it fires.
		intro.addValueListener(new IntroListener(this));
		outro = new QuestionTextFieldImpl(30000, listener, this, TextStyle2.getAllStyles(), Messages.getString("klausqbeditor.la.outro"), createQuestionText(), createQuestionText(), getDefaultTypes());
		outro.addValueListener(new OutroListener(this));

	}

	protected FormField[] getDefaultTypes() {
		// Returns a new array with new button instances on each call, so intro and outro each get
		// their own.
		return new FormField[] { FormField.SMALL_GAP,
				KlausurView.createFormulaPreviewButton(), CharacterMapDialog.createWindow() };
	}

	/**
	 * creates a button for question text
	 */
	@Override
	protected IconButton2 createQuestionText() {
		// Extends the base help text with the MathML and LaTeX help, separated by a blank line.
		return GuiFactory.createUsageToolbarButton(formattingHelp, GuiFactory
				.buildHelpText(null,
						PdfDocumentUtils.paragraphAndTextFormatting + "<br/><br/>"
								+ PdfDocumentUtils.mathmlOrLatexHelp, null));
	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return heading.getComponent();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Reached from setItem and setVisibleFlag; heading, intro and outro must already exist or
		// this throws.
		super.setReadOnly(readOnly);
		heading.setReadOnly(readOnly);
		intro.setReadOnly(readOnly);
		outro.setReadOnly(readOnly);
	}

	@Override
	public void refresh() {
		heading.refresh();
		intro.refresh();
		outro.refresh();
	}

}

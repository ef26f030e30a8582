/*
 * Base editor for a question's formatted text, its mandatory flag and, when notes are enabled and
 * the editor is not creating, a notes area. createFields builds the text panel through the
 * overridable createDefaultQuestionPanel. addFields lays out the rows, showItem loads a question,
 * and setItem writes the text, the mandatory flag and the notes back. notesArea exists only once
 * addNotesRow has run with notes enabled, so every use checks it for null.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public abstract class QuestionTextEditor<T extends AbstractQuestion<T>> extends
		AbstractBlockEditor {

	protected TextAreaWithToolbar textPanel;

	protected ListenedCheckBox mandatoryBox;
	private JLabel label;
	private TextArea notesArea;

	protected QuestionTextEditor(boolean full, boolean canBeRequired, boolean showNotes,
			boolean playVideo) {
		super(full, canBeRequired, showNotes, playVideo);
	}

	@Override
	public void createFields() {
		super.createFields();
		// Subclasses can supply a different panel, such as one backed by a filtered document.
		textPanel = createDefaultQuestionPanel();
		mandatoryBox = new ListenedCheckBox(listener);
		mandatoryBox.setToolTipText(Messages.getString("questioneditor.tt.mandatory"));
		label = GuiFactory.createLabel3(Messages.getString(getQuestionTextKey()));
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		addQuestionRow(panel);
		// The mandatory row is shown only in the narrow layout when isKlaus is false. mandatoryBox
		// is created either way, so loading and saving still use it.
		if (!isFullWidth() && !Initializer.isKlaus()) {
			panel.add(GuiFactory.createLabel2(Messages.getString("questioneditor.mandatory"),
					Messages.getString("questioneditor.tt.mandatory")));
			panel.add(mandatoryBox);
		}
	}

	protected void addQuestionRow(MigPanel panel) {
		CC cc = new CC().alignY("top");
		panel.add(label, cc);
		textPanel.addTo(panel);
		addNotesRow(panel);
	}

	/**
	 * Creates notesArea here during layout, not in createFields.
	 */
	final void addNotesRow(MigPanel panel) {
		if (!creating && Initializer.getSettings().isNotesEnabled()) {
			CC cc = new CC().alignY("top");
			panel.add(GuiFactory.createLabel3("Notizen"), cc);
			notesArea = GuiFactory.createTextArea(3, 20, 4000, listener);
			panel.add(GuiFactory.createScrollPane(notesArea), new CC().grow().push().minHeight("50"));
		}
	}

	/**
	 * Calls AbstractBlockEditor.setItem before filling the fields.
	 */
	public void showItem(T item) {
		super.setItem(item);
		disableChanges();
		textPanel.setText(item.getQuestionText());
		if (notesArea != null) {
			notesArea.setText(item.getExtraInfoTwo());
		}
		mandatoryBox.setSelected(item.isRequired());
		enableChanges();
	}

	@Override
	public JComponent getComponent() {
		return textPanel.buildHorizontal();
	}

	@Override
	public String getFormatHint() {
		// In full-width mode, any change in emptiness between the saved and the edited text yields
		// this hint, including adding text to a question whose saved text is empty.
		if (isFullWidth() && !Stuff.isEmpty(((AbstractQuestion) item).getQuestionText()) != !Stuff.isEmpty(getQuestionText(), true)) {
			return "Sie d\u00fcrfen den Fragetext nicht entfernen.";
		}
		// Formulas are validated only while the editor is visible and read-only.
		if (isVisible() && isReadOnly()) {
			String s = FormulaErrorFinder.validate(getQuestionText());
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	@Override
	protected IconButton2 createQuestionText() {
		// The help text mentions $$ placeholders only for usages that allow them.
		return GuiFactory.createUsageToolbarButton(formattingHelp, usage -> {
			return GuiFactory
					.buildHelpText(usage.allowsPlaceholders()
							? "Sie k\u00f6nnen im Fragetext auch $$-Platzhalter f\u00fcr Befragtenvariablen verwenden.<br>Bitte informieren Sie sich im <b>Leitfaden_Befragtenvariablen</b>, was dabei zu beachten ist."
							: "",
							PdfDocumentUtils.paragraphAndTextFormatting, null);
		});
	}

	@Override
	public void resetFields() {
		disableChanges();
		textPanel.setText((String) null);
		if (notesArea != null) {
			notesArea.setText(null);
		}
		mandatoryBox.setSelected(false);
		enableChanges();
	}

	protected TextArea getTextArea() {
		return textPanel.buildHorizontal();
	}

	public void setItem(T newItem) {
		// Writes the edited text, the mandatory flag and, if present, the notes into newItem.
		newItem.setText(getQuestionText());
		newItem.setRequired(isMandatory());
		if (notesArea != null) {
			newItem.setExtraInfoTwo(notesArea.getText());
		}
	}

	protected boolean isMandatory() {
		return mandatoryBox.isSelected();
	}

	protected String getQuestionText() {
		return textPanel.buildVertical();
	}

	@Override
	public void refresh() {
		// Commits pending edits from the text panel and the notes area.
		textPanel.commit();
		if (notesArea != null) {
			notesArea.commitText();
		}
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// b is used as the editable flag. In full-width mode, a question whose saved text is empty
		// stays non-editable whatever b is.
		textPanel.setEditable(b);
		if (item != null && isFullWidth() && Stuff.isEmpty(((AbstractQuestion) item).getQuestionText())) {
			textPanel.setEditable(false);
		}
		if (mandatoryBox != null) {
			mandatoryBox.setEnabled(b);
		}
	}

	@Override
	public void saveItem(Item block) {
		setItem((T) block);
	}

	@Override
	public void setItem(Item block) {
		showItem((T) block);
	}

}

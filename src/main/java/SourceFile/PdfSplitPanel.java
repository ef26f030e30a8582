/*
 * Adds to the file-name-pattern setting two file-name fields and a checkbox for printing the
 * question sheet before the answer sheet, all kept in RecoParams. The composition mode from the
 * superclass decides which of them can be edited. The checkbox listener, onModeChanged and
 * setEnabledState each work this out again. The checkbox also turns participant fields on or off
 * through KlausApplication. load and save call the superclass first and then copy the three values
 * to or from the database. The getters remove a trailing ".pdf" and pass the name to
 * Stuff.toUnderscoredFileName.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

public class PdfSplitPanel extends FilenamePatternSetting {

	private JTextField questionnaireField;
	private JTextField answerSheetField;
	private ListenedCheckBox splitCheckBox;

	public PdfSplitPanel() {
		this.questionnaireField = new JTextField( 40 );
		this.answerSheetField = new JTextField( 40 );
		this.splitCheckBox = new ListenedCheckBox( RecoParams.printQuestionsheetBeforeAnswersheet.getDescription(), null );
		splitCheckBox.setBackground(Color.WHITE);
		splitCheckBox.addActionListener( ( event ) -> {

			// The questionnaire name can be edited for TWO_MERGED, or for INDIVIDUAL only while
			// the box is unchecked; every other mode disables it.
			questionnaireField
					.setEnabled( ( getSelectedMode() == PdfCompositionMode.INDIVIDUAL && !splitCheckBox
							.isSelected() ) || getSelectedMode() == PdfCompositionMode.TWO_MERGED );
			KlausApplication.setParticipantFieldsEnabled( splitCheckBox.isSelected() );
		} );
		// Brings the participant fields in line with the box's initial state before load has run.
		KlausApplication.setParticipantFieldsEnabled( splitCheckBox.isSelected() );

	}

	@Override
	public void addTo( JPanel panel ) {
		// The superclass rows are added first; the fields here follow them in the same panel.
		super.addTo( panel );
		panel.add( GuiFactory.createLabel2( Messages.getString( "klauslayoutoptions.ti.questionnaire.filename" ) ) );
		panel.add( questionnaireField );
		panel.add( GuiFactory.createLabel2( Messages.getString( "klauslayoutoptions.ti.answersheets.filename" ) ) );
		panel.add( answerSheetField );
		// skip(1) leaves the label column empty, so the checkbox lines up under the text fields.
		panel.add( splitCheckBox, new CC().skip( 1 ) );
	}

	/**
	 * Same as {@link #refreshModes(TextSetting2)}: sets the setting that holds the file name pattern.
	 */
	public void applyLayout( TextSetting2 filenameSetting ) {
		refreshModes( filenameSetting );
	}

	/**
	 * Returns the same flag the checkbox listener passes to setParticipantFieldsEnabled.
	 */
	public boolean availableVariables() {
		return splitCheckBox.isSelected();
	}

	@Override
	protected String getIntegratedText() {
		return Messages.getString( "klauspdfcomposition.he.split.text" );
	}

	@Override
	protected PdfCompositionMode[] getModes() {
		return PdfCompositionMode.values();
	}

	@Override
	public void load() {
		super.load();
		questionnaireField.setText( RecoParams.questsheetFilename.readValue( Application.getDatabase() ) );
		answerSheetField.setText( RecoParams.answersheetFilename.readValue( Application.getDatabase() ) );
		splitCheckBox.setSelected( RecoParams.printQuestionsheetBeforeAnswersheet
				.getBoolean( (TextStore) Application.getDatabase() ) );

	}

	@Override
	public void save() {
		super.save();
		RecoParams.questsheetFilename.writeValue( Application.getDatabase(), questionnaireField.getText() );
		RecoParams.answersheetFilename.writeValue( Application.getDatabase(), answerSheetField.getText() );
		RecoParams.printQuestionsheetBeforeAnswersheet.setBoolean( (TextStore) Application.getDatabase(),
				splitCheckBox.isSelected() );
	}

	@Override
	protected void onModeChanged( PdfCompositionMode mode ) {
		super.onModeChanged( mode );
		// Unlike setEnabledState, this enables the questionnaire field for INDIVIDUAL without
		// checking the checkbox.
		questionnaireField.setEnabled( mode == PdfCompositionMode.INDIVIDUAL || mode == PdfCompositionMode.TWO_MERGED );
		answerSheetField.setEnabled( mode == PdfCompositionMode.TWO_MERGED );
		splitCheckBox.setEnabled( mode != PdfCompositionMode.TWO_MERGED );
		// TWO_MERGED turns the box off, matching the disabled state set just above.
		if( mode == PdfCompositionMode.TWO_MERGED ) {
			splitCheckBox.setSelected( false );
		}
	}

	@Override
	public void setEnabledState( boolean enabled ) {
		super.setEnabledState( enabled );
		// Reads the split flag from the database, not from the box, so an unsaved tick has no
		// effect here; the result is then ANDed with enabled.
		questionnaireField
				.setEnabled( ( ( getSelectedMode() == PdfCompositionMode.INDIVIDUAL && !RecoParams.printQuestionsheetBeforeAnswersheet
						.getBoolean( (TextStore) Application.getDatabase() ) ) || getSelectedMode() == PdfCompositionMode.TWO_MERGED )
						&& enabled );
		answerSheetField
				.setEnabled( enabled && getSelectedMode() == PdfCompositionMode.TWO_MERGED );
		splitCheckBox
				.setEnabled( enabled && getSelectedMode() != PdfCompositionMode.TWO_MERGED );
	}

	public String getQuestionnaireFilename() {
		String text = questionnaireField.getText();
		// Only a lowercase ".pdf" suffix is removed: "exam.pdf" keeps 8 - 4 = 4 characters,
		// "exam", while "exam.PDF" stays whole.
		if( text.endsWith( ".pdf" ) ) {
			text = text.substring( 0, text.length() - ( "pdf".length() + 1 ) );
		}
		return Stuff.toUnderscoredFileName( text );
	}

	/**
	 * The file name pattern of the individual PDFs, see {@link #getPatternText()}.
	 */
	public String getVariantFilename() {
		return getPatternText();
	}

	/**
	 * The duplex adjustment chosen below the merge mode, used when no template is selected.
	 */
	public DuplexAdjustment getDefaultTemplate() {
		return getSubSettingValue();
	}

	public String getAnswerSheetFilename() {
		String text = answerSheetField.getText();
		// Handles the suffix the same way as getQuestionnaireFilename.
		if( text.endsWith( ".pdf" ) ) {
			text = text.substring( 0, text.length() - ( "pdf".length() + 1 ) );
		}
		return Stuff.toUnderscoredFileName( text );
	}
}

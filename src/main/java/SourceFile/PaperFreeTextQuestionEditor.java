/*
 * Edits free-text questions for paper surveys: answer-area position, a barcode option with details
 * in a BarcodeOptionsDialog, and a writing-icon option. Barcode and writing icon exclude each
 * other, and a question with categories cannot become a barcode question. updateBarcodeState
 * enforces these rules through enabled states and tooltips; it runs on load and after each click
 * on either checkbox while changes are enabled. The barcode settings reuse general question
 * properties: width in maxValue, height in minValue, barcode text in prefix and frame text in
 * suffix. A null barcode type means the option is off.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.layout.CC;

/**
 * Editor for a free text question with the options to use it as barcode question
 * or to show a writing icon in the answer field.
 */
public class PaperFreeTextQuestionEditor
	extends QuestionNumberEditor
{

	private static final Logger logger = Logger.getLogger(PaperFreeTextQuestionEditor.class.getName());


	private DefaultValueComboBox<ChoiceStyle> positionBox;
	private ListenedCheckBox barcodeCheckBox;
	private IconButton barcodeDetails;
	/**
	 * Its typeBox, spinners and text fields are read and written directly by load and save,
	 * whether or not the dialog was opened.
	 */
	private BarcodeOptionsDialog barcodeSettings;
	private ListenedCheckBox writingIconCheckBox;



	/**
	 * Creates an editor.
	 */
	public PaperFreeTextQuestionEditor(boolean firstFlag, boolean secondFlag)
	{
		super(firstFlag, secondFlag, false);
	}



	@Override
	public void createFields()
	{
		super.createFields();
		positionBox = GuiFactory.createEnumSelector2(listener);
		barcodeCheckBox = GuiFactory.createOptionBox(listener);
		// Reacts only while changesEnabled is true, so clicks re-run the exclusion rules but not
		// while fields are being filled.
		barcodeCheckBox.addActionListener(event -> {
			if (changesEnabled)
			{
				updateBarcodeState();
			}
		});
		barcodeSettings = new BarcodeOptionsDialog(this);
		barcodeDetails = GuiFactory.createDialogButton(barcodeSettings);
		writingIconCheckBox = GuiFactory.createOptionBox(listener);
		writingIconCheckBox.addActionListener(event -> {
			if (changesEnabled)
			{
				updateBarcodeState();
			}
		});
	}



	@Override
	protected void addFields(MigPanel d)
	{
		super.addFields(d);
		d.add(GuiFactory.createLabel3("Position des Ausfüllbereichs"));
		d.add(positionBox, GROW_X);
		// Barcode and writing-icon rows appear only when Initializer.isQuestorPro is true. The
		// barcode row also needs the BARCODE_QUESTION feature. The fields are still created,
		// loaded and saved either way.
		if (Initializer.isQuestorPro())
		{
			if (Initializer.isFeatureAllowed(Feature.BARCODE_QUESTION))
			{
				d.add(GuiFactory.createLabel3("Barcode-Frage"));
				d.add(barcodeCheckBox, new CC().split(2));
				d.add(barcodeDetails, GROW_X);
			}
			GuiFactory.addRow(d, "Schreibsymbol in Antwortfeld");
			d.add(writingIconCheckBox);
		}
	}


	public void loadBarcodeQuestion(FreeTextQuestion q)
	{
		super.setItem(q);
		disableChanges();
		positionBox.setValues(q.getDefaultAnswerPosition(), q.getAnswerPosition());
		BarcodeType type = q.getBarcodeType();
		// Checkbox state follows the question's barcode type: ticked if a type is set.
		barcodeCheckBox.setSelected(type != null);
		// BC39 is preselected when no type is stored, so ticking the box later starts from that
		// type.
		barcodeSettings.typeBox.setSelectedItem(type != null ? type : BarcodeType.BC39);
		// Both spinners are capped at the largest field size for the catalog's paper format.
		double maxWidth = Frage.getMaxFieldSize(q.getCatalog().getPaperFormat());
		SpinnerNumberModel sizeModel = (SpinnerNumberModel) barcodeSettings.widthSpinner.getSpinner().getModel();
		sizeModel.setMaximum(maxWidth);
		sizeModel = (SpinnerNumberModel) barcodeSettings.heightSpinner.getSpinner().getModel();
		sizeModel.setMaximum(maxWidth);
		// Stored values below the floors are raised: height at least 1.0, width at least 2.0; a
		// stored minValue of 0 shows as height 1.0.
		barcodeSettings.heightSpinner.getSpinner().setValue(Math.max(q.getMinValue(), 1.0));
		barcodeSettings.widthSpinner.getSpinner().setValue(Math.max(q.getMaxValue(), 2.0));
		barcodeSettings.barcodeField.setText(q.getPrefix());
		barcodeSettings.frameTextField.setText(q.getSuffix());
		writingIconCheckBox.setSelected(q.hasWritingIcon());
		// Applied after every field is set, so the enabled states reflect the loaded question.
		updateBarcodeState();
		enableChanges();
	}


	/**
	 * A barcode question can neither show a writing icon nor have categories.
	 */
	private void updateBarcodeState()
	{
		// setReadOnly stores the editable state (see setReadOnly below), which isReadOnly returns.
		boolean editable = isReadOnly();
		boolean barcodeActive = barcodeCheckBox.isSelected();
		boolean showWritingIcon = writingIconCheckBox.isSelected();
		// Reads the editor's current item, which must be a FreeTextQuestion for this cast to
		// succeed.
		boolean barcodeBlocked = ((FreeTextQuestion) item).hasCategories();

		// Example: with the writing icon ticked, the barcode checkbox is disabled and shows the
		// writing-icon tooltip even when the editor is editable.
		barcodeCheckBox.setEnabled(editable && !showWritingIcon && !barcodeBlocked);
		// The details button follows only barcodeActive, while the dialog itself is editable only
		// when the editor is too.
		barcodeDetails.setEnabled(barcodeActive);
		barcodeSettings.setEnabled(barcodeActive && editable);
		String toolTip = null;
		// The writing-icon reason takes precedence over the categories reason when both apply.
		if (showWritingIcon)
		{
			toolTip = "Fragen mit Schreibsymbol können keine Barcode-Frage sein";
		}
		else if (barcodeBlocked)
		{
			toolTip = "Fragen mit Kategorien können keine Barcode-Frage sein";
		}
		barcodeCheckBox.setToolTipText(toolTip);
		barcodeDetails.setToolTipText(toolTip);

		// Writing icon is locked whenever barcode is ticked, mirroring the rule above.
		writingIconCheckBox.setEnabled(!barcodeActive && editable);
		toolTip = null;
		if (barcodeActive)
		{
			toolTip = "Barcode-Fragen können kein Schreibsymbol enthalten.";
		}
		writingIconCheckBox.setToolTipText(toolTip);
	}

	protected StringBuilder buildBarcodeSummary(FreeTextQuestion q){
		// Same summary as the base free-text editor: superclass info plus appendAnswerInfo.
		StringBuilder b = super.buildInfo(q);
		FreeTextQuestionEditor.appendAnswerInfo(isBarcodeSummaryEnabled(), b, q);
		return b;
	}

	/**
	 * Returns <code>true</code> if the summary text shall contain information about
	 * whether the question is published. Default: Shows information on Unizensus edition
	 * only.
	 *
	 * @return see above
	 */
	protected boolean isBarcodeSummaryEnabled(){
		return Initializer.isUnizensusMode();
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FREETEXT.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FREETEXT.getLabel();
	}

	public FreeTextQuestion createBarcodeQuestion()
	{
		throw new UnsupportedOperationException("Cannot create a free-text question.");
	}


	@Override
	public void resetFields()
	{
		super.resetFields();
		disableChanges();
		enableChanges();
	}


	public void saveBarcodeQuestion(FreeTextQuestion q)
	{
		super.onItemChanged(q);
		q.setAnswerPosition(positionBox.getValue());

		// The spinners hold Double values; width is stored as maxValue and height as minValue, the
		// same mapping used when loading.
		q.setMaxValue(((Double) barcodeSettings.widthSpinner.getSpinner().getValue()).doubleValue());
		q.setMinValue(((Double) barcodeSettings.heightSpinner.getSpinner().getValue()).doubleValue());
		// A null type is what records the barcode option as off.
		q.setBarcodeType(barcodeCheckBox.isSelected() ?
			(BarcodeType) barcodeSettings.typeBox.getSelectedItem() :
			null);
		q.setPrefix(barcodeSettings.barcodeField.getText());
		q.setSuffix(barcodeSettings.frameTextField.getText());
		q.setWritingIcon(writingIconCheckBox.isSelected());
		bindValue(q, q.getCatalog());
	}


	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		positionBox.setEnabled(enabled);
		// Enables each control straight from the flag; the mutual-exclusion rules are reapplied by
		// updateBarcodeState on the next load or click.
		barcodeCheckBox.setEnabled(enabled);
		barcodeDetails.setEnabled(enabled);
		writingIconCheckBox.setEnabled(enabled);
	}


	@Override
	public void refresh()
	{
		super.refresh();
	}


	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		saveBarcodeQuestion((FreeTextQuestion) question);
	}


	@Override
	public void setItem(AbstractQuestion question)
	{
		loadBarcodeQuestion((FreeTextQuestion) question);
	}

	@Override
	protected StringBuilder buildInfo(AbstractQuestion question)
	{
		return buildBarcodeSummary((FreeTextQuestion) question);
	}

	@Override
	public void saveItem(Item element)
	{
		saveBarcodeQuestion((FreeTextQuestion) element);
	}


	@Override
	public void loadItem(Item element)
	{
		loadBarcodeQuestion((FreeTextQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		// Always throws UnsupportedOperationException through createBarcodeQuestion.
		return createBarcodeQuestion();
	}

}

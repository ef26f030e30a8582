/*
 * Settings page for the PDF receipt. createContent builds one checkbox for each receipt option
 * whose feature is allowed, plus a paper-settings picker with an edit button, and passes this page
 * to the checkboxes as their ValueChangeListener. refresh copies the stored values from the
 * application database into the controls, while valueChanged and reload write all of them back
 * through storeSettings. The loading flag blocks those writes while the controls are being filled.
 * refresh uses pdfSelector and refresher without null checks, so createContent must have run
 * first.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PdfReceiptPage extends AbstractView implements ValueChangeListener {	
	// false while the controls are being filled, so that listener callbacks do not store values
	boolean loading = true;
	
	/**
	 * Package-visible because SubmitHandler2 reads and updates it after the paper editor submits.
	 */
	ResultPicker pdfSelector;
	private ListenedCheckBox pdfReceiptBox;
	private ListenedCheckBox detailSummaryBox;
	private ListenedCheckBox sliderBox;
	private ListenedCheckBox sliderAltBox;
	private ListenedCheckBox filterQuestionsBox;
	private ListenedCheckBox pdfReceiptOptionBox;
	/**
	 * Reloads its document list at the end of each refresh.
	 */
	private ReceiptPdfSettings refresher;
	

	/**
	 * Fills the second cell of a split(2) row with a button showing the setting's name and usage
	 * text.
	 */
	private static void addLabelRow(ScrollablePanel content, Setting2 param) {
		content.add(ComponentFactory.createButton(param.getName(), param.getUsageText()));
	}
	
	public static boolean isPdfReceiptAvailable() {
		return Initializer.isFeatureAllowed(Feature.PDF_RECEIPT);
	}
	
	@Override
	public void refresh() {
		// Cleared so that setSelected calls below, which may notify this listener, store nothing;
		// it is set back to true at the end.
		loading = false;
		
		Evaluation settings = Application.getDatabase();
		// Each box is null when its feature was not allowed in createContent, so only existing
		// boxes are filled.
		if (pdfReceiptBox != null)
			pdfReceiptBox.setSelected(PdfReceiptSettings.showReceiptLink.getBoolean(settings));
		if (detailSummaryBox != null)
			detailSummaryBox.setSelected(PdfReceiptSettings.showSummaryReceipt.getBoolean(settings));
		if (sliderBox != null)
			sliderBox.setSelected(PdfReceiptSettings.roundSliderValues.getBoolean(settings));
		if (sliderAltBox != null)
			sliderAltBox.setSelected(PdfReceiptSettings.displaySliderAppendix.getBoolean(settings));
		if (filterQuestionsBox != null)
			filterQuestionsBox.setSelected(PdfReceiptSettings.skipFilteredBlocks.getBoolean(settings));
		if (pdfReceiptOptionBox != null)
			pdfReceiptOptionBox.setSelected(PdfReceiptSettings.skipUnselectedAnswers.getBoolean(settings));
		
		// An id of 0 or less means no paper setting, and the picker then gets null.
		int paperSettingId = PdfReceiptSettings.paperSetting.readIntValue(settings);
		PaperSettings2 paperSetting = null;
		if (paperSettingId > 0) {
			paperSetting = PaperSettings2.findById(paperSettingId);
		}
		pdfSelector.setKind(QuestionnaireKind.NORMAL);
		pdfSelector.setPaperSettings(paperSetting);
		
		refresher.refreshDocuments(null);
		
		loading = true;		
	}
	
	/**
	 * Writes every existing checkbox and the paper selection to the database, and does nothing
	 * while loading is false.
	 */
	private void storeSettings() {
		if (!loading)
			return;
		
		Evaluation settings = Application.getDatabase();
		
		if (pdfReceiptBox != null)
			PdfReceiptSettings.showReceiptLink.setBoolean(settings, pdfReceiptBox.isSelected());
		if (detailSummaryBox != null)
			PdfReceiptSettings.showSummaryReceipt.setBoolean(settings, detailSummaryBox.isSelected());
		if (sliderBox != null)
			PdfReceiptSettings.roundSliderValues.setBoolean(settings, sliderBox.isSelected());
		if (sliderAltBox != null)
			PdfReceiptSettings.displaySliderAppendix.setBoolean(settings, sliderAltBox.isSelected());
		if (filterQuestionsBox != null)
			PdfReceiptSettings.skipFilteredBlocks.setBoolean(settings, filterQuestionsBox.isSelected());
		if (pdfReceiptOptionBox != null)
			PdfReceiptSettings.skipUnselectedAnswers.setBoolean(settings, pdfReceiptOptionBox.isSelected());
		
		PaperSettings2 paperSetting = pdfSelector.getSelected();
		// No selection is stored as 0, which refresh reads back as no paper setting.
		PdfReceiptSettings.paperSetting.setInt(settings, paperSetting == null ? 0 : paperSetting.getSettingId());
	}

	@Override
	public String getFinishError() {
		return "PDF-Quittung";
	}

	@Override
	protected JComponent createContent() {
		// Turned off before the boxes are created with this page as their listener, so building
		// them writes nothing.
		loading = false;

		if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT))
			pdfReceiptBox = ComponentFactory.createOptionBox(PdfReceiptSettings.showReceiptLink.getName(), this);
		
		if (Initializer.isFeatureAllowed(Feature.DETAIL_SUMMARY_IN_PORTAL))
			detailSummaryBox = ComponentFactory.createOptionBox(PdfReceiptSettings.showSummaryReceipt.getName(), this);
		
		if (Initializer.isFeatureAllowed(Feature.SLIDER)) {
			sliderBox = ComponentFactory.createOptionBox(PdfReceiptSettings.roundSliderValues.getName(), this);
			sliderAltBox = ComponentFactory.createOptionBox(PdfReceiptSettings.displaySliderAppendix.getName(), this);
		}
		
		if (Initializer.isFeatureAllowed(Feature.FILTER_QUESTIONS))
			filterQuestionsBox = ComponentFactory.createOptionBox(PdfReceiptSettings.skipFilteredBlocks.getName(), this);
		
		// Gated by the same PDF_RECEIPT feature as pdfReceiptBox, so both boxes are present or
		// both are absent.
		if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT))
			pdfReceiptOptionBox = ComponentFactory.createOptionBox(PdfReceiptSettings.skipUnselectedAnswers.getName(), this);
		
		pdfSelector = new ResultPicker(this);
		pdfSelector.setEmptyMessage(Messages.getString("resultpdfview.empty.pqs", Course.getTermName()));
		
		// One component per row; each checkbox shares its row with its usage button through
		// split(2).
		ScrollablePanel content = new ScrollablePanel(new LC().fillX().wrapAfter(1));
		
		if (pdfReceiptBox != null) {
			content.add(pdfReceiptBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.showReceiptLink);
		}
		
		if (detailSummaryBox != null) {
			content.add(detailSummaryBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.showSummaryReceipt);
		}
		
		if (sliderBox != null) {
			content.add(sliderBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.roundSliderValues);
		}

		if (sliderAltBox != null) {
			content.add(sliderAltBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.displaySliderAppendix);
		}

		if (filterQuestionsBox != null) {
			content.add(filterQuestionsBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.skipFilteredBlocks);
		}

		if (pdfReceiptOptionBox != null) {
			content.add(pdfReceiptOptionBox, new CC().split(2));
			addLabelRow(content, PdfReceiptSettings.skipUnselectedAnswers);
		}

		content.add(ComponentFactory.createLabel3(HtmlTags.wrapBold(PdfReceiptSettings.paperSetting.getName())));
		
		// The handler reapplies the picker's selection when the editor submits.
		SubmitListener3 pdfSubmitHandler = new SubmitHandler2(this);
		
		PaperSettingsEditor paperEditor = ResultEditorFactory.create(QuestionnaireKind.NORMAL, pdfSubmitHandler);
		// split(3) puts the picker, the edit button and the usage button in one row, with the
		// picker taking the spare width.
		content.add(pdfSelector, new CC().growX().split(3));
		content.add(ComponentFactory.createEditButton(paperEditor));
		addLabelRow(content, PdfReceiptSettings.paperSetting);
		
		refresher = new ReceiptPdfSettings();
		refresher.init(content);

		// Storing is switched on only after all controls exist.
		loading = true;
		return content;
	}


	/**
	 * Reloading writes the current control values to the database instead of reading them.
	 */
	@Override
	public void reload() {
		storeSettings();
	}
	
	@Override
	protected String isShowErrorDialog() {
		return "PDF-Quittung";
	}

	@Override
	public String getTitleKey() {
		return "PDF-Quittung";
	}
	
	@Override
	public String getIconName() {
		return "verwalten";
	}
	
	@Override
	public String getAction() {
		return "PDF-Quittung konfigurieren";
	}
	
	/**
	 * Called by the option boxes on each change; every change stores all values, not just the
	 * changed one.
	 */
	@Override
	public void valueChanged() {
		storeSettings();
	}
}

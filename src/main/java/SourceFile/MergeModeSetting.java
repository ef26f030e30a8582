package SourceFile;

import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * Setting for how the exam PDFs are merged, with the {@link DuplexOptionPanel}
 * shown below it.
 */
@SuppressWarnings("serial")
class MergeModeSetting extends Setting {

	AutoSizeComboBox combo;

	private DuplexOptionPanel subSetting;

	public MergeModeSetting()
	{
		// The first mode is pushed to the app settings at once, so they hold a mode before load is
		// called.
		this.combo = new AutoSizeComboBox(getModes());
		this.combo.addActionListener(new MergeModeActionListener(this));
		KlausApplication.setMergeMode((PdfCompositionMode) this.combo.getSelectedItem());
		subSetting = new DuplexOptionPanel();
	}

	/**
	 * @return possible {@link PdfCompositionMode}
	 */
	protected PdfCompositionMode[] getModes() {
		// TWO_MERGED is not offered here; the split panels offer it.
		return new PdfCompositionMode[] { PdfCompositionMode.ONE_MERGED,
				PdfCompositionMode.INDIVIDUAL, PdfCompositionMode.PER_VARIANT };
	}

	protected void onModeChanged(PdfCompositionMode mode) {
		KlausApplication.setMergeMode(mode);
	}

	@Override
	public void addTo(JPanel controlPanel) {
		if (!isHidden()) {
			controlPanel.add(GuiFactory.createLabel2(Messages.getString("printexam.tf.number")));
			controlPanel.add(this.combo);
			subSetting.addTo(controlPanel);
		}
	}

	protected boolean isHidden() {
		return false;
	}

	public void addItemListener(ItemListener itemListener) {
		combo.addItemListener(itemListener);
	}

	public void refreshModes(TextSetting2 filenameSetting) {
		this.combo.clearItems();
		this.combo.setItemArray(getModes());
		// Removing the selected item changes the selection, so the new one is passed on after each
		// removal.
		if (KlausApplication.getExamModel().getVariantCount() == 0) {
			// Without variants there is no per-variant output.
			combo.removeItem(PdfCompositionMode.PER_VARIANT);
			// Pass on the selection after the removal.
			KlausApplication.setMergeMode((PdfCompositionMode) this.combo.getSelectedItem());
		}
		if (KlausApplication.isOnlineMode() && KlausApplication.isTwoSheetPrint()) {
			// No individual PDFs in online two-sheet mode
			combo.removeItem(PdfCompositionMode.INDIVIDUAL);
			// Pass on the selection after the removal.
			KlausApplication.setMergeMode((PdfCompositionMode) this.combo.getSelectedItem());
		}
	}

	@Override
	public void load()
	{
		subSetting.load();
		boolean onePdf = RecoParams.examPrintOnePdf.getBoolean(Application.getDatabase());
		boolean twoPdf = RecoParams.examPrintTwoPdf.getBoolean(Application.getDatabase());
		boolean onePerVariant = RecoParams.examPrintOnePerVariant.getBoolean(Application.getDatabase());

		// The stored flags are checked in order; with none set the mode is INDIVIDUAL.
		PdfCompositionMode mode = PdfCompositionMode.INDIVIDUAL;
		if (onePdf)
		{
			mode = PdfCompositionMode.ONE_MERGED;
		}
		else if (twoPdf)
		{
			mode = PdfCompositionMode.TWO_MERGED;
		}
		else if (onePerVariant)
		{
			mode = PdfCompositionMode.PER_VARIANT;
		}

		this.combo.setSelectedItem(mode);
		// Called directly because setting the selection alone may not fire the listener when the
		// item is unchanged; a mode the combo does not offer leaves its selection, which is passed on.
		this.onModeChanged(getSelectedMode());
	}

	@Override
	public void save()
	{
		PdfCompositionMode modeFromCombo = (PdfCompositionMode) combo.getSelectedItem();
		// A null selection is saved as one merged PDF, so exactly one flag is set at most.
		boolean one = modeFromCombo == null || modeFromCombo.equals(PdfCompositionMode.ONE_MERGED);
		boolean two = modeFromCombo != null && modeFromCombo.equals(PdfCompositionMode.TWO_MERGED);
		boolean oneVariant = modeFromCombo != null && modeFromCombo.equals(PdfCompositionMode.PER_VARIANT);
		RecoParams.examPrintOnePdf.setBoolean(Application.getDatabase(), one);
		RecoParams.examPrintTwoPdf.setBoolean(Application.getDatabase(), two);
		RecoParams.examPrintOnePerVariant.setBoolean(Application.getDatabase(), oneVariant);
		// The duplex sub-setting is saved together with the mode.
		subSetting.save();
	}

	public PdfCompositionMode getSelectedMode() {
		return (PdfCompositionMode) combo.getSelectedItem();
	}

	public DuplexAdjustment getSubSettingValue() {
		return subSetting.getSelectedDuplex();
	}

	@Override
	public void setEnabledState(boolean vb) {
		this.combo.setEnabled(vb);
		this.subSetting.setEnabledState(vb);
	}

	@Override
	public Object getValue()
	{
		return getSelectedMode();
	}
} // End Class MergeModeSetting

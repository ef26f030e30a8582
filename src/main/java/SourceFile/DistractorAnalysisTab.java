/*
 * Builds the distractor analysis view: a simple or stacked histogram choice, a threshold panel,
 * the variant selector's components and a PDF generation button. The threshold panel pairs best,
 * average and weakest percentages with color swatches. The static helpers here are shared with the
 * focus and color listeners, which check thresholds when focus leaves a field and write them and
 * the colors to database-backed settings. The restore step and the focus listeners cap the best
 * and weakest percentages at 100 minus each other, and the read-only average field shows what is
 * left. The threshold panel is disabled when it is built.
 */
package SourceFile;

import com.lowagie.text.pdf.CMYKColor;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class DistractorAnalysisTab extends AbstractView {

	static final Logger logger = Logger.getLogger(DistractorAnalysisTab.class.getName());

	/**
	 * Default swatch colors for best, average and weakest; createContent uses them when the stored
	 * color setting parses to black.
	 */
	public static final Color lightColor = new CMYKColor(35, 11, 0, 7);
	public static final Color mediumColor = new CMYKColor(100, 32, 0, 17);
	public static final Color darkColor = new CMYKColor(100, 44, 0, 51);

	ResultDocumentTask analysisModel;
	private ScrollablePanel mainPanel;
	private ScrollablePanel thresholdPanel;

	ScanInputFileSetting pdfFile = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", SubjectParams.saveDistractorAnalysis, Messages.getString("examdistractors.de.file.name"),
			KlausApplication.getFilePrefixSupplier());

	static final String abortedMessage = Messages.getString("examdistractors.er.aborted");//$NON-NLS-1$ //$NON-NLS-1$
	boolean modified;

	/**
	 * Last accepted text of each threshold field: the focus listeners take a snapshot on focus
	 * gain, and sanitizeThreshold restores it when the field holds non-numeric text.
	 */
	String bestThreshold = "27"; //$NON-NLS-1$
	String weakestThreshold = "27"; //$NON-NLS-1$
	ColorSwatchPanel bestColorChooser;
	ColorSwatchPanel averageColorChooser;
	ColorSwatchPanel weakestColorChooser;

	VariantSelector analysisLoader;

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("klausresult.bt.distractror.analysis");
	}

	@Override
	protected Border createBorder() {
		return null;
	}

	/**
	 * Adding the button to the group keeps only one selected; making it non-opaque lets the panel
	 * background show through.
	 */
	private static JRadioButton createRadioButton(String text, ButtonGroup buttonGroup, boolean selected) {
		JRadioButton button = new JRadioButton(text, selected);
		buttonGroup.add(button);
		button.setOpaque(false);
		return button;
	}

	/**
	 * Blank text counts as acceptable; otherwise the text must parse as an int, so "12" passes
	 * while "1.5" or "abc" fail.
	 */
	private static boolean isNumericOrEmpty(String s) {
		if (Stuff.isBlank(s)) {
			return true;
		}

		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException ignored) {
		}

		return false;
	}

	/**
	 * Accepts only integers from 0 to 100 inclusive. String.valueOf turns null into "null", which
	 * fails to parse and is logged instead of thrown.
	 */
	static boolean isValidPercent(String txt) {
		try {
			int value = Integer.parseInt(String.valueOf(txt));
			if (value < 0 || value > 100) return false;
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE, "while parsing thresholds for stacked bar graph.", e); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Upper bound for the other threshold: 100 minus the given percent, floored at 0. For example,
	 * "30" gives 70, "120" gives 0, and text that cannot be parsed is logged and gives 0.
	 */
	static int complementPercent(String weakText) {
		try {
			return Math.max(100 - Integer.parseInt(String.valueOf(weakText)), 0);
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE, "while parsing thresholds for stacked bar graph.", e); //$NON-NLS-1$
			return 0;
		}
	}

	/**
	 * Blank or zero text (as judged by Stuff.isBlankOrZero) resets to the default 27, and other
	 * non-numeric text reverts to restore. Numeric text passes even when out of range, so callers
	 * check the range afterwards.
	 */
	static void sanitizeThreshold(JTextField field, String restore) {
		if (Stuff.isBlankOrZero(field.getText(), true)) {
			field.setText("27"); //$NON-NLS-1$
		} else if (!isNumericOrEmpty(field.getText())) {
			field.setText(restore);
		}
	}

	/**
	 * Share left for the average group: 100 minus both thresholds, floored at 0. For example, weak
	 * 27 and best 27 give 46, and if either fails to parse the result stays 0.
	 */
	int remainingPercent(String weak, String strong) {
		int remaining = 0;

		try {
			remaining = 100 - (Integer.parseInt(strong) + Integer.parseInt(weak));
		} catch (NumberFormatException ignored) {
		}

		return Math.max(0, remaining);
	}

	@Override
	protected JComponent createContent() {
		// Components are built only on the first call; later calls return the same panel, so
		// listeners and choosers exist once.
		if (mainPanel == null) {
			analysisModel = new ResultDocumentTask();

			// The main panel is one column, and hideMode(3) lets hidden components take no space.
			// Each threshold row fills four cells: two labels, field plus percent label, and
			// swatch plus button.
			mainPanel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(3));
			analysisLoader = new VariantSelector(false);
			thresholdPanel = new ScrollablePanel(new LC().wrapAfter(4));

			JButton buttonPrintParticipants = GuiFactory.createButton2(Messages.getString("examresultannouncment.bt.print"),// $NON-NLS-1$
					ImageLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
			JTextField bestField = GuiFactory.createTextField("27", 5); //$NON-NLS-1$
			JTextField averageField = GuiFactory.createTextField("27", 5); //$NON-NLS-1$
			JTextField weakField = GuiFactory.createTextField("27", 5); //$NON-NLS-1$

			// Both threshold listeners get all three fields, so each can cap its own value against
			// the other and refresh the average field.
			bestField.addFocusListener(new BestThresholdFocusListener(this, bestField, weakField, averageField));

			weakField.addFocusListener(new WeakestThresholdFocusListener(this, weakField, bestField, averageField));

			buttonPrintParticipants.setToolTipText(Messages.getString("examdistractors.tt.bar.graph"));

			bestColorChooser = new ColorSwatchPanel(new BestColorListener(this));
			final JButton setBestColorButton = bestColorChooser.getButton();

			averageColorChooser = new ColorSwatchPanel(new AverageColorListener(this));
			final JButton setAverageColorButton = averageColorChooser.getButton();

			weakestColorChooser = new ColorSwatchPanel(new WeakestColorListener(this));
			final JButton setWeakestColorButton = weakestColorChooser.getButton();

			buttonPrintParticipants.addActionListener(new GenerateDistractorsListener(this, bestField, weakField));

			ButtonGroup gr = new ButtonGroup();
			JRadioButton rbSimpleHistogram = createRadioButton(Messages.getString("examdistractors.rb.simpleHistogram"), gr, true);
			JRadioButton rbStackedHistogram = createRadioButton(Messages.getString("examdistractors.rb.stackedHistogram"), gr, false);

			rbStackedHistogram.addChangeListener(new StackedModeListener(this, gr, rbStackedHistogram, buttonPrintParticipants));

			mainPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.analysis.of.distractors"), SwingHelpers.BOLD_FONT), new CC());

			mainPanel.add(rbSimpleHistogram, new CC());

			mainPanel.add(rbStackedHistogram, new CC());

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.best"), SwingHelpers.BOLD_FONT), new CC().gapBefore("15")); //$NON-NLS-1$

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.upper"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			bestField.setHorizontalAlignment(SwingConstants.RIGHT);
			thresholdPanel.add(bestField, new CC().split(2));
			restoreBestThreshold(bestField);

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.percent.of.points"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			thresholdPanel.add(bestColorChooser, new CC().split(2));

			// A stored color that parses to black is treated as unset and replaced by the default
			// color; the same rule applies to the other two swatches.
			Color bestColor = colorOf(SubjectParams.distractorBestColor);
			bestColorChooser.setColor(bestColor.equals(Color.BLACK) ? lightColor : bestColor);

			thresholdPanel.add(setBestColorButton);

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.middle"), SwingHelpers.BOLD_FONT), new CC().gapBefore("15")); //$NON-NLS-1$

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.average"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			averageField.setHorizontalAlignment(SwingConstants.RIGHT);
			// The average share is derived rather than typed, so the field is read-only and is
			// only set from remainingPercent.
			averageField.setEditable(false);
			thresholdPanel.add(averageField, new CC().split(2));

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.percent.of.points"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			thresholdPanel.add(averageColorChooser, new CC().split(2));

			Color middleColor = colorOf(SubjectParams.distractorMiddleColor);
			averageColorChooser.setColor(middleColor.equals(Color.BLACK) ? mediumColor : middleColor);

			thresholdPanel.add(setAverageColorButton);

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.weakest"), SwingHelpers.BOLD_FONT), new CC().gapBefore("15")); //$NON-NLS-1$

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.participant.lower"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			weakField.setHorizontalAlignment(SwingConstants.RIGHT);
			thresholdPanel.add(weakField, new CC().split(2));

			// This must run after restoreBestThreshold, because the weakest value is capped
			// against the best field's text.
			restoreWeakestThreshold(weakField, bestField);

			thresholdPanel.add(GuiFactory.createLabel(Messages.getString("examdistractors.percent.of.points"), SwingHelpers.BOLD_FONT)); //$NON-NLS-1$

			thresholdPanel.add(weakestColorChooser, new CC().split(2));

			Color weakestColor = colorOf(SubjectParams.distractorWeakestColor);
			weakestColorChooser.setColor(weakestColor.equals(Color.BLACK) ? darkColor : weakestColor);

			thresholdPanel.add(setWeakestColorButton);

			// Initial average after both restores; for example, best 27 and weakest 27 show 46.
			averageField.setText(String.valueOf(remainingPercent(weakField.getText(), bestField.getText())));

			setGroupEnabled(false);

			mainPanel.add(thresholdPanel);

			analysisLoader.addComponents(mainPanel);

			mainPanel.add(buttonPrintParticipants, new CC());
		}
		return mainPanel;
	}

	/**
	 * Reads the setting's text from the database and parses it with Stuff.parseColor, the reverse
	 * of storeColor.
	 */
	private static Color colorOf(TextSetting2 setting) {
		return Stuff.parseColor(setting.readValue(Application.getDatabase()));
	}

	/**
	 * Loads the stored best percent, cleans it against the current snapshot, forces 27 when it is
	 * outside 0..100, and keeps the result as the new snapshot. It is not capped against the
	 * weakest value.
	 */
	private void restoreBestThreshold(JTextField bestField) {
		bestField.setText(SubjectParams.distractorBestPercent.readValue(Application.getDatabase()));
		sanitizeThreshold(bestField, bestThreshold);

		if (!isValidPercent(bestField.getText())) {
			bestField.setText("27"); //$NON-NLS-1$
		}

		bestThreshold = bestField.getText();
	}

	/**
	 * Works like restoreBestThreshold but also caps the value at 100 minus best. For example, a
	 * stored weakest of 90 with best 27 becomes 73, and an out-of-range value such as 150 also
	 * becomes 73, not 27.
	 */
	private void restoreWeakestThreshold(JTextField weakestField, JTextField bestField) {
		weakestField.setText(SubjectParams.distractorWeakestPercent.readValue(Application.getDatabase()));
		sanitizeThreshold(weakestField, weakestThreshold);

		int percent = complementPercent(bestField.getText());

		// Short-circuiting means parseInt only sees text that isValidPercent accepted, so it
		// cannot throw here.
		if (!isValidPercent(weakestField.getText()) || Integer.parseInt(weakestField.getText()) > percent) {
			weakestField.setText(String.valueOf(percent));
		}

		weakestThreshold = weakestField.getText();
	}

	/**
	 * Store a string value into a settings object.
	 */
	static void storeString(TextSetting2 setting, String value) {
		setting.writeValue(Application.getDatabase(), value);
	}

	/**
	 * Colors are stored as hex text from Stuff.toHexString, and colorOf reads them back.
	 */
	static void storeColor(TextSetting2 setting, Color color) {
		final String hex = Stuff.toHexString(color);
		setting.writeValue(Application.getDatabase(), hex);
	}

	/**
	 * Sets the enabled state of each child of the threshold panel and of the panel itself.
	 */
	void setGroupEnabled(boolean enable) {
		for (Component component : thresholdPanel.getComponents()) {
			component.setEnabled(enable);
			thresholdPanel.setEnabled(enable);
		}
	}

	@Override
	public String getFinishError() {
		return Messages.getString("klausresult.bt.distractror.analysis");
	}

	@Override
	public String getTitleKey() {
		return Messages.getString("klausresult.bt.distractror.analysis");
	}

	@Override
	public String getIconName() {
		return "verwalten";
	}

	@Override
	public String getAction() {
		return Messages.getString("klausresult.bt.distractror.analysis");
	}

	@Override
	public void refresh() {
		analysisLoader.refresh();
	}

	@Override
	public void reload() {
	}
}

/*
 * Builds a font and colour page for the online questionnaire: an explanation label, a
 * custom-styles checkbox beside a reset-all button, font panels, and a colour panel of three
 * single colour rows followed by one group per entry of GROUPS. Settings are read from the
 * application's database evaluation and written through the WebStylesQuestor instance. The
 * checkbox drives both the stored defaults and the enabled state of the controls, and a refresher
 * sets both back to match the stored values every time the page loads.
 */
package SourceFile;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Font and colour settings of the open project's online questionnaire: the switch for own fonts
 * and colours, the fonts, the general colours and the colour groups of {@link WebStylesQuestor}.
 * Without the switch the project inherits the styles, and the controls stay disabled.
 */
public class StyleSettingsPanel extends FontColorPage {

	/**
	 * The colour groups in the order of the style settings of {@link WebStylesQuestor}.
	 */
	private static final ColorStyleGroup[] GROUPS = {
			WebStylesQuestor.header, WebStylesQuestor.footer, WebStylesQuestor.clickableDefault,
			WebStylesQuestor.clickableHover, WebStylesQuestor.headings, WebStylesQuestor.questions,
			WebStylesQuestor.mandatoryIcon, WebStylesQuestor.answers, WebStylesQuestor.answersHover,
			WebStylesQuestor.answersSelected, WebStylesQuestor.textInput, WebStylesQuestor.textBlock,
			WebStylesQuestor.popupContent, WebStylesQuestor.popupTitle, WebStylesQuestor.error,
			WebStylesQuestor.progress, WebStylesQuestor.progressDone};

	@Override
	protected JComponent createContent() {
		JPanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		// The explanation is wrapped as HTML so the label can break it across lines inside the
		// growing column.
		panel.add(GuiFactory.createLabel2(HtmlTags.wrapHtml(getExplanation())), new CC().growX());

		JCheckBox customBox = GuiFactory.createCheckBox(WebStylesQuestor.useCustomColors.getName(), false);
		customBox.addActionListener(e -> {
			boolean custom = customBox.isSelected();
			// applyDefaults reports through its boolean whether the previews need redrawing; they
			// are refreshed only then.
			if (applyDefaults(getSettings(), custom)) {
				refreshPreviews();
			}
			// The controls are enabled to match the box first, then onToggle passes the new state
			// on.
			setControlsEnabled(custom);
			onToggle(custom);
		});
		// The switch and the controls follow the stored switch whenever the page loads.
		refreshers.add(() -> {
			boolean custom = hasCustomValues(getSettings());
			customBox.setSelected(custom);
			setControlsEnabled(custom);
		});
		// split(2) puts the checkbox and the reset-all button side by side in one cell of the
		// single-column layout.
		panel.add(customBox, new CC().split(2));
		panel.add(createResetAllButton());

		panel.add(createFontPanel(WebStylesQuestor.fontFamily, WebStylesQuestor.fontFamilyHeadings,
				WebStylesQuestor.fontSize), new CC().growX());
		panel.add(createSingleFontPanel(WebStylesQuestor.borderRadius), new CC().growX());
		panel.add(createSingleFontPanel(WebStylesQuestor.breakpoint), new CC().growX());

		JPanel colorPanel = new ScrollablePanel(new LC());
		addColorRow(WebStylesQuestor.backgroundColor, colorPanel, true, "20");
		addColorRow(WebStylesQuestor.overlayColor, colorPanel, true, "20");
		addColorRow(WebStylesQuestor.focusColor, colorPanel, true, "20");
		// Each group is added in GROUPS order and is given the general font family and font size.
		for (ColorStyleGroup group : GROUPS) {
			addColorGroup(group, WebStylesQuestor.fontFamily, WebStylesQuestor.fontSize, colorPanel);
		}
		panel.add(colorPanel, new CC().growX());
		return panel;
	}

	@Override
	protected Evaluation getSettings() {
		return Application.getDatabase();
	}

	@Override
	protected AbstractTemplateVariables getStore() {
		return WebStylesQuestor.getInstance();
	}
}

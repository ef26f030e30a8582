/*
 * Base for pages that edit portal fonts and colours: subclasses supply the settings object and a
 * store, and the helper methods build Swing rows that read and write through that store. Each row
 * adds a Refreshable to refreshers that rereads its value, and puts its editing components into
 * controls so setControlsEnabled can switch them together. Loading runs through the pre-task,
 * which calls beforeLoad and then every refresher, while refresh() itself does nothing. After a
 * change the page calls refreshPreviews, which queues all refreshers on the Swing event thread so
 * labels, swatches and HTML previews show the stored values.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class FontColorPage extends AbstractView {
	/**
	 * Every value label, colour swatch, combo box and HTML preview built by this class registers
	 * here. FontColorLoadTask and refreshPreviews run the whole list in insertion order.
	 */
	final List<Refreshable> refreshers = new ArrayList<>();
	/**
	 * Buttons and combo boxes that setControlsEnabled switches together; HTML previews and value
	 * labels are not added.
	 */
	private final List<Component> controls = new ArrayList<>();

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onToggle(boolean enabled) {
	}

	protected void addControl(Component component) {
		controls.add(component);
	}

	@NonNls
	protected String getExplanation() {
		// The fixed German text is returned whenever Application.isAvailable() is true; otherwise
		// the text comes from the message bundle.
		if (Application.isAvailable())
			return "Diese Einstellungen gelten für globale Portalseiten sowie als Vorgabe für alle Teilbereiche.";

		return Messages.getString("webstyles.explanation", new Object[0]);
	}

	@NotNull
	protected JButton createResetAllButton() {
		JButton resetAllButton = ComponentFactory.createButton("Alles zurücksetzen", IconLoader.loadIconSized("tb_reset_all", SwingHelpers.TINY_ICON_SIZE), "Stilangaben auf den Standardwert zurücksetzen.");
		// The listener asks for confirmation before anything is reset.
		resetAllButton.addActionListener(actionEvent -> resetAllColors());
		addControl(resetAllButton);
		return resetAllButton;
	}

	/**
	 * Final and empty, so subclasses cannot hook in here; values are reloaded by the pre-task and
	 * by refreshPreviews instead.
	 */
	@Override
	public final void refresh() {
	}

	/**
	 * Called by FontColorLoadTask before the refreshers run, so a subclass can prepare its
	 * settings first.
	 */
	protected void beforeLoad() {
		
	}
	
	@Override
	public ActionTask getPreTask() {
		return new FontColorLoadTask(this);
	}

	/**
	 * Adds one four-cell row to a panel laid out with wrapAfter(4): label, current value, the
	 * change and add buttons sharing one cell through split(2), and the reset button.
	 */
	private void addFontRow(JPanel panel, String label, AbstractSetting setting) {
		JLabel fontName = ComponentFactory.createLabel2(label);
		panel.add(fontName, new CC().gapBefore("20"));

		JLabel value = ComponentFactory.createLabel2("");
		panel.add(value);
		// The label starts empty and is filled only when the refreshers run.
		refreshers.add(() -> value.setText(formatValue(setting, getSettings())));

		JButton changeFont = ComponentFactory.createButton("Ändern", (ImageIcon) null, "Im Portal benutzte Schriftart ändern");
		changeFont.addActionListener(actionEvent -> editFontName(value, setting));
		controls.add(changeFont);
		panel.add(changeFont, new CC().split(2));

		JButton addFont = ComponentFactory.createButton("Hinzufügen", (ImageIcon) null, "Im Portal benutzte Schriftart hinzufügen");
		addFont.addActionListener(actionEvent -> addFontFamily(value, setting));
		controls.add(addFont);
		panel.add(addFont);

		JButton resetFont = ComponentFactory.createButton("Zurücksetzen", (ImageIcon) null, "Im Portal benutzte Schriftart auf den Standardwert zurücksetzen.");
		resetFont.addActionListener(actionEvent -> resetValues(List.of(setting)));
		controls.add(resetFont);
		panel.add(resetFont);
	}

	protected JPanel createFontPanel(AbstractSetting fontName, AbstractSetting sectionFontName, AbstractSetting fontSize) {
		// Grid with four columns per row; the first column gap is "unrel" and the next two are
		// "rel".
		JPanel panel = new ScrollablePanel(new LC().wrapAfter(4), new AC().gap("unrel").gap("rel").gap("rel"));

		JLabel fontLabel = ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH1("Schrift")));
		panel.add(fontLabel, new CC().spanX());

		addFontRow(panel, "Schriftart für Überschriften", sectionFontName);
		addFontRow(panel, "Schriftart", fontName);

		// The scale row uses the same four cells as a font row, but its last cell holds the reset
		// button and the usage button through split(2).
		JLabel scaleLabel = ComponentFactory.createLabel2("Größenfaktor");
		panel.add(scaleLabel, new CC().gapBefore("20"));

		JLabel scaleValue = ComponentFactory.createLabel2("");
		panel.add(scaleValue);
		refreshers.add(() -> scaleValue.setText(formatValue(fontSize, getSettings())));

		JButton changeScale = ComponentFactory.createButton("Ändern", (ImageIcon) null, "Im Portal benutzte Schriftgröße ändern");
		// The dialog starts with the label's current text, so an unloaded page offers an empty
		// string.
		changeScale.addActionListener(actionEvent -> editFontScale(fontSize, scaleValue.getText()));
		controls.add(changeScale);
		panel.add(changeScale);

		JButton resetScale = ComponentFactory.createButton("Zurücksetzen", (ImageIcon) null, "Im Portal benutzte Schriftgröße auf den Standardwert zurücksetzen.");
		resetScale.addActionListener(actionEvent ->  resetValues(List.of(fontSize)));
		controls.add(resetScale);
		panel.add(resetScale, new CC().split(2));
		panel.add(ComponentFactory.createButton("Schriftgröße", fontSize.getUsageText()));

		return panel;
	}

	/**
	 * Every value shown or parsed on this page is formatted by the store, so labels, previews and
	 * edit dialogs show the same text.
	 */
	private String formatValue(Setting2 sectionFontName, Evaluation settings) {
		return getStore().formatValue(sectionFontName, settings);
	}

	protected JPanel createSingleFontPanel(AbstractSetting setting) {
		// Three cells per row: value, change button, and reset button with an optional action
		// button beside it.
		JPanel panel = new ScrollablePanel(new LC().wrapAfter(3), new AC().gap("unrel").gap("rel").gap("rel"));

		JLabel label = ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH1(setting.getName())));
		panel.add(label, new CC().spanX());

		JLabel value = ComponentFactory.createLabel2("");
		panel.add(value, new CC().gapBefore("20").width("50"));
		refreshers.add(() -> value.setText(formatValue(setting, getSettings())));

		JButton change = ComponentFactory.createButton("Ändern", (ImageIcon) null, "%s ändern".formatted(setting.getName()));
		change.addActionListener(actionEvent -> editFontValue(setting, value.getText()));
		controls.add(change);
		panel.add(change);

		JButton reset = ComponentFactory.createButton("Zurücksetzen", (ImageIcon) null, "%s auf den Standardwert zurücksetzen.".formatted(setting.getName()));
		controls.add(reset);
		reset.addActionListener(actionEvent -> resetValues(List.of(setting)));

		// The action button is added only when the setting has non-empty usage text; otherwise the
		// reset button fills the cell alone.
		if (Stuff.isEmpty(setting.getUsageText(), true))
			panel.add(reset);
		else {
			panel.add(reset, new CC().split(2));
			panel.add(ComponentFactory.createActionButton(setting));
		}

		return panel;
	}

	/**
	 * Stores the entered text without checking it; only setFontValue decides whether anything
	 * changed.
	 */
	private void editFontValue(AbstractSetting setting, String currentFontAndSize) {
		String sizeText = JOptionPane.showInputDialog(Application.getMainFrame(), setting.getName(), currentFontAndSize);

		// Null means the dialog was cancelled, so nothing is written.
		if (sizeText == null)
			return;

		// The info message and the refresh happen only when the store reports a change.
		if (setFontValue(setting, getSettings(), sizeText)) {
			MessageBus.info("Neuer Wert für " + setting.getName() + " im Portal: " + sizeText);
			refreshPreviews();
		}
	}

	protected void setControlsEnabled(boolean enabled) {
		StreamEx.of(controls).forEach(c -> c.setEnabled(enabled));
	}
	
	/**
	 * Builds a heading, the text colour row with an HTML preview spanning three rows beside it,
	 * the background row, an optional border row, the nested link-style rows and a group reset
	 * button.
	 */
	protected void addColorGroup(ColorStyleGroup group, AbstractSetting fontSetting, AbstractSetting fontSize, JPanel panel) {		
		// With an optional key the heading shares its row with a usage button through split(2);
		// without one it fills the row alone.
		if (group.getOptionalKey() == null)
			panel.add(ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH2(group.getLabel()))), new CC().gapBefore("20").spanX());
		else {
			panel.add(ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH2(group.getLabel()))), new CC().gapBefore("20").spanX().split(2));
			panel.add(ComponentFactory.createUsageButton(group.getLabel(), evaluation -> group.getOptionalKey()));
		}

		// wrap is false so the preview added next lands in the same row.
		addColorRow(group.getTextColor(), panel, false, "20");

		HtmlPane2 preview = new HtmlPane2(() -> buildGroupPreviewHtml(group, fontSetting, fontSize));
		refreshers.add(preview);
		// spanY(3) lets the preview sit beside the text, background and following row.
		panel.add(preview, new CC().spanY(3).wrap());

		// The background row gets a Transparent button only when the group has a background.
		addColorPicker(group.getBackgroundColor(), panel, true, "20", group.hasBackground());

		if (group.hasBorder())
			addColorRow(group.getBorderColor(), panel, true, "20");

		addTextStyleRows(group.getChildren(), fontSetting, fontSize, panel);
		
		JButton resetGroup = ComponentFactory.createButton("Gruppe zurücksetzen", (ImageIcon) null, "Diese Farben dieser Gruppe auf den Standardwert zurücksetzen.");
		resetGroup.addActionListener(actionEvent ->  resetValues(group.getAllItems()));
		controls.add(resetGroup);
		// skip(2).span(2) moves the reset button two cells right and gives it two cells before the
		// row wraps.
		panel.add(resetGroup, new CC().skip(2).span(2).wrap());
	}

	protected void addColorRow(ColorSetting setting, JPanel panel, boolean wrap, String gapBefore) {
		addColorPicker(setting, panel, wrap, gapBefore, true);
	}

	/**
	 * Adds label, swatch, change button, Transparent button or an empty placeholder, and reset
	 * button, so each colour row takes five cells plus an optional action button.
	 */
	private void addColorPicker(ColorSetting setting, JPanel panel, boolean wrap, String gapBefore, boolean transparent) {
		// The swatch reads through suppliers, so each updateColor call fetches the stored colour
		// and default state anew.
		ColorSwatch picker = new ColorSwatch(() -> isColorDefault(setting, getSettings()), () -> toColor(setting, getSettings()));
		// Called once here so the swatch shows a colour before the first refresh.
		picker.updateColor();
		refreshers.add(() -> {
			picker.updateColor();
			picker.repaint();
		});

		JButton change = ComponentFactory.createButton("Ändern");
		change.addActionListener(actionEvent -> {
			Color color = pickColor(setting);
			// A null colour means the chooser was cancelled.
			if (color == null) return;

			// Previews are refreshed only when the store reports the colour as changed.
			if (setColorValue(setting, getSettings(), color))
				refreshPreviews();
		});
		controls.add(change);

		panel.add(ComponentFactory.createLabel2(setting.getName()), new CC().gapBefore(gapBefore));
		panel.add(picker);
		panel.add(change);

		// The empty label in the else branch keeps the reset button in the same column as in rows
		// that have a Transparent button.
		if (transparent) {
			JButton transparent2 = ComponentFactory.createButton("Transparent");
			transparent2.addActionListener(actionEvent -> {
				if (setTransparent(setting, getSettings()))
					refreshPreviews();
			});
			controls.add(transparent2);
			panel.add(transparent2);
		} else
			panel.add(new JLabel(""));

		JButton reset = ComponentFactory.createButton("Zurücksetzen", (ImageIcon) null, "Diese Farbe auf den Standardwert zurücksetzen.");
		controls.add(reset);
		reset.addActionListener(actionEvent -> resetValues(List.of(setting)));

		// The action button appears only with non-empty usage text, and wrap goes to whichever
		// component ends the row.
		if (Stuff.isEmpty(setting.getUsageText(), true))
			panel.add(reset, wrap ? new CC().wrap() : new CC());
		else {
			panel.add(reset, new CC().split(2));
			panel.add(ComponentFactory.createActionButton(setting), wrap ? new CC().wrap() : new CC());
		}
	}
	
	/**
	 * For each link style adds a title, a text colour row whose preview spans two rows, a
	 * background row and a text decoration row, all indented by 50.
	 */
	private void addTextStyleRows(List<LinkStyleSet> styles, AbstractSetting fontSetting, AbstractSetting fontSize, JPanel panel) {		
		for (LinkStyleSet linkStyle : styles) {
			panel.add(ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapH3(linkStyle.getTitle()))), new CC().gapBefore("50").spanX());
	
			addColorRow(linkStyle.getLinkTextColor(), panel, false, "50");
			
			HtmlPane2 preview = new HtmlPane2(() -> buildLinkPreviewHtml(linkStyle, fontSetting, fontSize));
			
			refreshers.add(preview);
			panel.add(preview, new CC().spanY(2));
			
			addColorRow(linkStyle.getLinkBackgroundColor(), panel, true, "50");
			addTextDecorationRow(linkStyle, panel);
		}
	}
	
	private void addTextDecorationRow(LinkStyleSet linkStyle, JPanel panel) {
		panel.add(ComponentFactory.createLabel2("Textdekoration"), new CC().gapBefore("50"));
		
		TextSetting2 decoration = linkStyle.getDecoration();

		// Turns the stored CSS text back into an enum value, so the combo box shows what the store
		// holds.
		Supplier<TextDecoration> refresher = () -> TextDecoration.fromCssValue(formatValue(decoration, getSettings()));
		
		EmptyAwareComboBox<TextDecoration> selectTextDecoration = new EmptyAwareComboBox<>(null, null, null);
		selectTextDecoration.setItemArray(TextDecoration.values(), false);
		// The selection is set before the listener is attached, so this first selection writes
		// nothing.
		selectTextDecoration.setSelectedItem(refresher.get());
		controls.add(selectTextDecoration);
		refreshers.add(() -> selectTextDecoration.setSelectedItem(refresher.get()));
		
		// Each selection change writes the chosen value's CSS text straight to the store and
		// queues a refresh, with no change check.
		selectTextDecoration.addItemListener(itemEvent -> {
			String value = selectTextDecoration.getSelectedValue().getCssValue();
			setFontValue(decoration, getSettings(), value);
			refreshPreviews();
		});
		// skip(1) leaves the swatch column empty so the combo box lines up under the change
		// buttons.
		panel.add(selectTextDecoration, new CC().skip(1).spanX(3).wrap());
	}

	/**
	 * Builds an HTML snippet of a styled box with the group's text, border and background colours
	 * and the page font.
	 */
	private String buildGroupPreviewHtml(ColorStyleGroup group, AbstractSetting fontSetting, AbstractSetting fontSize) {
		Evaluation settings = getSettings();

		String color = colorToCss(group.getTextColor(), settings);
		// Without a border the border colour is "transparent", so the box keeps the same size.
		String border = group.hasBorder() ? colorToCss(group.getBorderColor(), settings) : "transparent";
		String background = colorToCss(group.getBackgroundColor(), settings);

		ColorSetting alt = group.getOptionalColor();
		// An optional colour becomes padding and a background on the body, drawing a frame around
		// the inner box.
		String cssAlt = alt != null ? MessageFormat.format("padding:8px;background-color:{0};", colorToCss(alt, settings)) : "";

		String padding = "padding:8px;";
		float fontFactor = 1;

		// The group key picks the style: keys containing HEADER get 1.5 times the font size, 16px
		// padding and bold text; CLICKABLE keys get smaller padding and a margin; all others keep
		// 8px padding and factor 1.
		if (group.getKey().contains("HEADER")) {
			fontFactor = 1.5F;
			padding = "padding:16px;font-weight: bold;";
		} else if (group.getKey().contains("CLICKABLE"))
			padding = "padding:4px;margin:4px;";

		// Font names are passed through sanitizeFontList before going into the style attribute.
		String fontname = sanitizeFontList(formatValue(fontSetting, settings));
		// For example, a stored factor "1" with a base size of 12 gives "12.0px", and a header
		// gives "18.0px".
		String size = computeFontSize(fontSize, fontFactor);
		String t1 = "color:{0};border:{1} solid thin;background-color:{2};font-family:{3};font-size:{4};";

		String style = MessageFormat.format(t1, color, border, background, fontname, size) + padding;
		String t2 = "<body style=\"{0}\"><div style=\"{1}\"><span>{2}</span></div></body>";
		// Groups whose key contains PROGRESS show a sample "50%"; all others show sample text.
		String preview = MessageFormat.format(t2, cssAlt, style, group.getKey().contains("PROGRESS") ? "&nbsp;&nbsp;&nbsp;&nbsp;<b>50%</b>&nbsp;&nbsp;&nbsp;&nbsp;" : "&nbsp;Beispieltext&nbsp;");
		return HtmlTags.wrapHtml(preview);
	}

	/**
	 * Builds an HTML snippet of a sample link on the style's background, using the page font at
	 * factor 1.
	 */
	private String buildLinkPreviewHtml(LinkStyleSet linkStyle, AbstractSetting fontSetting, AbstractSetting sectionFontSize) {
		Evaluation settings = getSettings();

		String linkColor = colorToCss(linkStyle.getLinkTextColor(), settings);
		String linkBackground = colorToCss(linkStyle.getLinkBackgroundColor(), settings);
		// The decoration value becomes a border style: "underline dotted" becomes "dotted", while
		// a plain "underline" stays unchanged because it has no trailing space.
		String textDeco = formatValue(linkStyle.getDecoration(), settings).replace("underline ", "");

		String outerStyle = MessageFormat.format("background-color:{0};", colorToCss(linkStyle.getBackgroundColor(), settings));
		// The decoration is drawn as a thin bottom border in the link colour.
		String linkStyle2 = MessageFormat.format("margin:8px;background-color:{0};border-bottom-color:{1};border-bottom-style:{2};border-bottom-width:thin;", linkBackground, linkColor, textDeco);

		String fontname = sanitizeFontList(formatValue(fontSetting, settings));
		String fontStyle = MessageFormat.format("color:{0};font-family:{1};font-size:{2};", linkColor, fontname, computeFontSize(sectionFontSize, 1));


		String preview = MessageFormat.format("<body style=\"{0}\"><div style=\"{1}\"><span style=\"{2}\">Link</span></div></body>", outerStyle, linkStyle2, fontStyle);
		return HtmlTags.wrapHtml(preview);
	}

	/**
	 * Opens the colour chooser and returns null if it is cancelled.
	 */
	private Color pickColor(ColorSetting setting) {
		Evaluation settings = getSettings();
		Color initial = null;

		// A colour the store reports as transparent is not passed in, so the chooser starts with
		// no initial colour.
		if (!isColorDefault(setting, settings))
			initial = toColor(setting, settings);

		return JColorChooser.showDialog(Application.getMainFrame(), "Neue Farbe wählen", initial);
	}

	private Color toColor(ColorSetting setting, Evaluation settings) {
		return Stuff.parseColor(colorToCss(setting, settings));
	}

	/**
	 * Normalizes the entered font list before storing it. For example, " Open Sans, arial;" is
	 * stored as "'Open Sans', arial;".
	 */
	private void editFontName(JLabel fontName, AbstractSetting sectionFontName) {
		String currentFont = fontName.getText();		
		String input = JOptionPane.showInputDialog(Application.getMainFrame(), "Schriftart im Portal", currentFont);

		if (input == null)
			return;

		// Input made only of spaces is rejected with an error dialog, and nothing is stored.
		if (input.trim().length() == 0) {
			ComponentFactory.showErrorDialog("Geben Sie bitte eine Schriftart für das Portal ein.");
			return;
		}

		// Trailing semicolons are removed here because one semicolon is appended at the end.
		String trimmed = StringUtils.stripEnd(input.trim(), ";").trim();
		StringBuilder sb = new StringBuilder();

		StringTokenizer tok = new StringTokenizer(trimmed, ",");

		while (tok.hasMoreTokens()) {
			// Quotes and spaces around each entry are stripped, so names that are already quoted
			// are not quoted twice.
			String token = StringUtils.strip(tok.nextToken(), "' ");

			if (sb.length() > 0)
				sb.append(", ");

			// Only names that contain a space are put in single quotes.
			if (token.contains(" "))
				sb.append('\'').append(token).append('\'');
			else
				sb.append(token);
		}
		
		String fontFamilies = sanitizeFontList(sb.toString()) + ";";

		if (setFontValue(sectionFontName, getSettings(), fontFamilies)) {
			MessageBus.info("Neue Schriftart im Portal: " + fontFamilies);
			refreshPreviews();
		}
	}

	/**
	 * Removes every character except ASCII letters, digits, hyphen, underscore, space, apostrophe,
	 * semicolon and comma. For example, "Arial<b>" becomes "Arialb", and umlauts are dropped.
	 */
	private String sanitizeFontList(String fontFamilies) {
		return fontFamilies.replaceAll("[^-_a-zA-Z0-9 ';,]", "");
	}

	/**
	 * Lets the user pick one font from FontFaceBuilder's list and puts it in front of the current
	 * list.
	 */
	private void addFontFamily(JLabel fontFamilies, AbstractSetting sectionFontName) {		
		List<String> fonts = FontFaceBuilder.listFontFamilies();
		
		JPanel picker = new JPanel(new BorderLayout());
		picker.add(new JLabel("Schriftart hinzufügen"), BorderLayout.NORTH);
		
		AutoSizeComboBox fontSelector = ComponentFactory.createActionBox((ValueChangeListener) null);
		fontSelector.setItemArray(fonts.toArray());
		picker.add(fontSelector, BorderLayout.CENTER);
		
		if (JOptionPane.showConfirmDialog(Application.getMainFrame(), picker, UIManager.getString("OptionPane.inputDialogTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.OK_OPTION) {
			String selectedFont = (String) fontSelector.getSelectedItem();
			
			String currentFonts = fontFamilies.getText();
			
			// Only the quoted form is checked, so a font already listed as 'Name' is not added
			// again.
			if (!currentFonts.contains("'" + selectedFont + "'")) {
				if (setFontValue(sectionFontName, getSettings(), "'" + selectedFont + "', " + currentFonts)) {				
					MessageBus.info("Schriftart hinzugefügt: " + selectedFont);
					refreshPreviews();
				}
			}
		}
	}

	/**
	 * Multiplies the stored factor by the size of UiConstants.PLAIN_FONT_12 and by factor2, then
	 * appends "px". A stored value that is not a number makes parseFloat throw
	 * NumberFormatException.
	 */
	private String computeFontSize(AbstractSetting fontSize, float factor2) {
		return Float.parseFloat(formatValue(fontSize, getSettings())) * UiConstants.PLAIN_FONT_12.getSize() * factor2 + "px";
	}

	/**
	 * Accepts factors from 0.5 to 3 inclusive, so "0.4" and "3.5" are rejected with an error.
	 */
	private void editFontScale(AbstractSetting fontScale, String currentFactor) {
		String input = JOptionPane.showInputDialog(Application.getMainFrame(), "Faktor der Schriftgröße im Portal", currentFactor);

		if (input == null)
			return;

		try {
			double factor = Float.parseFloat(input);
			
			if (factor < 0.5| factor > 3) {
				ComponentFactory.showErrorDialog("Geben Sie bitte einen Faktor zwischen 0.5 und 3 ein.");
				return;
			}

			String s = Stuff.formatDecimal(factor);
			if (setFontValue(fontScale, getSettings(), s)) {
				MessageBus.info("Neue Schriftgröße im Portal: " + s);
				refreshPreviews();
			}
		} catch (NumberFormatException e) {
			ComponentFactory.showErrorDialog("Geben Sie bitte einen Faktor zwischen 0.5 und 3 ein.");
			return;
		}
	}

	protected abstract Evaluation getSettings();

	/**
	 * Queued with invokeLater, so it can be called from any thread, and the refreshers run on the
	 * event thread after the current event finishes.
	 */
	protected void refreshPreviews() {
		SwingUtilities.invokeLater(() -> refreshers.forEach(Refreshable::refresh));
	}

	/**
	 * The store writes its values for exactly these settings, and then every view is refreshed,
	 * not only the affected ones.
	 */
	private void resetValues(List<Setting2> items) {
		getStore().applyValues(getSettings(), items);
		refreshPreviews();
	}

	/**
	 * Does nothing unless the user confirms; then the store's applyAll runs for the whole settings
	 * object.
	 */
	private void resetAllColors() {
		if (!ComponentFactory.confirm("Alle Farben zurücksetzen", "Wirklich alle Farben auf den Standardwert zurücksetzen?"))
			return;

		getStore().applyAll(getSettings());
		refreshPreviews();
	}

	/**
	 * Returns the same text as getAction.
	 */
	@Override
	protected String isShowErrorDialog() {
		return getAction();
	}

	@Override
	public String getFinishError() {
		return "Schrift und Farben";
	}

	@Override
	public String getTitleKey() {
		return "Schrift und Farben";
	}
	
	@Override
	public String getAction() {
		return "Schrift und Farben der Weboberfläche anpassen";
	}

	@Override
	public void reload() {
		
	}
	
	protected abstract AbstractTemplateVariables getStore();

	/**
	 * These wrappers route each read and write through getStore() with the given Evaluation. The
	 * boolean results tell callers whether to log a message and refresh.
	 */
	protected boolean setFontValue(AbstractSetting setting, Evaluation settings, String value) {
		return getStore().setTextIfChanged(setting, settings, value);
	}

	protected boolean setColorValue(ColorSetting setting, Evaluation settings, Color color) {
		return getStore().setColorIfChanged(setting, settings, color);
	}

	protected boolean setTransparent(ColorSetting setting, Evaluation settings) {
		return getStore().setTransparent(setting, settings);
	}

	protected String colorToCss(ColorSetting setting, Evaluation settings) {
		return getStore().getColor(setting, settings);
	}

	protected boolean hasCustomValues(Evaluation settings) {
		return getStore().isEnabled(settings);
	}

	protected boolean applyDefaults(Evaluation settings, boolean state) {
		return getStore().setEnabled(settings, state);
	}

	/**
	 * A colour counts as default when the store reports it as transparent, which also decides the
	 * chooser's starting colour and the swatch state.
	 */
	protected boolean isColorDefault(ColorSetting setting, Evaluation settings) {
		return getStore().isTransparent(setting, settings);
	}
	
	@Override
	public String getIconName() {
		return "fonts_and_colors";
	}
}

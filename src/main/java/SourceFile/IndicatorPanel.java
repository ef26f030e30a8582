/*
 * Swing editor form for one indicator. createFields builds the widgets and wires their listeners,
 * and must run before addFields lays them out in a MigLayout panel. loadFrom or resetFields fill
 * the widgets, and saveTo or createIndicator read them back into a Context2. Reference value and
 * deviation are edited in a displayed scale set by updateReferenceRange and converted to and from
 * the stored form with the Indicator helpers. The legend is either a heading/question/footer
 * pattern or a fixed text, chosen by two radio options. The group key follows the sanitized name
 * until the user edits it, tracked by nameAutoSync and nameEdited, which this panel shares with
 * NameSyncListener and NameFocusListener.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class IndicatorPanel extends AbstractBlockEditor {

	private static final Logger logger = Logger.getLogger(IndicatorPanel.class.getName());

	/**
	 * Variables allowed in the legend heading and footer; getFormatHint checks both texts against
	 * this list, and their help buttons list it through SettingSupport.buildHtml.
	 */
	private static final List<String> headerVariables = Arrays.asList("indicatorname", "questioncount");
	/**
	 * Variables allowed in the per-question legend pattern, checked and listed in the same way.
	 */
	private static final List<String> questionVariables = Arrays.asList("questiontext", "answers_one_line", "answers_multi_line");

	/**
	 * Package-private because NameSyncListener and NameFocusListener read it.
	 */
	GenericTextField nameField;
	private GenericTextField headingField;
	private GenericTextField footerField;
	private TextArea questionPatternArea;

	private TextArea fixedTextArea;

	/**
	 * Package-private so the two name listeners can rewrite its text and switch its font and
	 * colour.
	 */
	GenericTextField groupKeyField;
	/**
	 * Holds the reference value in the displayed scale between scaleMin and scaleMax, not the
	 * stored converted value.
	 */
	NumberField referenceField;
	private JLabel referenceHintLabel;
	/**
	 * Holds the deviation as a length in the displayed scale; createIndicator and saveTo scale it
	 * down before storing.
	 */
	NumberField deviationField;
	private JLabel deviationHintLabel;
	private RadioOption patternRadio;
	private RadioOption fixedRadio;

	private AutoSizeComboBox typeCombo;
	/**
	 * One check box per available report level; the LinkedHashMap keeps the order from
	 * ReportType2.getAvailable for the layout and for selectedLevels.
	 */
	private LinkedHashMap<ReportType2, ListenedCheckBox> levelMap;
	private JLabel typeLabel;
	private JLabel headingLabel;
	private JButton headingButton;
	private JLabel questionsLabel;
	private JButton questionsButton;
	private JLabel footerLabel;
	private JButton footerButton;
	private JScrollPane questionPatternScroll;
	private JScrollPane fixedTextScroll;
	private TextButton selectAllButton;
	private TextButton deselectAllButton;

	/**
	 * Every widget field stays null until createFields runs, and the other methods use them
	 * without null checks.
	 */
	public IndicatorPanel(boolean isEditor, boolean inline, boolean requestFocus) {
		super(isEditor, inline, false, requestFocus);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, "Name");
		panel.add(nameField);

		GuiFactory.addRow(panel, "Gruppierungsschlüssel");
		// split(2) puts the key field and its help button in one cell; the rows below use split(3)
		// to add a hint label as well.
		panel.add(groupKeyField, new CC().growX().split(2));
		panel.add(GuiFactory.createButton("Gruppierungsschlüssel", "<html>Der " +
		    "Gruppierungsschlüssel dient dazu, Indikatoren aus verschiedenen " +
		    "Fragenkatalogen in Auswertungen zusammenzufassen."));

		GuiFactory.addRow(panel, "Referenzwert");
		panel.add(referenceField, new CC().growX().split(3));
		panel.add(referenceHintLabel);
		panel.add(GuiFactory.createButton("Referenzwert", referenceHintText()));

		GuiFactory.addRow(panel, "Abweichung für Maximalausschlag");
		panel.add(deviationField, new CC().growX().split(3));
		panel.add(deviationHintLabel);
		panel.add(GuiFactory.createButton("Abweichung für Maximalausschlag",
		    """
		    <html>Dieser Wert steuert, ab welcher Abweichung vom Referenzwert \
		    Pfeil bzw. Farbfeld die beste/schlechteste Position bzw. Farbe \
		    annehmen.<p>Es dürfen Nachkommastellen angegeben werden.<p><b>Be\
		    ispiel:</b><br>Schlechtestmöglicher Wert: 1<br>Bestmö\
		    glicher Wert eines Indikators: 10<br>Referenzwert: 5,5<br>Abweichung \
		    für Maximalausschlag: 3,5<p>Wenn eine Veranstaltung für diesen Indikator einen \
		    Wert &le; 2 hat, werden das Farbfeld rot sowie der Pfeil vertikal nach unten zeigen.<br>Wenn \
		    eine Veranstaltung für diesen Indikator einen Wert &ge; 9 hat, werden \
		    das Farbfeld grün sowie der Pfeil vertikal nach oben zeigen.<br><br>Für die Ampel wird 1/3 der \
		    Abweichung vom Referenzwert subtrahiert bzw. zum Referenzwert addiert, um die Positionen berechnen, \
		    an denen die Ampel von rot nach gelb bzw. von gelb nach grün wechselt.<br>Für das obige Beispiel \
		    passiert das bei den Indikatorwerten (5,5-3,5/3)=4,33 bzw. (5,5+3,5/3)=6,67.<br>Wenn Sie die aktuelle Version der \
		    Farbfeld- und Pfeilpositionsberechnung verwenden, schaltet auch die Ampel erst bei Erreichen des Maximalausschlags \
		    auf rot bzw. grün um."""));

		panel.add(preview, new CC().alignX("left").spanX().growX());
		// The reference values dialog and, further down, the legend editor are only offered when
		// an existing indicator is edited.
		if (!creating) {
			ReferenceValuesDialog dialog = new ReferenceValuesDialog(this);
			TextButton button = GuiFactory.createButton("Besten/schlechtesten " +
			    "Wert ändern");
			button.addActionListener(e -> ActionRunner.execute(dialog));
			panel.add(button, new CC().spanX().alignX("right").split(2));
			panel.add(GuiFactory.createButton("Besten/schlechtesten Wert wählen", """
			    <html>Wählen Sie, welche Zahlen in der obigen Voransicht als Grundlage\
			     für die Darstellung positiver bzw. negativer Abweichung\s
			     verwendet werden. Lesen Sie dazu auch den Leitfaden "Indikatoren anlegen"."""));
		}

		GuiFactory.addRow(panel, "Typ");
		// typeCombo exists only when more than one IndicatorType is available; otherwise a label
		// shows the single type.
		if (typeCombo != null)
			panel.add(typeCombo, new CC().growX().pushX().split(2));
		else
			panel.add(typeLabel, new CC().growX().split(2));
		// The help lists each type that has a non-empty description as its bold code followed by
		// the description; types without a description are left out.
		StringBuilder htmlBuilder = new StringBuilder("<html>");
		for (IndicatorType type : IndicatorType.getAll()) {
			String description = type.getDescription();
			if (Stuff.isEmpty(description))
				continue;
			htmlBuilder.append(HtmlTags.wrapBold(type.getCode())).append("<br/>").append(description)
			    .append("<br/>");
		}
		htmlBuilder.append("</html>");
		panel.add(GuiFactory.createButton("Typ", htmlBuilder.toString()), new CC().alignX("right"));

		// Without levels enabled no level row is shown, but the check boxes still exist and still
		// feed selectedLevels and getFormatHint.
		if (Initializer.isLevelsEnabled()) {
			GuiFactory.addRow(panel, "Ebenen");
			panel.add(selectAllButton, new CC().split(2));
			panel.add(deselectAllButton);
			// skip() leaves one empty cell before each box.
			for (ListenedCheckBox box : levelMap.values())
				panel.add(box, new CC().growX().skip());
		}

		if (!creating) {
			GuiFactory.addRow(panel, "Legende", "<html>Dieser Text kann bei " +
			    "Indikatorprofilen eingeblendet werden, um darzustellen, welche Fragen der " +
			    "Indikator enthält.<br>Für die Angabe des Textes haben Sie zwei Möglic" +
			    "hkeiten:<br><b>Mustertext</b><br>Wenn Sie diese Option wählen, " +
			    "dann können Sie ein Muster vorgeben, das eine Überschrift, ein M" +
			    "uster für die einzelnen Fragen und einen Schlusstext hat. Die L" +
			    "egende wird dann so generiert, dass in der ersten Zeile die Übe" +
			    "rschrift steht, dann für jede Frage das Fragemuster wiederholt wird und am Schluss der Schlusstext eingefügt wird.<br><br>" +
			    "<b>Fester Text</b><br>Mit dieser Option können Sie einen eigenen" +
			    " Text verfassen. Dies ist z.B. dann sinnvoll einsetzbar, wenn e" +
			    "in Indikator alle Fragen eines bestimmten Frageblocks enthält, " +
			    "so dass Sie schreiben können \"Der Indikator NAME enthält alle " +
			    "Fragen des Frageblocks FRAGEBLOCK\". Im festen Text werden keine Variablen ersetzt.<br><br>" +
			    "Beim Umschalten von \"Mustertext\" auf \"Fester Text\" wird der feste Text mit dem aktuellen Wert des Mustertexts gefüllt. Umgekehrt wird der " +
			    "Vorgabewert des Programms eingetragen.", 7);

			// Both legend variants are added here; setLegendMode hides the inactive one, and
			// hideMode(3) from rowLayout removes the space it would take.
			panel.add(patternRadio, new CC().split(2));
			panel.add(fixedRadio);
			panel.add(headingLabel, new CC().skip().split(2));
			panel.add(headingButton, new CC().tag("right"));
			panel.add(headingField);

			panel.add(questionsLabel, new CC().skip().split(2));
			panel.add(questionsButton, new CC().tag("right"));
			// The question pattern and the fixed text share this position; only one of the two
			// scroll panes is visible at a time.
			panel.add(questionPatternScroll, new CC().growX().minHeight("150"));
			panel.add(fixedTextScroll, new CC().growX().minHeight("150"));

			panel.add(footerLabel, new CC().skip().split(2));
			panel.add(footerButton, new CC().tag("right"));
			panel.add(footerField);
		}
	}

	/**
	 * Help text for the reference value. A note is added for levels that are active: one level
	 * gives a single sentence, two or more give an HTML list, and none gives no note. The same
	 * rule is enforced in getFormatHint. It reads levelMap, so createFields must have run, and it
	 * is built only once, at layout time.
	 */
	private @NotNull String referenceHintText() {
		List<ReportType2> activeLevels = new ArrayList<>();
		for (ReportType2 level : levelMap.keySet())
			if (level.isActive())
				activeLevels.add(level);
		StringBuilder levelHint = new StringBuilder();
		if (!activeLevels.isEmpty()) {
			if (activeLevels.size() == 1)
				levelHint = new StringBuilder(String.format("<p>Für die Ebene \"%s\" ist die Angabe eines Referenzwertes obligatorisch.", activeLevels.get(0).toString()));
			else {
				levelHint = new StringBuilder("<p>Für folgende Ebenen ist die Angabe eines Referenzwertes obligatorisch:<ul>");
				for (ReportType2 level : activeLevels)
					levelHint.append(HtmlTags.wrapListItem(level.toString()));
				levelHint.append("</ul>");
			}
		}
		return "<html>Die Angabe dieses Wertes ist notwendig, wenn Indikatorauswertungen erstellt werden sollen, in denen der " +
		    "\"Im Indikator festgelegte Referenzwert\" statt des \"Mittelwertes der Vergleichsgruppe\" als " +
		    "Referenzwert verwendet wird. Ansonsten wird dieser Indikator nicht in die Auswertung einbezogen." + levelHint +
		    "<p>Der Referenzwert ist der Wert des Indikators, bei dem ein horizontaler Pfeil bzw. (in den " +
		    "Standardeinstellungen) ein gelbes Farbfeld angezeigt wird.<p>Es dürfen Nachkommastellen angegeben werden.";
	}

	@Override
	protected LC rowLayout(boolean grid, boolean noFieldSelected) {
		return super.rowLayout(grid, noFieldSelected).hideMode(3); // remove space
	}

	@Override
	public void createFields() {
		super.createFields();
		nameField = GuiFactory.createSizedField(20, 100, listener);
		// Each edit of the name can rewrite the group key through NameSyncListener while auto-sync
		// is on.
		nameField.getDocument().addDocumentListener(new NameSyncListener(this));

		groupKeyField = GuiFactory.createSizedField(20, 100, listener);
		// Focus changes on the key field switch between the derived look and the custom look and
		// update the sync flags.
		groupKeyField.addFocusListener(new NameFocusListener(this));

		RepaintOnEditListener refresh = new RepaintOnEditListener(this);
		referenceField = new NumberField(true, 10, listener);
		// The same edit listener is attached to both number fields.
		referenceField.getDocument().addDocumentListener(refresh);
		deviationField = new NumberField(true, 10, listener);
		deviationField.getDocument().addDocumentListener(refresh);

		referenceHintLabel = GuiFactory.createLabel2("Erlaubte Werte: XXXX bis XXXX");
		deviationHintLabel = GuiFactory.createLabel2("Erlaubte Werte: 0 bis XXXX");
		preview = new RangeScaleComponent(this);

		Vector<IndicatorType> types = IndicatorType.getAll();
		// With one type no combo is built, and the type is kept in the type field for
		// createIndicator and saveTo; an empty list makes types.get(0) throw
		// ArrayIndexOutOfBoundsException.
		if (types.size() > 1) {
			typeCombo = new AutoSizeComboBox(listener, types);
			typeCombo.setPrototypeToLongest();
		}
		else {
			type = types.get(0);
			typeLabel = GuiFactory.createLabel2(type.toString());
		}

		List<ReportType2> reportTypes = ReportType2.getAvailable();
		levelMap = new LinkedHashMap<>(reportTypes.size());
		for (ReportType2 level : reportTypes)
			levelMap.put(level, new ListenedCheckBox(level.toString(), listener));

		fixedTextArea = GuiFactory.createTextArea(listener);
		headingLabel = GuiFactory.createLabel2("Überschrift");
		headingField = GuiFactory.createSizedField(50, listener);
		headingButton = GuiFactory.createButton("Überschrift", GuiFactory.buildHelpText(
		    "Dieser Text wird als erste Zeile des Musters verwendet.",
		    PdfDocumentUtils.textFormattingHelp, SettingSupport.buildHtml(headerVariables)));

		questionsLabel = GuiFactory.createLabel2("Fragen");
		questionPatternArea = GuiFactory.createTextArea(listener);
		questionsButton = GuiFactory.createButton("Fragen", GuiFactory.buildHelpText(
				Messages.getString("generic.ti.description"),
		    "Dieser Text wird für jede Frage des Indikators wiederholt.",
		    Messages.getString("generic.formatting.options"),
		    Messages.getString("generic.in.formatting.options"),
		    PdfDocumentUtils.paragraphAndTextFormatting,
		    Messages.getString("generic.in.variables.replacements"),
		    Messages.getString("generic.in.variables.repl.text"),
		    SettingSupport.buildHtml(questionVariables),
		    "<p>Wenn Sie die Variable " + Messages.getString("answers_multi_line", true)
		    + " in eine eigene Zeile schreiben, können Sie die oben genannten zeilenweisen Formatierungszeichen einfügen und diese werden dann pro Antwort wiederholt."
		    + " Z.B. wird &quot;**" + Messages.getString("answers_multi_line", true) + "&quot; durch eine als Aufzählung formatierte Liste der Antworten ersetzt.</p>"
		    + Messages.getString("generic.in.variables.repl.endtext"), true));

		footerLabel = GuiFactory.createLabel2("Schlusstext");
		footerField = GuiFactory.createSizedField(50, listener);
		footerButton = GuiFactory.createButton("Schlusstext", GuiFactory.buildHelpText(
		    "Dieser Text wird nach der Auflistung der Fragen eingeblendet. Wenn" +
		    " Sie eine einfache Leerzeile zwischen den einzelnen Indikatoren " +
		    "einfügen wollen, tragen Sie hier bitte &quot;[br]&quot; ein.", PdfDocumentUtils.textFormattingHelp,
		    SettingSupport.buildHtml(headerVariables)));

		patternRadio = GuiFactory.createOptionField("Mustertext", listener, true);
		fixedRadio = GuiFactory.createOptionField("Fester Text", listener, false);
		// Only patternRadio needs a listener, because in a button group choosing either option
		// toggles it. The changesEnabled guard ignores programmatic selection during loadFrom and
		// resetFields. showDefault=true refills the variant that becomes visible.
		patternRadio.addItemListener(l -> {
			if (!changesEnabled)
				return;
			setLegendMode(patternRadio.isSelected(), true);
		});
		GuiFactory.createButtonGroup(fixedRadio, patternRadio);
		questionPatternScroll = GuiFactory.createScrollPane(questionPatternArea);

		fixedTextScroll = GuiFactory.createScrollPane(fixedTextArea);
		selectAllButton = new TextButton("Alle wählen");

		// Both select buttons ignore clicks while changes are disabled, matching the radio
		// listener.
		selectAllButton.addActionListener(l -> {
			if (!changesEnabled)
				return;
			for (ListenedCheckBox box : levelMap.values())
				box.setSelected(true);
		});
		deselectAllButton = new TextButton("Alle abwählen");
		deselectAllButton.addActionListener(l -> {
			if (!changesEnabled)
				return;
			for (ListenedCheckBox box : levelMap.values())
				box.setSelected(false);
		});

		// evaluation context used to generate the fixed legend text
		legendContext = new DefaultEvaluationContext(IndicatorOverview.getInstance(),
		    Application.getDatabase(),
		    BaseEvalData.create(Application.getDatabase())
		);
	}

	/**
	 * Displayed scale bounds set by updateReferenceRange. They are not necessarily ascending,
	 * because they come from the best and worst values; ordered bounds are kept in minAllowed and
	 * maxAllowed.
	 */
	int scaleMin, scaleMax;

	/**
	 * legend true shows heading, question pattern and footer and hides the fixed-text area; false
	 * does the reverse. With showDefault and an item present, the variant that becomes visible is
	 * refilled from that item. Pattern mode takes its stored heading, pattern and footer texts.
	 * Fixed mode renders the item's legend through legendContext, in the panel's language and with
	 * the overview's decimal format. With no item nothing is filled.
	 */
	private void setLegendMode(boolean legend, boolean showDefault) {
		headingLabel.setVisible(legend);
		headingField.setVisible(legend);
		headingButton.setVisible(legend);

		questionsLabel.setVisible(legend);
		questionPatternScroll.setVisible(legend);
		questionsButton.setVisible(legend);

		footerLabel.setVisible(legend);
		footerField.setVisible(legend);
		footerButton.setVisible(legend);

		fixedTextScroll.setVisible(!legend);
		if (showDefault && item != null) {
			if (legend) {
				headingField.setText(((Context2) item).getHeadingText());
				questionPatternArea.setText(((Context2) item).getPatternText());
				footerField.setText(((Context2) item).getFooterText());
			}
			else {
				Evaluation evaluation = Application.getDatabase();
				fixedTextArea.setText(Indicator.renderIndicatorText(
				    legendContext, (Context2) item, language,
				    IndicatorOverview.createDecimalFormat(evaluation, IndicatorOverview.decimalPlaces)));
			}
		}
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.INDICATOR.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.INDICATOR.getLabel();
	}

	/**
	 * Used only when typeCombo is null; createFields sets it from the single available type.
	 */
	private IndicatorType type;

	/**
	 * Builds a new Context2 from the current widget values without changing item. Only the
	 * selected legend variant is taken, and the other is passed as empty text. Reference and
	 * deviation stay null while the reference field is hidden; otherwise they are converted from
	 * the displayed scale using scaleMin and scaleMax.
	 */
	public Context2 createIndicator() {
		// context is set by onTypeSelected; calling this before it throws NullPointerException.
		Language language = context.getLanguage();
		IndicatorType type = this.type;
		if (typeCombo != null)
			type = (IndicatorType) typeCombo.getSelectedItem();
		String heading = "", pattern = "", footer = "", fixed = "";
		if (patternRadio.isSelected()) {
			heading = headingField.getText();
			pattern = questionPatternArea.getText();
			footer = footerField.getText();
		}
		else
			fixed = fixedTextArea.getText();

		Double referenceValue = null, deviation = null;
		if (referenceField.isVisible()) {
			referenceValue = Indicator.normalize(referenceField.getDoubleOrNull(), scaleMin, scaleMax);
			deviation = Indicator.scaleDownLength(deviationField.getDoubleOrNull(), scaleMin, scaleMax);
		}

		String groupKey = groupKeyField.getText().trim();
		String name = nameField.getText();
		// A key that equals the sanitized name under collation is stored empty, the same rule
		// saveTo applies.
		if (Messages.equalsCollated(IndicatorGroup.sanitizeKey(name), groupKey))
			groupKey = "";

		return new Context2(
		    language,
		    context,
		    new Text(language, name, true),
		    new Text(language, heading, Indicator.headerKeys, true),
		    new Text(language, pattern, Indicator.templateKeys, true),
		    new Text(language, footer, Indicator.footerKeys, true),
		    new Text(language, fixed, true),
		    groupKey, referenceValue, deviation, type, Context2.ofReportTypes(selectedLevels()), null
		);
	}

	/**
	 * Returns the checked levels in levelMap order; the result is empty when none is checked,
	 * which getFormatHint rejects.
	 */
	private List<ReportType2> selectedLevels() {
		List<ReportType2> levels = new ArrayList<>();
		for (Entry<ReportType2, ListenedCheckBox> e : levelMap.entrySet())
			if (e.getValue().isSelected())
				levels.add(e.getKey());
		return levels;
	}

	@Override
	public void onTypeSelected(Survey context) {
		this.context = context;
	}

	private Survey context;

	/**
	 * Commits every text and number widget, including the hidden legend variant; the type combo
	 * and the check boxes are not touched.
	 */
	@Override
	public void refresh() {
		nameField.notifyIfChanged();
		groupKeyField.notifyIfChanged();
		referenceField.commit();
		deviationField.commit();
		headingField.notifyIfChanged();
		questionPatternArea.commitText();
		footerField.notifyIfChanged();
		fixedTextArea.commitText();
	}

	@Override
	public void resetFields() {
		disableChanges();
		nameField.setText(null);
		groupKeyField.setText(null);
		referenceField.setText(null);
		deviationField.setText(null);
		if (typeCombo != null)
			typeCombo.setSelectedIndex(0);
		for (Entry<ReportType2, ListenedCheckBox> e : levelMap.entrySet()) {
			e.getValue().setSelected(e.getKey().isStandard());
		}
		if (!creating) {
			// Needs context from onTypeSelected; the legend starts from the language template in
			// pattern mode, with the fixed text cleared.
			IndikatorTemplateText template = IndikatorTemplateText.forLanguage(context.getLanguage());
			headingField.setText(template.getHeading());
			questionPatternArea.setText(template.getPattern());
			footerField.setText(template.getFooter());
			patternRadio.setSelected(true);
			fixedRadio.setSelected(false);
			fixedTextArea.setText(null);
			setLegendMode(true, true);
		}
		if (referenceField.isVisible())
			updateReferenceRange();
		// Grey italic marks a key derived from the name, which fits nameAutoSync being turned on
		// just below.
		groupKeyField.setFont(UiConstants.ITALIC_FONT);
		groupKeyField.setForeground(Color.GRAY);
		nameAutoSync = true;
		nameEdited = false;
		enableChanges();
	}

	/**
	 * Fills the form from indicator with changes disabled. Auto-sync is on only when the stored
	 * label (the custom key) is empty, which matches saveTo storing an empty label for a key that
	 * equals the derived one.
	 */
	public void loadFrom(Context2 indicator) {
		super.setItem(indicator);
		disableChanges();
		nameField.setText(indicator.getTitle());
		groupKeyField.setText(IndicatorGroup.getUiKey(indicator));
		nameAutoSync = Stuff.isEmpty(indicator.getLabel());
		if (nameAutoSync) {
			groupKeyField.setFont(UiConstants.ITALIC_FONT);
			groupKeyField.setForeground(Color.GRAY);
		}
		else {
			groupKeyField.setFont(UiConstants.PLAIN_FONT_12);
			groupKeyField.setForeground(Color.BLACK);
		}
		nameEdited = false;
		if (typeCombo != null)
			typeCombo.setSelectedItem(indicator.getIndicatorType());
		for (Entry<ReportType2, ListenedCheckBox> e : levelMap.entrySet())
			e.getValue().setSelected(indicator.isSelected(e.getKey()));
		String heading = indicator.getHeadingTemplate();
		String pattern = indicator.getQuestionTemplate();
		String footer = indicator.getClosingTemplate();
		// Pattern mode is chosen when any of the three templates is non-empty; for example an
		// empty heading and footer with a question template still gives pattern mode.
		boolean patternMode = !Stuff.isEmpty(heading) || !Stuff.isEmpty(pattern) || !Stuff.isEmpty(footer);
		headingField.setText(heading);
		questionPatternArea.setText(pattern);
		footerField.setText(footer);
		patternRadio.setSelected(patternMode);
		fixedRadio.setSelected(!patternMode);
		fixedTextArea.setText(indicator.getFixedText());
		// showDefault=false only toggles visibility, so the texts loaded above are kept.
		setLegendMode(patternMode, false);
		// Converts the stored reference and deviation into the displayed scale and refreshes the
		// hints.
		updateReferenceRange();
		enableChanges();
	}

	/**
	 * Does nothing while the reference field is hidden. The scale comes from lastScaleMin and
	 * lastScaleMax when both are set, otherwise from the overview's best and worst values. The
	 * item's stored values are then shown converted into that scale, followed by the ordered
	 * bounds, the hint labels and a preview repaint.
	 */
	void updateReferenceRange() {
		if (referenceField.isVisible()) {
			disableChanges();
			if (lastScaleMin != null && lastScaleMax != null) {
				scaleMin = lastScaleMin;
				scaleMax = lastScaleMax;
			}
			else {
				// Clears both statics so that a pair with only one side set is not reused later.
				lastScaleMin = lastScaleMax = null;
				scaleMin = IndicatorOverview.getInstance().getBestValue(Application.getDatabase());
				scaleMax = IndicatorOverview.getInstance().getWorstValue(Application.getDatabase());
			}
			minAllowed = scaleMin;
			maxAllowed = scaleMax;

			Double reference = null;
			Double deviation = null;
			if (item != null) {
				reference = Indicator.denormalize(((Context2) item).getReferenceValue(), scaleMin, scaleMax);
				deviation = Indicator.scaleLength(((Context2) item).getDeviation(), scaleMin, scaleMax);
			}
			referenceField.setDouble(reference);
			deviationField.setDouble(deviation);

			// Orders the bounds without touching scaleMin and scaleMax, which the conversions need
			// in their original order. For example, best 10 and worst 1 give minAllowed 1 and
			// maxAllowed 10, and the deviation hint reads 0 to 9.
			if (minAllowed > maxAllowed) {
				int m = minAllowed;
				minAllowed = maxAllowed;
				maxAllowed = m;
			}
			referenceHintLabel
			    .setText(MessageFormat.format("Erlaubte Werte: {0} bis {1}", minAllowed, maxAllowed));
			deviationHintLabel
			    .setText(MessageFormat.format("Erlaubte Werte: 0 bis {0}", maxAllowed - minAllowed));
			preview.repaint();
			enableChanges();
		}
	}

	/**
	 * Ascending bounds used for validation in getFormatHint and for the hint labels.
	 */
	private int minAllowed, maxAllowed;
	/**
	 * Created in createFields, laid out in addFields, and repainted after each range update.
	 */
	RangeScaleComponent preview;

	/**
	 * Returns the first validation message, or null when the form is valid. The fixed groups (all
	 * questions, other questions, end) are shown read-only, not edited, so they have none.
	 */
	@Override
	public String getFormatHint() {
		if (item != null && !item.isEditable())
			return null;
		String s = checkNotEmpty(nameField.getText(), "Name");
		if (s != null)
			return s;
		if (selectedLevels().isEmpty())
			return "Mindestens eine Ebene muss aktiv sein";
		// Variables are checked only in pattern mode. Each call gets the flag so far and ORs in
		// its own result, so messages from all three texts build up in errs and are returned
		// together.
		if (patternRadio.isSelected()) {
			StringBuffer errs = new StringBuffer();
			boolean b = Stuff.checkVariables(false, headingField.getText(),
			    "Die Legende enthält in der Überschrift folgende ungültige Variablen:", errs,
			    headerVariables);
			b |= Stuff.checkVariables(b, questionPatternArea.getText(),
			    "Die Legende enthält im Muster für die Fragen folgende ungültige Variablen:", errs,
			    questionVariables);
			b |= Stuff.checkVariables(b, footerField.getText(),
			    "Die Legende enthält im Schlusstext folgende ungültige Variablen:", errs,
			    headerVariables);
			if (b)
				return errs.toString();
		}
		// Range checks use the ordered bounds. For example, with 1 to 5 a reference of 5.5 is
		// rejected, and the deviation must lie between 0 and 4.
		if (referenceField.isVisible()) {
			Double reference = referenceField.getDoubleOrNull();
			if (reference != null && (reference < minAllowed || reference > maxAllowed))
				return "Der Referenzwert darf nur Werte zwischen " + minAllowed + " und " + maxAllowed + " annehmen.";
			Double deviation = deviationField.getDoubleOrNull();
			if (deviation != null) {
				int max = maxAllowed - minAllowed;
				if (deviation < 0 || deviation > max)
					return "Die Abweichung für maximalen Ausschlag muss zwischen 0 und "
							+ max + " liegen.";
			}
			// With no reference value, the first checked level that is active produces an error,
			// as announced by referenceHintText.
			if (reference == null) {
				for (Entry<ReportType2, ListenedCheckBox> e : levelMap.entrySet()) {
					ReportType2 l = e.getKey();
					if (l.isActive() && e.getValue().isSelected())
						return String.format("Die Ebene \"%s\" benötigt einen explizit gesetzten Referenzwert.", l.toString());
				}
			}
		}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return nameField;
	}

	/**
	 * Writes the form into an existing Context2: name, custom key, levels, type, legend texts,
	 * and, while the reference field is visible, the converted reference and deviation. bindValue
	 * is applied last, with the item's own binding.
	 */
	public void saveTo(Context2 i) {
		i.setName(nameField.getText());
		String customName = groupKeyField.getText().trim();
		// The group key is stored only when it differs from the key derived from the name;
		// otherwise it is stored empty, so the key keeps following the name.
		if (Messages.equalsCollated(IndicatorGroup.sanitizeKey(nameField.getText()), customName))
			customName = "";
		i.setLabel(customName);

		i.updateSelection(selectedLevels());
		IndicatorType type = this.type;
		if (typeCombo != null)
			type = (IndicatorType) typeCombo.getSelectedItem();
		i.setIndicatorType(type);
		String heading = "", pattern = "", footer = "", fixed = "";
		if (patternRadio.isSelected()) {
			heading = headingField.getText();
			pattern = questionPatternArea.getText();
			footer = footerField.getText();
		}
		else
			fixed = fixedTextArea.getText();
		// All four legend texts are set each time, so the inactive variant is saved as empty text.
		i.setHeadingTemplate(heading, true);
		i.setQuestionTemplate(pattern, true);
		i.setClosingTemplate(footer, true);
		i.setFixedText(fixed, true);
		// While the reference field is hidden, the stored reference and deviation are left
		// unchanged.
		if (referenceField.isVisible()) {
			i.setMinValue(Indicator.normalize(referenceField.getDoubleOrNull(), scaleMin, scaleMax));
			i.setMaxValue(Indicator.scaleDownLength(deviationField.getDoubleOrNull(), scaleMin,
			    scaleMax));
		}
		bindValue(i, i.getBinding());
	}

	/**
	 * Static, so they are shared by every panel; updateReferenceRange uses them in place of the
	 * overview's values only when both are non-null.
	 */
	static Integer lastScaleMax, lastScaleMin;
	private EvaluationContext legendContext;

	/**
	 * nameAutoSync is true while the key follows the name. nameEdited becomes true once the user
	 * leaves the key field holding a non-empty key that differs from the derived one.
	 */
	boolean nameAutoSync, nameEdited;

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		nameField.setEditable(readOnly);
		groupKeyField.setEditable(readOnly);
		referenceField.setEditable(readOnly);
		deviationField.setEditable(readOnly);

		for (ListenedCheckBox c : levelMap.values())
			c.setEnabled(readOnly);

		selectAllButton.setEnabled(readOnly);
		deselectAllButton.setEnabled(readOnly);
		if (typeCombo != null)
			typeCombo.setEnabled(readOnly);

		headingField.setEditable(readOnly);
		questionPatternArea.setEditable(readOnly);
		footerField.setEditable(readOnly);
		fixedTextArea.setEditable(readOnly);
		fixedRadio.setEnabled(readOnly);
		patternRadio.setEnabled(readOnly);
	}

	@Override
	public void showItem(Item i) {
		saveTo((Context2) i);
	}

	@Override
	public void setItem(Item i) {
		loadFrom((Context2) i);
	}

	@Override
	public Item getDefaultItem() {
		return createIndicator();
	}

}

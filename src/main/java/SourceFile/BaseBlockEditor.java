/*
 * Edits the online display options of a question block: a pop-up hint with its link text,
 * randomization, a page break before the block, a manual progress percentage, online column
 * ratios, unescaped HTML and the padding before the block. createFields builds the widgets,
 * addFields lays them out below the inherited rows, setItem copies an element's values into them
 * and showItem writes them back into the element. setReadOnly recomputes which widgets are enabled
 * from the read-only flag, the item's area, its page-break flag and whether its heading is shown.
 * refresh flushes pending text and spinner edits after the base class refresh.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

/**
 * The type parameter limits the edited element to QuestionBlock2 subtypes, so setItem and showItem
 * can call its pop-up, randomization, progress and column-ratio accessors directly.
 */
public class BaseBlockEditor<T extends QuestionBlock2> extends QuestionBlockEditor<T> {
	// Logger

	private static final Logger LOG = Logger.getLogger(BaseBlockEditor.class.getName());

	private ListenedCheckBox randomizedBox;

	private ListenedCheckBox pageBreakBox;

	/**
	 * Shows the manual progress percentage; setItem shows a missing value as 0, and showItem
	 * always stores an int, so a null percentage comes back as 0 after one load and save.
	 */
	private SpinnerField progressSpinner;

	private ColumnRatioPanel columnRatio;

	private ListenedCheckBox popupCheckBox;

	private TextArea hintArea;

	private GenericTextField popupLinkField;

	private JScrollPane hintScroll;

	/**
	 * Protected so subclasses can reach it; its items are the CatalogType constants, and showItem
	 * casts the selection back to CatalogType.
	 */
	protected AutoSizeComboBox paddingCombo;

	private ListenedCheckBox unescapedBox;

	public BaseBlockEditor(boolean eliminateBlanks, boolean insertBlanks) {
		// The last two base-class flags are fixed to false for every block editor of this kind.
		super(eliminateBlanks, insertBlanks, false, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		popupLinkField = GuiFactory.createSizedField(20, 200, listener);
		// This default link text stays only until setItem replaces it with the element's own link.
		popupLinkField.setText("Hinweis");

		hintArea = GuiFactory.createTextArea(3, 20, 30000, listener);
		hintScroll = GuiFactory.createScrollPane(hintArea);

		popupCheckBox = GuiFactory.createOptionBox(listener);
		// The link text and hint text are editable only while the pop-up box is checked;
		// setItem sets the same state for a loaded element.
		popupCheckBox.addActionListener(e -> {
			boolean checked = popupCheckBox.isSelected();
			hintArea.setEditable(checked);
			popupLinkField.setEditable(checked);
		});

		randomizedBox = GuiFactory.createOptionBox(listener);
		pageBreakBox = GuiFactory.createOptionBox(listener);
		progressSpinner = GuiFactory.createNumberSpinner(0, 100, listener);

		// Uses the online variant of the ratio panel, which setItem fills with the element's
		// online ratios, defaults and layout.
		columnRatio = new OnlineColumnRatioPanel(listener);

		paddingCombo = GuiFactory.createActionBox(listener);
		// Every CatalogType constant becomes a choice, in declaration order.
		paddingCombo.setItemArray(CatalogType.values());

		unescapedBox = GuiFactory.createOptionBox(listener);
	}

	@Override
	protected void addFields(MigPanel panel) {

		super.addFields(panel);

		GuiFactory.addRow(panel, Messages.getString("catalogeditor.online.shownote"));
		// split(2) puts the check box and its help button into one cell; the later option rows
		// repeat this pattern.
		panel.add(popupCheckBox, new CC().split(2));
		panel.add(GuiFactory.createButton("Anzeige des Pop-Up-Hinweises auf der Webseite", "<html>" +
				"<p>Der <b>Hinweistext</b> erscheint als Popup-Fenster, wenn man auf den zugehörigem Link klickt. Den Link-Text geben Sie im Feld <b>Pop-Up-Link</b> ein." +
				"</p><p>Dieser Link steht auf der Webseite neben der Überschrift und ist nur dann verfügbar, wenn in der Struktursicht <b>Überschrift im Bogen anzeigen</b> aktiviert ist." +
				"</p></html>"));

		GuiFactory.addRow(panel, "Pop-Up-Link");
		panel.add(popupLinkField, new CC().growX());

		GuiFactory.addRow(panel, "Hinweistext",
		                         GuiFactory.createButton(formattingHelp, GuiFactory.buildHelpText(null, HelpPages.getHelpText(null), null)));
		panel.add(hintScroll, new CC().growX());

		// The randomization row appears only when the feature is allowed, but the box is still
		// created, filled and saved by showItem either way.
		if (Initializer.isFeatureAllowed(Feature.RANDOMIZED_QUESTION_BLOCK)) {
			panel.add(GuiFactory.createLabel3(Messages.getString("qbeditor.randomized")));
			panel.add(randomizedBox, new CC().split(2));
			panel.add(GuiFactory.createButton(Messages.getString("qbeditor.he.randomized.ti"), Messages.getString("qbeditor.he.randomized")));
		}

		panel.add(GuiFactory.createLabel3("Seitenumbruch vor diesem Block"));
		panel.add(pageBreakBox, new CC().split(2));
		// Re-running setReadOnly with the current flag recomputes the enabled states, including
		// the progress spinner's, which depends on the item's page-break setting.
		pageBreakBox.addActionListener(e -> setReadOnly(isReadOnly()));
		panel.add(GuiFactory.createButton("Seitenumbruch", HtmlTags.wrapHtml(HtmlTags.wrapParagraph(
				"Wenn Sie diese Option wählen, wird vor diesem Frageblock im Onlinefragebogen bei feinstufiger Block-für-Block-Darstellung ein Seitenumbruch eingefügt."))));

		panel.add(GuiFactory.createLabel3("Fortschrittsbalken in Prozent"));
		panel.add(progressSpinner.getSpinner(), new CC().split(2));
		panel.add(GuiFactory.createButton("Fortschrittsbalken in Prozent", HtmlTags.wrapHtml(
				"<p>Geben Sie hier eine Prozentzahl an, die im Onlinefragebogen auf dem Fortschrittsbalken angezeigt werden soll, wenn dieser Block (bei feinstufiger Block-für-Block-Darstellung) angezeigt wird." +
				"</p><p>Belassen Sie hier den Wert auf 0, um im Onlinefragebogen den Fortschritt automatisch anhand der Anzahl der Schritte berechnen zu lassen." +
				"</p><b>Hinweis:</b><br>Diese manuell eingestellte Prozentzahl wirkt sich nur dann aus, wenn Sie auch den Haken bei <i>\"Seitenumbruch vor diesem Block\"</i> gesetzt, und die Darstellungsoption <i>\"Block für Block (feinstufig)\"</i> gewählt haben.")));

		GuiFactory.addRow(panel, "Verhältnis der Spaltenbreiten in diesem Frageblock");
		columnRatio.addToPanel(panel, 1);

		// The unescaped-HTML row is added only when Initializer.isQuestorPro() is true; the box's
		// value is still written back in showItem.
		if (Initializer.isQuestorPro()) {
			GuiFactory.addRow(panel, Messages.getString("abstracteditor.html.unescaped"));
			panel.add(unescapedBox, new CC().split(2));
			panel.add(GuiFactory.createButton(Messages.getString("abstracteditor.html.unescaped"),
			                                  Messages.getString("abstracteditor.html.unescaped.help")));
		}

		GuiFactory.addRow(panel, "Abstand zum vorhergehenden Element");

		panel.add(paddingCombo, new CC().growX().split(2));
		panel.add(GuiFactory.createButton("Abstand", HtmlTags.wrapHtml(
				"<p>Der Abstand zum vorhergehenden Element lässt sich für Fragenblöcke nur dann einstellen, wenn sie eine Überschrift haben, die auch im Bogen angezeigt wird." +
				"</p><p>Die Überschrift eines Fragenblockes, und ob sie im Bogen angezeigt werden soll, kann in der Struktursicht eingestellt werden." +
				"</p><p>Wenn keine Überschrift für diesen Fragenblock angezeigt werden soll, so lässt sich der Abstand beim ersten Element in dem Fragenblock einstellen." +
				"</p>")));
	}

	@Override
	public void setItem(T element) {
		// The base class loads its own fields before disableChanges is called here.
		super.setItem(element);
		disableChanges();

		boolean hasPopup = element.isPopupShown();
		popupCheckBox.setSelected(hasPopup);
		// Editability follows the stored pop-up flag, the same rule the check box listener applies
		// on each toggle.
		popupLinkField.setEditable(hasPopup);
		hintArea.setEditable(hasPopup);

		popupLinkField.setText(element.getPopupLink());
		hintArea.setText(element.getPopupText());
		randomizedBox.setSelected(element.isRandomized());

		boolean available = !element.isRandomizationLocked();
		// The box can only stay enabled or be enabled while creating, and only if the element is
		// not locked: for example, when not creating, a locked element gives (false || true) &&
		// false = false, and the next unlocked element then gives (false || false) && true =
		// false.
		randomizedBox.setEnabled((creating || randomizedBox.isEnabled()) && available);

		if (available) {
			randomizedBox.setToolTipText(null);
		} else {
			// A locked element shows its lock reason as the tooltip; an unlocked one clears any
			// earlier reason.
			randomizedBox.setToolTipText(element.getRandomizationLockReason());
		}
		pageBreakBox.setSelected(element.isPageBreakBefore());
		// A null percentage is shown as 0, the value the help text describes as letting progress
		// be computed from the number of steps.
		progressSpinner.setValue(element.getProgressPercent() == null ? 0 : element.getProgressPercent());

		columnRatio.setRatios(element.getOnlineColumnRatios(), element.getOnlineColumnRatioDefaults(), element.getOnlineColumnLayout());

		paddingCombo.setSelectedItem(element.getPadding());
		unescapedBox.setSelected(element.isHtmlUnescaped());

		enableChanges();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);

		boolean childReadOnly = readOnly;

		// otherwise the options stay available for blocks without an area or from the current project
		if (!childReadOnly && (item != null) && (item.getContainer() != null)) {
			Area2 area = item.getContainer().getArea();
			childReadOnly = (area == null || area.equals(Application.getProject()));
		}

		randomizedBox.setEnabled(childReadOnly);
		pageBreakBox.setEnabled(childReadOnly);
		// The progress spinner additionally depends on the item's page-break flag, so it tracks
		// the page-break box through the action listener added in addFields.
		progressSpinner.setEnabled(childReadOnly && item.isPageBreakBefore());

		popupCheckBox.setEnabled(childReadOnly);
		columnRatio.setEditable(childReadOnly);

		boolean hasHeading = item.isHeadingShown();
		// Padding is only adjustable when the block's heading is shown, as the help text in
		// addFields explains; otherwise the tooltip gives the reason.
		paddingCombo.setEnabled(childReadOnly && hasHeading);

		if (!hasHeading) {
			paddingCombo.setToolTipText("Überschrift im Bogen anzeigen ist nicht aktiviert");
		} else {
			paddingCombo.setToolTipText(null);
		}
	}

	@Override
	public void showItem(T element) {
		// The base class writes its fields first, then each option here is copied from its widget.
		super.showItem(element);

		element.setOnlineColumnRatios(columnRatio.getRatios());
		element.setRandomized(randomizedBox.isSelected());
		element.setPageBreakBefore(pageBreakBox.isSelected());
		element.setProgressPercent(progressSpinner.getInt());
		element.setPadding((CatalogType) paddingCombo.getSelectedItem());
		element.setPopupShown(popupCheckBox.isSelected());
		element.setPopupLink(popupLinkField.getText());
		element.setPopupText(hintArea.getText());
		element.setHtmlUnescaped(unescapedBox.isSelected());

		// bindValue runs last, after every option has been written into the element.
		bindValue(element, element.getBindingValue());
	}

	@Override
	public void refresh() {
		super.refresh();

		// Pending edits in the link field, hint area and progress spinner are committed so a
		// following showItem reads current values.
		popupLinkField.notifyIfChanged();
		hintArea.commitText();
		progressSpinner.commitChange();
	}
}

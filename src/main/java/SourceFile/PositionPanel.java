/*
 * Edits one stamp field on a 210 by 297 mm page. Its controls are a use checkbox, left, top, width
 * and height spinners in millimetres with a live preview and, when text is supported, a text area
 * and font size. Protected default and label methods let subclasses change sizes, labels and text
 * support. load and the use checkbox pull the StampField found by key, target and paper into the
 * controls, or defaults when there is none; save writes the controls back and creates the record
 * if it is missing.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PositionPanel implements SettingItem {
	ListenedCheckBox useCheckBox;
	private InfoPanel2 positionGroup;
	private InfoPanel2 textGroup;
	private Evaluation settingsSource;
	private JLabel leftMarginLabel;
	private JLabel leftMarginUnitLabel;
	private SpinnerField leftMarginField;
	private JLabel topMarginLabel;
	private JLabel topMarginUnitLabel;
	private SpinnerField topMarginField;
	private JLabel widthLabel;
	private JLabel widthUnitLabel;
	protected SpinnerField widthField;
	private JLabel heightLabel;
	private JLabel heightUnitLabel;
	protected SpinnerField heightField;
	private ActionButton resetButton;
	private PagePreview previewPage;
	private TextArea textArea;
	private JScrollPane textScrollPane;
	private JButton helpButton;
	private SpinnerField fontSizeField;
	private JLabel fontSizeLabel;
	private String key;
	private StampFieldTarget target;
	private JLabel label;

	/**
	 * The constructor calls the overridable methods below, so an override runs before any subclass
	 * field is initialised and must not depend on one.
	 */
	public PositionPanel(Evaluation paperSource, String key, StampFieldTarget target) {
		this.settingsSource = paperSource;
		this.key = key;
		this.target = target;
		if (hasTextSupport()) {
			textGroup = new InfoPanel2("Text");
			textArea = new TextArea(9, 0, null);
			textScrollPane = GuiFactory.createScrollPane((Component) textArea);
			fontSizeField = GuiFactory.createNumberSpinner(1, 1, 100, null);
		}
		label = new JLabel(IconLoader.loadIconSized("preview", SwingHelpers.TINY_ICON_SIZE)); //$NON-NLS-1$
		// A 300 by 424 pixel preview of a 210 by 297 page keeps nearly the same aspect ratio,
		// about 1.43 pixels per millimetre each way.
		previewPage = new PagePreview(210, 297, 300, 424);
		// One listener is shared by all four spinners, so any change redraws the region.
		PositionChangeListener updater = new PositionChangeListener(this);
		positionGroup = new InfoPanel2("Position");
		leftMarginField = GuiFactory.createNumberSpinner(defaultLeft(), 5, 200, null);
		leftMarginField.setListener(updater);
		topMarginField = GuiFactory.createNumberSpinner(defaultTop(), 5, 287, null);
		topMarginField.setListener(updater);
		widthField = GuiFactory.createNumberSpinner(defaultWidth(), minSize(), maxSize(), null);
		widthField.setListener(updater);
		heightField = GuiFactory.createNumberSpinner(defaultHeight(), 5, 287, null);
		heightField.setListener(updater);
		resetButton = GuiFactory.createButton(getResetLabel());
		resetButton.addActionListener(new ResetAction(this));
		useCheckBox = GuiFactory.createOptionBox(getFieldLabel() + " benutzen");
		useCheckBox.addActionListener(new UseToggleListener(this));
		leftMarginLabel = GuiFactory.createLabel2("Abstand zum linken Rand");
		leftMarginUnitLabel = GuiFactory.createLabel2("mm");
		topMarginLabel = GuiFactory.createLabel2("Abstand zum oberen Rand");
		topMarginUnitLabel = GuiFactory.createLabel2("mm");
		widthLabel = GuiFactory.createLabel2("Breite");
		widthUnitLabel = GuiFactory.createLabel2("mm");
		heightLabel = GuiFactory.createLabel2("H\u00f6he");
		heightUnitLabel = GuiFactory.createLabel2("mm");
	}

	protected int minSize() {
		return 5;
	}

	protected int maxSize() {
		return 200;
	}

	protected boolean hasTextSupport() {
		return true;
	}

	protected String getFieldLabel() {
		return "Feld";
	}

	protected String getResetLabel() {
		return "Auf Standard-Werte setzen";
	}

	protected int defaultWidth() {
		return 80;
	}

	protected int defaultHeight() {
		return 40;
	}

	protected int defaultLeft() {
		return 25;
	}

	protected int defaultTop() {
		return 45;
	}

	/**
	 * The font size returns to 10 only in text mode, the only mode in which that spinner exists;
	 * the text itself is left as it is.
	 */
	void resetValues() {
		leftMarginField.setValue(defaultLeft());
		topMarginField.setValue(defaultTop());
		widthField.setValue(defaultWidth());
		heightField.setValue(defaultHeight());
		if (hasTextSupport()) {
			fontSizeField.setValue(10);
		}
		updatePreview();
	}

	void updatePreview() {
		previewPage.setRegion(leftMarginField.getInt(), topMarginField.getInt(), widthField.getInt(),
				heightField.getInt());
	}

	@Override
	public void addToPanel(JPanel panel) {
		panel.add(useCheckBox, new CC().spanX());
		positionGroup.addToPanel(panel);
		// There are three columns: the preview spanning five rows, the right-aligned labels, then
		// each spinner with its unit. The spinners share a width group, so all four line up.
		ScrollablePanel subPanel = new ScrollablePanel(new LC().wrapAfter(3).fill(),
				new AC().grow(0.0f).gap().align("right").gap().align("left").grow(100.0f)); //$NON-NLS-1$ //$NON-NLS-2$
		subPanel.add(previewPage, new CC().spanY(5).growX(0.0f).growY(Float.valueOf(0.0f)).alignX("center").alignY("top")); //$NON-NLS-1$ //$NON-NLS-2$
		subPanel.add(leftMarginLabel);
		subPanel.add(leftMarginField.getSpinner(), new CC().sizeGroupX("fields").split(2)); //$NON-NLS-1$
		subPanel.add(leftMarginUnitLabel);
		subPanel.add(topMarginLabel);
		subPanel.add(topMarginField.getSpinner(), new CC().sizeGroupX("fields").split(2)); //$NON-NLS-1$
		subPanel.add(topMarginUnitLabel);
		subPanel.add(widthLabel);
		subPanel.add(widthField.getSpinner(), new CC().sizeGroupX("fields").split(2)); //$NON-NLS-1$
		subPanel.add(widthUnitLabel);
		subPanel.add(heightLabel);
		subPanel.add(heightField.getSpinner(), new CC().sizeGroupX("fields").split(2)); //$NON-NLS-1$
		subPanel.add(heightUnitLabel);
		subPanel.add(resetButton, new CC().skip(2).spanX().alignX("left").alignY("top")); //$NON-NLS-1$
		panel.add(subPanel, new CC().spanX().width("600::800")); //$NON-NLS-1$
		// helpButton is first created here, so addToPanel must run before load or setEditable,
		// which call setEnabled on it.
		helpButton = GuiFactory.createHelpButtonFor("Hilfe zur Formatierung", //$NON-NLS-1$
				new VariableListFull(this::getPaper));
		if (hasTextSupport()) {
			textGroup.addToPanel(panel);
			panel.add(textScrollPane, new CC().growX().spanX().split(2).width("450:500:600")); //$NON-NLS-1$
			panel.add(helpButton, new CC().wrap());
			fontSizeLabel = GuiFactory.createLabel2("Schriftgr\u00f6\u00dfe");
			panel.add(fontSizeLabel);
			panel.add(fontSizeField.getSpinner(), new CC().wrap());
		}
	}

	@Override
	public String validateItem() {
		int left = leftMarginField.getInt();
		int top = topMarginField.getInt();
		int width = widthField.getInt();
		int height = heightField.getInt();
		// The region must lie within the 210 by 297 page: left 25 with width 190 ends at 215 and
		// is rejected.
		if ((left + width > 210) || (top + height > 297)) {
			return "Das " //$NON-NLS-1$
					+ getFieldLabel() + " befindet sich mit den aktuellen Parametern zumindest teilweise au\u00DFerhalb des Fragebogens."; //$NON-NLS-1$
		}
		if (hasTextSupport()) {
			// The text is checked against this paper's project, pseudonym-field, survey-token and
			// print-date keys, and the result of checkVariables, built with the given message for
			// unknown variables, is returned directly.
			List items = new ArrayList<>();
			items.addAll(SettingSupport.projectKeys(true));
			items.addAll(SettingSupport.pseudonymFieldKeys(getPaper(), true));
			items.addAll(SettingSupport.surveyTokenKeys(getPaper(), true));
			items.addAll(SettingSupport.printDateKeys());
			return Stuff.checkVariables(
					textArea.getText(), Messages.getString("reasonnotplausible.er.wrongvariablesintext", new Object[0]),
					items);
		}
		return null;
	}

	@Override
	public void load() {
		StampField settings = loadSettings();
		// A missing record counts as inactive, so a first load shows the defaults with the fields
		// locked.
		boolean active = (settings != null) && (settings.isActive());
		useCheckBox.setSelected(active);
		setEditable(active);
	}

	/**
	 * Builds the tooltip in markup later turned into HTML; a stamp at 25, 45 sized 80 by 40 gives
	 * "X: 25mm, Y: 45mm" and "Breite: 80mm, Höhe: 40mm", then the font size and text in text mode.
	 */
	protected String describeSettings(StampField stamp) {
		int x = stamp.getPosX();
		int y = stamp.getPosY();
		int width = stamp.getWidth();
		int height = stamp.getHeight();
		StringBuilder result = new StringBuilder();
		result.append("[b]Position[/b]\n"); //$NON-NLS-1$
		result.append("X: " + x + "mm, Y: " + y + "mm\n"); //$NON-NLS-1$ //$NON-NLS-2$
		result.append("Breite: " + width + "mm, H\u00F6he: " + height + "mm\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (hasTextSupport()) {
			String value = stamp.getTextValue();
			result.append("Schriftgr\u00F6\u00DFe: " + stamp.getFontSize() + "\n"); //$NON-NLS-1$
			result.append("[b]Text[/b]\n" + value); //$NON-NLS-1$
		}
		return result.toString();
	}

	protected StampField currentSettings() {
		return StampField.findByName(key, target, getPaper());
	}

	/**
	 * A found record is copied into the controls whether or not it is active, so the checkbox can
	 * be switched on with the stored values. Without a record, the controls are reset to the
	 * defaults and the default text. The tooltip is set either way, and the record or null is
	 * returned.
	 */
	StampField loadSettings() {
		StampField settings = currentSettings();
		String tooltipText;
		if (settings != null) {
			String value = settings.getTextValue();
			int x = settings.getPosX();
			int y = settings.getPosY();
			int width = settings.getWidth();
			int height = settings.getHeight();
			int fontSize = settings.getFontSize();
			if (settings.isActive()) {
				tooltipText = describeSettings(settings);
			} else {
				tooltipText = "[i]nicht aktiv[/i]"; //$NON-NLS-1$
			}
			leftMarginField.setValue(x);
			topMarginField.setValue(y);
			widthField.setValue(width);
			heightField.setValue(height);
			if (hasTextSupport()) {
				textArea.setText(value);
				fontSizeField.setValue(fontSize);
			}
			updatePreview();
		} else {
			resetValues();
			if (hasTextSupport()) {
				textArea.setText(getDefaultText());
			}
			tooltipText = "[i]nicht aktiv[/i]"; //$NON-NLS-1$
		}
		label.setToolTipText(HtmlTags.wrapHtml(MarkupFormatter.toFormattedHtml(tooltipText)));
		return settings;
	}

	/**
	 * Null here; subclasses may supply starting text for a new stamp.
	 */
	protected String getDefaultText() {
		return null;
	}

	@Override
	public void save() {
		// Looked up fresh on each save. With no record, one is created from the controls, with
		// empty text and font size 0 when text is unsupported; otherwise the record's fields are
		// set and it is saved.
		StampField settings = StampField.findByName(key, target, getPaper());
		boolean active = useCheckBox.isSelected();
		if (settings == null) {
			String value = ""; //$NON-NLS-1$
			int fontSize = 0;
			if (hasTextSupport()) {
				value = textArea.getText();
				fontSize = fontSizeField.getInt();
			}
			StampField.create(getPaper(), key, target, active, leftMarginField.getInt(),
					topMarginField.getInt(), widthField.getInt(), heightField.getInt(), value,
					fontSize);
		} else {
			settings.setPosX(leftMarginField.getInt());
			settings.setPosY(topMarginField.getInt());
			settings.setWidth(widthField.getInt());
			settings.setHeight(heightField.getInt());
			if (hasTextSupport()) {
				settings.setTextValue(textArea.getText());
				settings.setFontSize(fontSizeField.getInt());
			}
			settings.setActive(active);
			settings.save();
		}
	}

	public Evaluation getPaper() {
		// Without an explicit evaluation, the application's database object serves as the paper.
		return (settingsSource != null) ? settingsSource : Application.getDatabase();
	}

	/**
	 * The use checkbox itself is not touched, so it stays available to switch editing back on.
	 */
	void setEditable(boolean value) {
		helpButton.setEnabled(value);
		leftMarginField.setEnabled(value);
		topMarginField.setEnabled(value);
		heightField.setEnabled(value);
		widthField.setEnabled(value);
		resetButton.setEnabled(value);
		if (hasTextSupport()) {
			textArea.setEditable(value);
			fontSizeField.setEnabled(value);
		}
	}

	@Override
	public JLabel getLabel() {
		return label;
	}

	/**
	 * Only sets the image and requests no repaint, so it shows on the next paint of the preview.
	 */
	public void setPreviewImage(BufferedImage previewImage) {
		previewPage.image = previewImage;
	}
}

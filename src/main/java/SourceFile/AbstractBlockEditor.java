/*
 * Base class for Swing editors of one Item. It lays out labelled rows in a MigLayout panel, holds
 * the item being edited and passes edits on to registered EditorDataListener2 instances. Its
 * static factories map an item class to a concrete editor for each kind of view. Construction
 * calls buildPanel, which runs the overridable createFields and then addFields; setItem later
 * loads an item with notifications muted. The changesEnabled flag is the shared gate: while it is
 * false, valueChanged, notifyListeners and bindValueWithFlag do nothing. Each factory compares the
 * class exactly, and when no branch matches it logs the miss and returns null.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractBlockEditor<T extends Item<?>> implements ValueChangeListener {

	private static final Logger LOG = Logger.getLogger(AbstractBlockEditor.class.getName());

	/**
	 * Resolved once when the class loads and used as the title text of the help buttons built by
	 * createQuestionText.
	 */
	protected static final String formattingHelp = Messages.getString("abstracteditor.ti.formattinghelp");

	private MigPanel panel;
	protected JLabel idLabel;
	/**
	 * Either this editor or null, fixed by the constructor. It is handed to the text fields built
	 * in createQuestionPanel, so with ownListener false those fields receive null as their
	 * listener.
	 */
	protected ValueChangeListener listener;
	protected Language language;
	/**
	 * Mutes change handling: while it is false, valueChanged, notifyListeners and
	 * bindValueWithFlag return at once. setItem turns it off while it loads, so programmatic
	 * updates are not reported as edits.
	 */
	protected boolean changesEnabled = true;
	/**
	 * Set by setVisibleFlag, which copies the same value into readOnly; setItem uses it as the
	 * read-only value for editable items.
	 */
	protected boolean typeVisible = true;
	/**
	 * Being a set, registering the same listener twice keeps one entry, which is notified once;
	 * the notification order follows HashSet iteration and is not fixed.
	 */
	private HashSet<EditorDataListener2> listeners = new HashSet<EditorDataListener2>();
	/**
	 * The item last given to setItem, or null before the first call; getItemValue returns this
	 * same reference and canEdit tolerates null.
	 */
	T item;
	protected boolean creating;
	private boolean fullWidth;
	JLabel typeLabel;
	protected boolean readOnly;

	/**
	 * These CC constraints are shared static instances. CC setters change the instance they are
	 * called on, so calling a setter on one of them alters every later layout that uses it; build
	 * a new CC for one-off constraints, as buildPanel does.
	 */
	protected static final CC GROW_X = new CC().growX();
	protected static final CC GROW_PUSH = new CC().grow().push();
	protected static final CC GROW_X_SPAN = new CC().growX().spanX();
	protected static final CC GROW_XY_PUSH_Y = new CC().growX().growY().pushY();
	protected static final CC MAX_WIDTH_MIN = new CC().maxWidth("min");
	/**
	 * hideMode 3 makes an invisible component take no space and drops its gaps, so hidden rows
	 * collapse.
	 */
	protected static final CC GROW_XY_HIDE = new CC().growX().growY().hideMode(3);

	/**
	 * Selects the layout shape in buildPanel, columnSpec and rowLayout: wide (or creating) builds
	 * one plain grid, otherwise the grid is wrapped in a vertical scroll pane.
	 */
	private boolean wide;
	protected boolean notifyOnChange;

	/**
	 * @param ownListener
	 *            use this's own listener
	 * @param creating
	 *            if the pane use for creation purpose
	 */
	protected AbstractBlockEditor(final boolean ownListener,
			final boolean creating, boolean fullWidth, boolean wide) {
		// Delegates with notifyOnChange and add both true, so the panel and its fields exist as
		// soon as the constructor returns.
		this(ownListener, creating, fullWidth, wide, true, true);
	}

	/**
	 * When add is true, buildPanel runs here and calls the overridable createFields and addFields
	 * before any subclass field initializers run. A subclass whose setup depends on its own
	 * initialized fields should pass add false and call buildPanel itself. Any value those methods
	 * assign to a subclass field that has an initializer is overwritten when that initializer runs
	 * afterwards.
	 */
	protected AbstractBlockEditor(final boolean ownListener,
			final boolean creating, boolean fullWidth, boolean wide,
			boolean notifyOnChange, boolean add) {
		super();
		this.wide = wide;
		this.notifyOnChange = notifyOnChange;
		// With ownListener, the editor receives its own fields' changes through valueChanged and
		// forwards them to its listeners.
		if (ownListener) {
			this.listener = this;
		} else {
			this.listener = null;
		}
		this.creating = creating;
		this.fullWidth = fullWidth;
		if (add) {
			buildPanel();
		}
	}

	/**
	 * Builds one of two shapes. When creating or wide, the fields go straight into a single grid
	 * panel. Otherwise the grid sits in a vertical scroll pane inside an outer panel whose width
	 * is pinned to the grid's minimum width, so a long editor scrolls vertically instead of
	 * growing. In both cases the panel field is replaced, so calling this again discards the
	 * previous panel.
	 */
	protected void buildPanel() {
		// The same background is set on the grid, the outer panel and the scroll viewport, so all
		// layers show one colour.
		Color bg = Application.getConfig().getBackgroundColor();
		if (creating || wide) {
			panel = new MigPanel(rowLayout(wide, false), columnSpec(wide));
			createFields();
			addFields(panel);
			SwingHelpers.applyToggleBackground(panel, bg);
		} else {
			// No insets and fill let the scroll pane use the whole area. The height cap at the
			// parent's height keeps the outer panel from growing to the grid's full height, which
			// makes the scroll pane scroll.
			LC layout = new LC().insetsAll("0").fill().maxHeight("parent.height");
			panel = new MigPanel(layout);
			MigPanel addPanel = new MigPanel(rowLayout(wide, true),
					columnSpec(wide));
			createFields();
			addFields(addPanel);
			SwingHelpers.applyToggleBackground(addPanel, bg);
			addPanel.setBackground(bg);
			// The grid is validated here, before its minimum width is read at the end of this
			// branch.
			addPanel.validate();
			// With the horizontal scrollbar off, the outer panel has to be at least as wide as the
			// grid; the width computation below sees to that.
			JScrollPane container = GuiFactory.createScrollPane(addPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			container.setBorder(null);
			container.getViewport().setBackground(bg);
			panel.add(container, new CC().grow().push().minHeight("10").minWidth("10"));
			// Pins the outer width to the grid's minimum width. For a grid whose minimum width is
			// 460 px, the layout width becomes "460:460:parent.width" (minimum and preferred 460,
			// maximum the parent's width). The panel's minimum and preferred size become 460 by
			// 100, so its height can shrink while the scroll pane takes the overflow.
			int w = addPanel.getMinimumSize().width;
			layout.width(w + ":" + w + ":parent.width");
			panel.setMinimumSize(new Dimension(w, 100));
			panel.setPreferredSize(new Dimension(w, 100));
		}
		panel.setBackground(bg);
	}

	/**
	 * can be overriden
	 */
	protected void setupExtra() {
	}

	/**
	 * Two columns in MigLayout min:preferred:max notation. The label column is fixed at 145 px,
	 * then comes a default gap, then the field column: minimum 270 and preferred 300 px in wide
	 * mode, or minimum and preferred both 300 px otherwise. The same 145 px is the threshold
	 * addWrappedLabel uses to break long words.
	 */
	protected AC columnSpec(boolean wide) {
		String sec = wide ? "270:300" : "300:300";
		return new AC().size("145:145:145").gap().size(sec);
	}

	/**
	 * wrapAfter(2) starts a new row after every second cell, which is why rows are added as one
	 * label followed by one component. Wide mode returns at once with its pack setting, so the
	 * parent-based limits below apply only in the other modes. widePanel is true for the grid
	 * inside the scroll pane, which takes the parent's height as its preferred height rather than
	 * as a maximum.
	 */
	protected LC rowLayout(boolean wide, boolean widePanel) {
		LC layout = new LC().wrapAfter(2);
		if (wide) {
			return layout.pack(null, "pref");
		}
		if (widePanel) {
			return layout.height(":parent.height:");
		}
		return layout.maxHeight("parent.height").maxWidth("parent.width");
	}

	public void enableChanges() {
		this.changesEnabled = true;
	}

	/**
	 * Pair with enableChanges around programmatic updates, as setItem and QbEditor.resetFields do.
	 * The flag is a plain boolean, not a counter, so with nested pairs the first enableChanges
	 * already unmutes.
	 */
	public void disableChanges() {
		this.changesEnabled = false;
	}

	public MigPanel getPanel() {
		return panel;
	}

	/**
	 * Entry point for field changes when the editor is its own listener; it forwards to
	 * notifyListeners only while changes are enabled.
	 */
	@Override
	public void valueChanged() {
		if (changesEnabled) {
			notifyListeners();
		}
	}

	public boolean isFullWidth() {
		return fullWidth;
	}

	protected void addFields(MigPanel panel) {
		addIdRow(panel);
		// QbEditor calls this through super first, which keeps the id and type rows above its own
		// rows.
		addTypeRow(panel);
	}

	protected void addTypeRow(MigPanel panel) {
		// The type row is left out when the editor is creating a new item.
		if (!creating) {
			GuiFactory.addRow(panel, Messages.getString("abstracteditor.type"));
			panel.add(typeLabel, GROW_X_SPAN);
		}
	}

	protected void addIdRow(MigPanel panel) {
		// The id row is added only when SwingHelpers.getSuppressDialogs() is true; idLabel's text
		// is set in setItem.
		if (SwingHelpers.getSuppressDialogs()) {
			GuiFactory.addRow(panel, "ids");
			panel.add(idLabel, GROW_X_SPAN);
		}
	}

	/**
	 * Adds a label row; words with soft hyphens that are too wide are broken at
	 * the hyphens.
	 */
	protected static void addWrappedLabel(JPanel panel, String label) {
		JLabel jl = GuiFactory.createLabel("", null, UiConstants.PLAIN_FONT_12,
				JLabel.LEFT);
		if (label.contains("\u00AD")) {
			FontMetrics fm = jl.getFontMetrics(UiConstants.PLAIN_FONT_12);
			String[] split = label.split(" ");
			StringBuilder sb = new StringBuilder();
			for (String word : split) {
				if (word.contains("\u00AD")) {
					final String replace = word.replaceAll("\u00AD", "");
					int sw = fm.stringWidth(replace);
					if (sw > 145) {
						sb.append(word.replaceAll("\u00AD", "-\n"));
					} else {
						sb.append(replace);
					}
				} else {
					sb.append(word);
				}
				sb.append(" ");
			}
			// Drops the one trailing space appended after the last word. Inner runs of spaces
			// survive, because split yields empty words that are appended with their separators,
			// but trailing spaces of the input are lost, because split discards trailing empty
			// strings.
			label = sb.substring(0, sb.length() - 1);
		}
		jl.setText(HtmlTags.wrapHtml(label));
		GuiFactory.addRow(panel, jl, (JButton) null);
	}

	/**
	 * creates fields and gui elements
	 */
	public void createFields() {
		// Called from buildPanel before addFields. Both labels must exist before updateLabel runs
		// and before setItem writes idLabel, so an override has to call super.
		idLabel = GuiFactory.createLabel3("");
		typeLabel = GuiFactory.createLabel3("");
		// updateLabel calls the abstract getIcon and getTypeName, so those run during base
		// construction and must not depend on subclass fields set later in the subclass
		// constructor.
		updateLabel();
	}

	public String getTitle() {
		// Picks the create or the edit message, each formatted with getTypeName().
		return creating ? Messages.getString("abstracteditor.ti.create",
				getTypeName()) : Messages.getString(
				"abstracteditor.ti.edit", getTypeName());
	}

	protected abstract ImageIcon getIcon();

	public abstract String getTypeName();

	public void updateLabel() {
		ImageIcon icon = getIcon();
		typeLabel.setIcon(icon);
		typeLabel.setText(getTypeName());
	}

	public String checkNotEmpty(String pnr, String name) {
		// Returns null when the value has a non-blank character, and otherwise an error message
		// naming the field: null, "" and "   " all yield the message, while " x " passes.
		String msg = pnr != null && pnr.trim().length() >= 1 ? null : Messages
				.getString("generic.er.fieldmaynotbeempty",
						name);
		return msg;
	}

	public static <S extends Item<S>> AbstractBlockEditor<?> createEditor(
			Class<S> clazz, boolean ownListener, boolean newCreation) {
		// Same as createEditorFull with fullWidth false.
		return createEditorFull(clazz, ownListener, false, newCreation);
	}

	/**
	 * create the main editor component
	 * 
	 * @param clazz
	 * @param ownListener
	 * @param fullWidth
	 *            full width
	 * @param newCreation
	 *            new creation
	 * @return the created editor panel
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createEditorFull(
			Class<S> clazz, boolean ownListener, boolean fullWidth,
			boolean newCreation) {
		// Classes are compared with equals, so only the exact class matches and a subclass of a
		// listed class falls through to the error branch. The PolarityItem branch passes only
		// ownListener and fullWidth, so newCreation is not used for it.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new MultiChoiceQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(RankingQuestion.class)) {
			return new RankingQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(Question.class)) {
			return new ScaledAnswerRangeEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(PolarityItem.class)) {
			return new PolarityEditor(ownListener, fullWidth);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new TextLinesQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new FormulaQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new GeoEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new UploadQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(NumberItem.class)) {
			return new NumberQuestionEditor2(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new WildcardEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new DateQuestionEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(Stamp.class)) {
			// Stamp, Context2, DistanceItem and PageBreakItem editors take no fullWidth
			// argument, so it is ignored for them.
			return new ImageEditor(ownListener, false, newCreation);
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			return new TextEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(ExplanationElement.class)) {
			return new ExplanationEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(Survey.class)) {
			return new CatalogEditPanel(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(Overlay.class)) {
			return new QuestionBatteryEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new QuestionBlockEditor2(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(Context2.class)) {
			return new IndicatorPanel(ownListener, false, newCreation);
		} else if (clazz.equals(DistanceItem.class)) {
			return new DistanceEditor(ownListener, false, newCreation);
		} else if (clazz.equals(PageBreakItem.class)) {
			return new LanguageSelectionEditor(ownListener, false, newCreation, true);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, fullWidth, newCreation);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, fullWidth, newCreation);
		} else {
			// The exception is created only to put a stack trace into the log. It is not thrown,
			// and the caller receives null and has to handle it.
			LOG.log(Level.SEVERE,
					"Could not find editor for class " + clazz,
					new IllegalStateException());
		}
		return null;
	}

	/**
	 * instantiates custom editor for item class
	 *
	 * @param clazz
	 * @param ownListener
	 *            use internal listener
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createEditorSimple(
			Class<S> clazz, boolean ownListener) {
		// Delegates with fullWidth false.
		return createReadOnlyEditor(clazz, ownListener, false);
	}

	public static <S extends Item<S>> AbstractBlockEditor<?> createReadOnlyEditor(
			Class<S> clazz, boolean ownListener, boolean fullWidth) {
		// Only the Overlay, QuestionBlock2, Vignette and ExamPart branches use fullWidth. Context2
		// has no branch here, so it gets null.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new MultipleChoiceOptionsEditor(ownListener, false);
		} else if (clazz.equals(RankingQuestion.class)) {
			return new RankingQuestionReadOnlyEditor(ownListener, false);
		} else if (clazz.equals(Question.class)) {
			return new ScaledSliderEditor(ownListener, false);
		} else if (clazz.equals(PolarityItem.class)) {
			return new PolarityEditor(ownListener, false);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new PaperFreeTextQuestionEditor(ownListener, false);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new PaperFormulaQuestionEditor(ownListener, false, false);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new CommonFieldsEditor(ownListener, false, false, false);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new CommonFieldsEditor2(ownListener, false, false, false);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeElementEditor(ownListener, false);
		} else if (clazz.equals(NumberItem.class)) {
			return new NumberItemReadOnlyEditor(ownListener, false);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new FormatDisplayEditor(ownListener, false, false);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new DateEditor(ownListener, false);
		} else if (clazz.equals(Stamp.class)) {
			return new PaperEditor2(ownListener, false, false);
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			AbstractBlockEditor<?> editor = new TextEditor(ownListener, false, false, false);
			// setVisibleFlag(false) also sets readOnly to false.
			editor.setVisibleFlag(false);
			return editor;
		} else if (clazz.equals(ExplanationElement.class)) {
			return new QuestionNumberEditor2(ownListener, false);
		} else if (clazz.equals(Survey.class)) {
			return new CatalogEditor(ownListener, false, false, false);
		} else if (clazz.equals(Overlay.class)) {
			return new MultipleChoiceBatteryPanel(ownListener, fullWidth);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new NumberedBlockEditor(ownListener, false, fullWidth);
		} else if (clazz.equals(DistanceItem.class)) {
			return new DistanceEditor(ownListener, false, false);
		} else if (clazz.equals(PageBreakItem.class)) {
			return new LanguageSelectionEditor(ownListener, false, false, true);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, fullWidth, false);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, fullWidth, false);
		} else {
			LOG.log(Level.SEVERE,
					"Could not find editor for class " + clazz,
					new IllegalStateException());
		}
		return null;
	}

	public static <S extends Item<S>> AbstractBlockEditor<?> createNoSubmitEditorSimple(
			Class<S> clazz, boolean ownListener) {
		// Delegates with fullWidth false.
		return createNoSubmitEditor(clazz, ownListener, false);
	}

	/**
	 * @param clazz
	 * @param ownListener
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createNoSubmitEditor(
			Class<S> clazz, boolean ownListener, boolean fullWidth) {
		// Apart from the Vignette and ExamPart branches, every branch passes false instead of
		// ownListener and ignores fullWidth. RankingQuestion, PolarityItem, Context2 and
		// DistanceItem have no branch and get null. Unlike the other factories, a miss here is
		// logged without a stack trace.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new McQuestionEditor(false, false);
		} else if (clazz.equals(Question.class)) {
			return new ScaledSliderEditor(false, false);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new FreeTextQuestionEditor(false, false, false);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new FormulaEditor(false, false, false, false);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new CommonFieldsEditor(false, false, false, false);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new CommonFieldsEditor2(false, false, false, false);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeViewEditor(false, false, false);
		} else if (clazz.equals(NumberItem.class)) {
			return new NumberQuestionEditor(false, false, false);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new FormatDisplayEditor(false, false, false);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new DateQuestionEditor(false, false, false, false);
		} else if (clazz.equals(Stamp.class)) {
			ImageEditor imageEditor = new ImageEditor(false, false, false, false);
			// As for the other hidden editors, setVisibleFlag(false) clears readOnly along with
			// typeVisible.
			imageEditor.setVisibleFlag(false);
			return imageEditor;
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			TextEditor textEditor = new TextEditor(false, false, false, false);
			textEditor.setVisibleFlag(false);
			return textEditor;
		} else if (clazz.equals(ExplanationElement.class)) {
			return new ExplanationViewer(false, false, false);
		} else if (clazz.equals(Survey.class)) {
			return new CatalogEditor(false, false, false, false);
		} else if (clazz.equals(Overlay.class)) {
			return new BatteryQuestionEditor(false, false, false, false);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new QuestionBlockEditor<>(false, false, false, false);
		} else if (clazz.equals(PageBreakItem.class)) {
			return new LanguageSelectionEditor(false, false, false, false);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, fullWidth, false);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, fullWidth, false);
		} else {
			LOG.log(Level.SEVERE, "Could not find editor for class " + clazz);
		}
		return null;
	}

	public static <S extends Item<S>> AbstractBlockEditor<?> createNoSubmitEditorSimple2(
			Class<S> clazz, boolean ownListener) {
		// Reaches the private createPlainEditor with fullWidth false; this is its only caller in
		// this class.
		return createPlainEditor(clazz, ownListener, false);
	}

	private static <S extends Item<S>> AbstractBlockEditor<?> createPlainEditor(
			Class<S> clazz, boolean ownListener, boolean fullWidth) {
		// fullWidth is used only by the Vignette and ExamPart branches, and the
		// MultipleChoiceQuestion branch ignores ownListener. Context2, DistanceItem and
		// PageBreakItem have no branch and get null.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new MultipleChoicePlainEditor();
		} else if (clazz.equals(RankingQuestion.class)) {
			RankingQuestionEditor questionEditor = new RankingQuestionEditor(ownListener, false, false, false);
			questionEditor.setVisibleFlag(false);
			return questionEditor;
		} else if (clazz.equals(Question.class)) {
			return new QuestionPlainEditor(ownListener);
		} else if (clazz.equals(PolarityItem.class)) {
			return new FilteredPolarityEditor(ownListener);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new FreeTextQuestionEditor(ownListener, false, false);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new FormulaEditor(ownListener, false, false, false);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new CommonFieldsEditor(ownListener, false, false, false);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new CommonFieldsEditor2(ownListener, false, false, false);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeViewEditor(ownListener, false, false);
		} else if (clazz.equals(NumberItem.class)) {
			return new FilteredBlockEditor(ownListener);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new FormatDisplayEditor(ownListener, false, false);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new FilteredBlocksEditor(ownListener);
		} else if (clazz.equals(Stamp.class)) {
			AbstractBlockEditor<?> editor = new ImageEditor(ownListener, false, false);
			editor.setVisibleFlag(false);
			return editor;
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			AbstractBlockEditor<?> editor = new TextEditor(ownListener, false, false, false);
			editor.setVisibleFlag(false);
			return editor;
		} else if (clazz.equals(ExplanationElement.class)) {
			return new ExplanationViewer(ownListener, false, false);
		} else if (clazz.equals(Survey.class)) {
			return new CatalogEditor(ownListener, false, false, false);
		} else if (clazz.equals(Overlay.class)) {
			return new BatteryQuestionEditor(ownListener, false, false, false);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new FilterEditor2(ownListener, false);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, fullWidth, false);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, fullWidth, false);
		} else {
			LOG.log(Level.SEVERE,
					"Could not find editor for class " + clazz,
					new IllegalStateException());
		}
		return null;
	}

	public abstract T getDefaultItem();

	public abstract void resetFields();

	public void setItem(T item) {
		// Precondition: item is not null and createFields has run, since idLabel is written.
		// Notifications stay muted for the whole load; if a call in between throws, enableChanges
		// is skipped and the editor stays muted. The item's language replaces any language set
		// through setLanguage.
		disableChanges();
		this.item = item;
		this.language = item.getLanguage();
		// Read-only choice: a non-editable item takes the fullWidth flag, an editable one takes
		// typeVisible. For example, an editable item in an editor with typeVisible true (its
		// initial value) ends up read-only; after setVisibleFlag(false) it does not.
		if (!item.isEditable()) {
			setReadOnly(isFullWidth());
		} else {
			setReadOnly(typeVisible);
		}
		idLabel.setText(item.getIdText(true));
		enableChanges();
	}

	public void setReadOnly(boolean readOnly) {
		// Reached from setItem and setVisibleFlag; QbEditor overrides it to pass the flag on to
		// its text fields.
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isVisible() {
		// Reports typeVisible, not the Swing visibility of the panel.
		return typeVisible;
	}

	public void setVisibleFlag(boolean visible) {
		// typeVisible and readOnly always receive the same value here.
		this.typeVisible = visible;
		setReadOnly(visible);
	}

	public abstract String getFormatHint();

	public void addListener(EditorDataListener2 listener) {
		listeners.add(listener);
	}

	public void bindValue(final Item<?> item,
			final QuestionBlock<?> questionBlock) {
		bindValueWithFlag(item, questionBlock, false);
	}

	public void bindValueWithFlag(final Item<?> item,
			final QuestionBlock<?> questionBlock, boolean notifyBlockOnly) {
		// Reports the change to CatalogPerspective.notifyChange unless changes are disabled, so
		// updates made inside setItem or other muted sections are not passed on. bindValue passes
		// notifyBlockOnly as false.
		if (!changesEnabled) {
			return;
		}
		CatalogPerspective.notifyChange(item, questionBlock, notifyBlockOnly);
	}

	protected void notifyListeners() {
		// Repeats the changesEnabled check, so a subclass calling this directly is muted the same
		// way as valueChanged.
		if (!changesEnabled) {
			return;
		}
		for (EditorDataListener2 edl : listeners) {
			edl.editorDataChanged();
		}
	}

	/**
	 * returns the swing component which is used as an editor
	 */
	public abstract JComponent getComponent();

	public T getItemValue() {
		// Returns the stored reference; nothing in this class copies field values into it.
		return item;
	}

	public void setLanguage(Language language) {
		// Only replaces the field: no field is refreshed here, and the next setItem overwrites it
		// with the item's language.
		this.language = language;
	}

	/**
	 * Writes the fields into the item; called after each change and on submit. Subclasses override
	 * this or {@link #saveItem(Item)}.
	 */
	public void showItem(T item) {
		saveItem(item);
	}

	/**
	 * Writes the fields into the item, the same as {@link #showItem(Item)}.
	 */
	public void saveItem(T item) {
		showItem(item);
	}

	/**
	 * Loads the item into the fields, the same as {@link #setItem(Item)}.
	 */
	public void loadItem(T item) {
		setItem(item);
	}

	public abstract void refresh();

	public void reload() {
		// Reloads the current item into the fields. Before any setItem the item is null, and the
		// call fails in setItem when it reads the language.
		setItem(item);
	}

	public String getSubtitle() {
		return null;
	}

	protected static void appendText(StringBuilder sb, String help) {
		sb.append(help);
	}

	/**
	 * instantiates custom editor for item class
	 *
	 * @param clazz
	 * @param ownListener
	 *            using the editor's own listener
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createEditorTyped(
			Class<S> clazz, boolean ownListener, boolean editing) {
		// editing is used only by the Vignette and ExamPart branches, where it takes the position
		// fullWidth has in the other factories. DistanceItem, PageBreakItem and Context2 have no
		// branch and get null.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new AnswerLayoutEditor(ownListener);
		} else if (clazz.equals(RankingQuestion.class)) {
			return new EmptyRankingEditor(ownListener);
		} else if (clazz.equals(Question.class)) {
			return new QuestionTextPaddingEditor(ownListener);
		} else if (clazz.equals(PolarityItem.class)) {
			return new ReadOnlyTextEditor(ownListener);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new ConfirmationEmailQuestionEditor(ownListener);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new BackgroundFormulaQuestionEditor(ownListener);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new LocationEditor(ownListener);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new ImageQuestionEditor(ownListener);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeBaseEditor(ownListener, false);
		} else if (clazz.equals(NumberItem.class)) {
			return new NumberViewEditor(ownListener);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new FormatInfoPanel(ownListener);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new DateInfoEditor(ownListener);
		} else if (clazz.equals(Stamp.class)) {
			return new TypedImageEditor(ownListener, false, false);
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			return new OnlineNoteEditor(ownListener, false, false, false);
		} else if (clazz.equals(ExplanationElement.class)) {
			return new ExplanationEditor2(ownListener, false);
		} else if (clazz.equals(Survey.class)) {
			return new McLayoutPanel(ownListener, false);
		} else if (clazz.equals(Overlay.class)) {
			return new BatteryLayoutEditor(ownListener, false);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new BaseBlockEditor<>(ownListener, false);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, editing, false);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, editing, false);
		} else {
			LOG.log(Level.SEVERE,
					"Could not find editor for class " + clazz,
					new IllegalStateException());
		}
		return null;
	}

	/**
	 * creates a new question panel with one row and one column
	 */
	protected TextAreaWithToolbar createDefaultQuestionPanel() {
		// One row, one column and every text style.
		return createQuestionPanel(1, 1, TextStyle2.getAllStyles());
	}

	protected TextAreaWithToolbar createQuestionPanel(int rows,
			int columns, @NotNull Set<TextStyle2> textStyles) {
		// The two help buttons come from separate createQuestionText calls, since a Swing
		// component can have only one parent. The editor's listener (possibly null) and the editor
		// itself are passed in, and getExtraOptions lets subclasses add toolbar fields.
		TextAreaWithToolbar result = new TextAreaWithToolbar(30000, listener, this, textStyles,
				Messages.getString(getQuestionTextKey()),
				createQuestionText(), createQuestionText(), rows, columns, getExtraOptions());
		// buildHorizontal is called here, before returning, and the tab traversal keys are set on
		// the component it returns.
		GuiFactory.setTabTraversalKeys((JComponent) result.buildHorizontal());
		return result;
	}

	protected String getQuestionTextKey() {
		return "questioneditor.questiontext";
	}

	protected IconButton2 createQuestionText() {
		// Builds a new button on each call; QbEditor overrides it to add the formula help.
		return GuiFactory.createUsageToolbarButton(formattingHelp, GuiFactory
				.buildHelpText(null,
						PdfDocumentUtils.paragraphAndTextFormatting, null));
	}

	protected FormField[] getExtraOptions() {
		// Hook for the extra toolbar fields passed by createQuestionPanel; the default is null.
		return null;
	}

	/**
	 * Same as {@link #createEditorWithIdsAndAnswers(Class, boolean, boolean, boolean)}: the editor
	 * with the texts of all languages, as the translation view shows it.
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createEditorWithIds(
			Class<S> clazz, boolean ownListener, boolean fullWidth,
			boolean wide) {
		return createEditorWithIdsAndAnswers(clazz, ownListener, fullWidth, wide);
	}

	/**
	 * @param clazz
	 * @param ownListener
	 * @param fullWidth
	 *            uses editor full width
	 * @param wide
	 *            uses view wide mode
	 * @return the question editor
	 */
	public static <S extends Item<S>> AbstractBlockEditor<?> createEditorWithIdsAndAnswers(
			Class<S> clazz, boolean ownListener, boolean fullWidth,
			boolean wide) {
		// DAnswerRange has a branch only in this factory. DistanceItem and PageBreakItem have no
		// branch and get null. For Vignette and ExamPart, false goes in the second argument and
		// fullWidth and wide follow.
		if (clazz.equals(MultipleChoiceQuestion.class)) {
			return new MultipleChoiceEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(RankingQuestion.class)) {
			return new AnswerListEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(NumberItem.class)) {
			return new LanguageAnswerEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(QuestionTextElement.class)) {
			return new RefusalAnswerPanel(ownListener, fullWidth, wide);
		} else if (clazz.equals(DateQuestion2.class)) {
			return new MultiLanguageDateEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(Survey.class)) {
			return new LanguageTextsPanel(ownListener, fullWidth, wide);
		} else if (clazz.equals(FreeTextQuestion.class)) {
			return new FreeTextSimpleEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(FormulaQuestion.class)) {
			return new ReplacementTextEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(GeoQuestion.class)) {
			return new ValueEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(ImageQuestion.class)) {
			return new UploadQuestionFieldsEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(PersonCodeItem.class)) {
			return new PersonCodeMultiLanguageEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(SubHeadingQuestion.class)) {
			return new LocalizedPopupEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(ExplanationElement.class)) {
			return new AbstractTextEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(Overlay.class)) {
			return new BatteryEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(QuestionBlock2.class)) {
			return new QuestionBlockPanel(ownListener, fullWidth, wide);
		} else if (clazz.equals(Question.class)) {
			return new PaperNoteEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(PolarityItem.class)) {
			return new PaperProfileEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(Stamp.class)) {
			return new MultiLanguageImageEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(DAnswerRange.class)) {
			return new ScaleQuestionEditor(ownListener, fullWidth, wide);
		} else if (clazz.equals(Vignette.class)) {
			return new VignetteEditor(ownListener, false, fullWidth, wide);
		} else if (clazz.equals(ExamPart.class)) {
			return new ExamPartEditor(ownListener, false, fullWidth, wide);
		} else if (clazz.equals(Context2.class)) {
			return new SurveyTextPage(ownListener, fullWidth, wide);
		} else {
			LOG.log(Level.SEVERE,
					"Could not find editor for class " + clazz,
					new IllegalStateException());
		}
		return null;
	}

	/**
	 * Hooks with empty bodies here; subclasses may override them.
	 */
	public void onTypeSelected(Survey catalog) {
	}

	public void onValueSet(QuestionBlock<?> questionBlock) {
	}

	public String getHint() {
		// Same as getFormatHint.
		return getFormatHint();
	}

	/**
	 * check permission
	 * @return true if item can be edited
	 */
	public boolean canEdit() {
		// With no item, or an item with no owner, editing is allowed. Otherwise the owner's area
		// must be null or the very same object as Application.getProject(). The check uses ==, so
		// an equal but different instance denies editing.
		if (item == null || item.getOwner() == null) {
			return true;
		}
		Area2 area2 = item.getOwner().getArea();
		return area2 == null || area2 == Application.getProject();
	}

}

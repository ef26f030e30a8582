/*
 * Base editor for questions whose text may hold formulas: it builds the question text panel on a
 * filtered document, keeps a text alignment selector and checks formulas before a format hint is
 * shown. Text typed or pasted into that document goes through MathmlDocumentFilter, which wraps
 * MathML in [mathml]...[/mathml] markers, and through FormulaTextListener, which feeds the
 * preview. The static renderFormulas converts formulas and then replaces each marked block with a
 * short label. showItem loads a question into the fields and setItem(AbstractQuestion) writes the
 * fields back; saveItem and setItem(Item) delegate crosswise to these two.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NonNls;

public abstract class MathQuestionEditor<T extends AbstractQuestion<T>> extends QuestionTextEditor implements
		SelectionListener2 {

	static final Logger LOG = Logger.getLogger(MathQuestionEditor.class.getName());

	/**
	 * Captures, in group 1, a math element with or without a namespace prefix, together with its
	 * content, while allowing an optional xml wrapper and any surrounding text; DOTALL lets the
	 * match span lines.
	 */
	@NonNls
	final static Pattern MATHML_PATTERN = Pattern.compile(
			"(?:<xml[^>]*>)?.*(<(?:\\w+:)?math[^>]*>.*</(?:\\w+:)?math>).*(?:</xml>)?",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final String FORMULA_LABEL =
			" (" + Messages.getString("generic.formula") + ") ";
	@NonNls
	private static final String FORMULA_LABEL_ITALIC =
			" [i](" + Messages.getString("generic.formula") + ")[/i] ";

	/**
	 * Converts the text through MathConverter, then replaces every [mathml ... [/mathml] block,
	 * case-insensitive and across lines, with the chosen label. The lazy .*? makes each block end
	 * at its own closing marker, so two formulas become two labels. If conversion throws
	 * LatexCommandException, the whole text is replaced by a fixed marker, so no label replacement
	 * applies.
	 */
	public static String renderFormulas(String text, boolean withItalic) {
		String sub;
		if (withItalic) {
			sub = FORMULA_LABEL_ITALIC;
		} else {
			sub = FORMULA_LABEL;
		}
		String fixed = text;
		try {
			fixed = MathConverter.getInstance().convertToMathML(fixed);
		} catch (LatexCommandException e) {
			fixed = " [FEHLERHAFTE FORMEL] ";
		}
		// Pattern.quote keeps the brackets literal instead of treating them as a character class.
		return fixed.replaceAll("(?si:" + Pattern.quote("[mathml") + ".*?"
				+ Pattern.quote("[/mathml]") + ")", sub);
	}

	/*
	 * The names under which the display and export code asks for the same replacement, see
	 * renderFormulas.
	 */

	public static String format(String text, boolean withItalic) {
		return renderFormulas(text, withItalic);
	}

	public static String toPlainText(String text, boolean withItalic) {
		return renderFormulas(text, withItalic);
	}

	public static String renderMath(String text, boolean withItalic) {
		return renderFormulas(text, withItalic);
	}

	private DefaultValueComboBox<TextAlignment> alignment;

	/**
	 * Evaluates to 8: seven characters for "[mathml" plus one for the closing bracket.
	 * MathmlDocumentFilter looks back this far from the insert offset and compares the first seven
	 * characters.
	 */
	static final int MATHML_PREFIX_LENGTH = "[mathml".length()+1;

	protected MathQuestionEditor(boolean full, boolean canBeRequired, boolean showNotes,
			boolean playVideo) {
		super(full, canBeRequired, showNotes, playVideo);
	}

	@Override
	protected TextAreaWithToolbar createDefaultQuestionPanel() {
		TextAreaWithToolbar panel =
				new QuestionTextFieldImpl(30000, listener, this, TextStyle2.getAllStyles(),
						Messages.getString("questioneditor.questiontext"), createQuestionText(),
						createQuestionText(), getExtraOptions());
		// Swaps in a document with the MathML filter and the preview listener; true routes the
		// question text to the preview header.
		panel.setDocument(createDocument(this, true));
		return panel;
	}

	/**
	 * Each call creates its own filter and listener, so the documents share no state. The filter
	 * reads changesEnabled from parent to decide whether to rewrite text.
	 */
	protected static PlainDocument createDocument(AbstractBlockEditor<?> parent,
			final boolean showAsHeader) {
		PlainDocument document = new PlainDocument();
		document.setDocumentFilter(new MathmlDocumentFilter(parent));
		document.addDocumentListener(new FormulaTextListener(showAsHeader));
		return document;
	}

	@Override
	protected FormField[] getExtraOptions() {
		// The preview button and the character map are offered only while creating; null means the
		// toolbar gets no extra options.
		if (creating) {
			return new FormField[]{FormField.SMALL_GAP, KlausurView.createFormulaPreviewButton(),
					CharacterMapDialog.createWindow()};
		}
		return null;
	}

	/**
	 * Preview texts from KlausurView take priority. A single string is returned wrapped as HTML,
	 * and any other array fills the incorrect-formula message from its first four entries. Without
	 * preview texts, FormulaErrorFinder validates the question text directly. Null means there is
	 * no hint.
	 */
	@Override
	public String getFormatHint() {
		if (needsFormulaCheck()) {
			String[] strings = KlausurView.getPreviewTextsChecked();
			if (strings != null) {
				if (strings.length == 1) {
					return HtmlTags.wrapHtml(strings[0]);
				}
				return Messages.getString("exammceditor.er.mathml.question.incorrect", strings[0],
						strings[1], strings[2], strings[3]);
			} else {
				String checked = FormulaErrorFinder.validate(getQuestionText());
				if (checked != null) {
					return checked;
				}
			}
		}
		return null;
	}

	/**
	 * Whether the formulas in the question text have to be checked.
	 */
	protected boolean needsFormulaCheck() {
		return creating || (isVisible() && isReadOnly());
	}

	@Override
	protected IconButton2 createQuestionText() {
		return GuiFactory
				.createUsageToolbarButton(
						Messages.getString("exameditor.he.questiontext.title"),
						"<html><h2>"
								+ Messages.getString("exameditor.he.questiontext.intro")
								+ "</h2>" + PdfDocumentUtils.PARAGRAPH_AND_TEXT_FORMATTING
								+ "<br/><br/>" + PdfDocumentUtils.MATHML_OR_LATEX_HELP + "</html>");
	}

	@Override
	public void createFields() {
		super.createFields();
		alignment = GuiFactory.createEnumSelector(listener);
	}

	/**
	 * Writes the base fields into the question, then stores the alignment selector's current value
	 * as its type info.
	 */
	@Override
	public void setItem(AbstractQuestion question) {
		super.setItem((T) question);
		question.setTypeInfo(alignment.calculateWidth());
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		// The alignment row is laid out only when the online portal feature is not allowed. The
		// selector is still created and is still read when saving.
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			GuiFactory.addRow(panel, Messages.getString("exameditor.choosealignment"));
			panel.add(alignment, GROW_X);
		}
	}

	/**
	 * While changes are disabled, MathmlDocumentFilter passes text through unchanged, so stored
	 * text is not wrapped again on load. The loaded text is also pushed to the preview header.
	 */
	@Override
	public void showItem(AbstractQuestion question) {
		super.showItem((T) question);
		disableChanges();
		alignment.setValues(question.getDataSource(), question.getTypeInfo());
		updateAlignmentEnabled();
		KlausurView.setPreviewHeader(getQuestionText());
		enableChanges();
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		if (creating) {
			// New questions take their default alignment from the first catalog when one exists,
			// or else from the survey default.
			Survey survey = SingleCatalogDesigner.getFirstCatalog();
			TextAlignment typeInfo;
			if (survey != null) {
				typeInfo = survey.getAlignment();
			} else {
				typeInfo = Survey.getDefaultAlignment();
			}
			alignment.setValues(typeInfo, null);
		}
		enableChanges();
	}

	@Override
	public void bindValueWithFlag(Item block, QuestionBlock oldContext,
			boolean newExisting) {
		super.bindValueWithFlag(block, oldContext, newExisting);
		// Refreshes every view after binding so they show the changed item.
		Application.refreshAll();
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		updateAlignmentEnabled();
	}

	protected void applyAlignment(AbstractQuestion<?> newQuestion) {
		newQuestion.setTypeInfo(alignment.calculateWidth());
	}

	private void updateAlignmentEnabled() {
		// Enablement follows the exam model's read-only state, not the flag passed to setReadOnly.
		alignment.setEnabled(!KlausApplication.getExamModel().isReadOnly());
	}

	/**
	 * saveItem writes the fields into the block through setItem(T), while setItem(Item) loads the
	 * block into the fields through showItem.
	 */
	@Override
	public void saveItem(Item block) {
		setItem((T) block);
	}

	@Override
	public void setItem(Item block) {
		showItem((T) block);
	}

}

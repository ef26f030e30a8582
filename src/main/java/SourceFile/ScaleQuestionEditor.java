/*
 * Edits the texts of a scale question in a main language and in a list of further languages, with
 * one single-line row per language in each group. createFields builds every label and row,
 * including twelve pre-built step groups. addFields then places them in a two-column panel inside
 * a scroll pane, so createFields must run first. loadQuestion fills the rows from a DAnswerRange
 * and chooses which groups show: either per-step answer texts or left and right end labels, plus
 * the optional scale text and refusal answer. getFormatHint checks the edited fields against the
 * stored question, and saveQuestion writes them back using the flags and counts captured at load.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ScaleQuestionEditor extends AbstractBlockEditor {

	private static final Logger logger = Logger.getLogger(ScaleQuestionEditor.class.getName());

	private JLabel scaleTextLabel;
	/**
	 * In each row list, index 0 is the main language and index i+1 is the i-th entry of languages;
	 * the same holds for every other list of rows below.
	 */
	private List<SingleLineLanguageTextRow> scaleTextAnswers;

	private JLabel leftLabelLabel;
	private List<SingleLineLanguageTextRow> leftLabelAnswers;
	
	private JLabel rightLabelLabel;
	private List<SingleLineLanguageTextRow> rightLabelAnswers;
	
	private JLabel refuseLabel;
	private List<SingleLineLanguageTextRow> refuseAnswers;
	
	/**
	 * There is one label and one row group per scale step, fixed at twelve by createFields, so a
	 * question with more than twelve steps makes loadQuestion fail on get.
	 */
	private List<JLabel> answerNumberLabels;
	private List<List<SingleLineLanguageTextRow>> answerRows;
	
	private MigPanel panel2;
	private JScrollPane scrollPane;
	
	/**
	 * True when the question has per-step labels; the step rows are then shown and saved instead
	 * of the left and right end labels.
	 */
	private boolean coded;
	/**
	 * Read from the main-language texts at load, and written back into every language's map on
	 * save only when true.
	 */
	private boolean histogramCoded;
	
	private List<Language> languages;
	/**
	 * Holds the step count of the last loaded question; validateAnswer and saveQuestion loop over
	 * it too, so they depend on loadQuestion having run.
	 */
	private int answerCount;

	/**
	 * Both flags are set from the main-language texts at load; when one is false, saveQuestion
	 * leaves the question's refusal or scale text untouched.
	 */
	private boolean refuseEnabled;

	private boolean scaleTextEnabled;

	protected ScaleQuestionEditor(boolean fullWidth,
							 boolean isNew,
							 boolean showBorders) {
		super(fullWidth, false, isNew, showBorders);
	}

	@Override
	protected final void addFields(MigPanel panel) {
		super.addFields(panel);

		// hideMode(3) makes a hidden component take no space, so groups hidden by loadQuestion
		// leave no gaps; each label spans both columns above its rows.
		panel2.add(scaleTextLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(scaleTextAnswers, panel2);
		
		panel2.add(leftLabelLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(leftLabelAnswers, panel2);
		
		// The step groups sit between the left and right end labels, following the direction of
		// the scale.
		int size = answerRows.size();
		for (int i=0;i<size;i++) {
			panel2.add(answerNumberLabels.get(i),
					new CC().spanX().alignX("left").hideMode(3));
			LanguageTextRow.addAllTo(answerRows.get(i), panel2);
		}
		
		panel2.add(rightLabelLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(rightLabelAnswers, panel2); 
		
		panel2.add(refuseLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(refuseAnswers, panel2); 
		
		// Only the scroll pane goes into the outer panel, where it grows to take the remaining
		// space.
		panel.add(scrollPane, new CC().grow().push().spanX().alignX("left"));
	}

	@Override
	public void createFields() {
		super.createFields();
		
		leftLabelLabel = ComponentFactory.createLabel("Beschriftung links", UiConstants.BODY_BOLD_FONT);
		leftLabelAnswers = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 35, listener);

		rightLabelLabel = ComponentFactory.createLabel("Beschriftung rechts", UiConstants.BODY_BOLD_FONT);
		rightLabelAnswers = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 35, listener);
		
		refuseLabel = ComponentFactory.createLabel("Verweigerung", UiConstants.BODY_BOLD_FONT);
		refuseAnswers = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 35, listener);
		
		scaleTextLabel = ComponentFactory.createLabel("Text über der Skala", UiConstants.BODY_BOLD_FONT);
		scaleTextAnswers = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 100, listener);
		
		// Twelve step groups are built up front and later only shown or hidden, which caps the
		// number of steps this editor can show.
		answerNumberLabels = new ArrayList<>(12);
		answerRows = new ArrayList<>(12);
		
		for (int i=0;i<12;i++) {
			answerNumberLabels.add(ComponentFactory.createLabel("", UiConstants.BODY_BOLD_FONT));
			answerRows.add(SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener));
		}
		
		
		// Two columns: the first is right-aligned, and the second is left-aligned and grows;
		// wrapAfter(2) starts a new line after each pair.
		panel2 = new MigPanel(new LC().wrapAfter(2).maxWidth("400").insetsAll("0"),
				new AC().align("right").gap().align("left").grow());
		scrollPane = ComponentFactory.createScrollPane((Component) panel2);
		scrollPane.setBorder(null);
	}
	
	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.ANSWERRANGE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.ANSWERRANGE.getLabel();
	}
	
	// field index 0 holds the main language, the following indices the additional languages
	public void loadQuestion(DAnswerRange question) {
		super.loadItem(question);
		disableChanges();
		// A full-width editor may change every language; otherwise each language asks
		// question.canEdit, here for the main language.
		boolean editable = isFullWidth() || question.canEdit(language);

		Map<ScaleAnswer, String> texts = question.textsFor(language);
		
		// Boolean.valueOf yields true only for the text "true" in any letter case, so a missing
		// entry (null) gives false.
		histogramCoded = Boolean.valueOf(texts.get(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS));
		
		String refuseAnswer = texts.get(ScaleAnswer.REFUSE);
		// The refusal and scale-text groups are shown only when the main language has non-blank
		// text for them.
		refuseEnabled = !Stuff.isBlank(refuseAnswer, true);
		
		String scaleTextAnswer = question.getScaleLabel(language);
		scaleTextEnabled = !Stuff.isBlank(scaleTextAnswer, true);
		
		coded = question.hasScaleLabels();
		
		answerCount = question.getSteps();
		
		leftLabelLabel.setVisible(!coded);
		rightLabelLabel.setVisible(!coded);
		
		languages = question.getLanguages();
		int size = languages.size();
		
		// Without per-step labels, only the start and end labels are shown, and every step group
		// is hidden further down.
		if (!coded) {

			SingleLineLanguageTextRow left = leftLabelAnswers.get(0);
			SingleLineLanguageTextRow right = rightLabelAnswers.get(0);
			left.showText(language, question.getStartLabel(language), true);
			left.setRowVisible(true);
			left.setEditableWithHint(editable);
			right.showText(language, question.getEndLabel(language), true);
			right.setRowVisible(true);
			right.setEditableWithHint(editable);
			// Further languages map to rows i+1; with two further languages, rows 1 and 2 are
			// filled and the next loop hides rows 3 onward.
			for (int i=0;i<size;i++) {
				if (i > leftLabelAnswers.size()) {
					break;
				}
				Language lang = languages.get(i);
				boolean editable2 = isFullWidth() || question.canEdit(lang);
				left = leftLabelAnswers.get(i+1);
				left.showText(lang, question.getStartLabel(lang), true);
				left.setRowVisible(true);
				left.setEditableWithHint(editable2);
				right = rightLabelAnswers.get(i+1);
				right.showText(lang, question.getEndLabel(lang), true);
				right.setRowVisible(true);
				right.setEditableWithHint(editable2);
			}
			for (int i=size+1;i<leftLabelAnswers.size();i++) {
				leftLabelAnswers.get(i).setRowVisible(false);
				rightLabelAnswers.get(i).setRowVisible(false);
			}
			
			int rowCount = answerRows.size();
			for (int i=0;i<rowCount;i++) {
				answerNumberLabels.get(i).setVisible(false);
				LanguageTextRow.setAllRowsVisible(answerRows.get(i), false);
			}
			
		} else {
			// Collects the steps whose main-language text is non-empty; only those steps are shown
			// in every language, so a step blank in the main language stays hidden even when
			// another language has text.
			Set<Integer> answersWithContent = new HashSet<>();
			for (int i=0;i<answerCount;i++) {
				List<SingleLineLanguageTextRow> row = answerRows.get(i);
				SingleLineLanguageTextRow answer = row.get(0);
				String text = texts.get(ScaleAnswer.fromScaleIndex(i));
				answer.showText(language, text, false);
				boolean isText = !Stuff.isEmpty(text);
				if (isText) {
					answersWithContent.add(i);
				}
				answer.setRowVisible(isText);
				// Step labels count from one, so index 0 gives "1. " followed by the range type's
				// item name.
				answerNumberLabels.get(i).setText((i+1)+". "+question.getRangeType().getItemName());
				answerNumberLabels.get(i).setVisible(isText);
				answer.setEditableWithHint(editable);
				
				// Hides the rows from index size+1 up, the slots for languages the question does
				// not have.
				int columns2hide = row.size()-1;
				for (int j=size;j<columns2hide;j++) {
					row.get(j+1).setRowVisible(false);
				}
			}

			for (int i=0;i<size;i++) {
				Language lang = languages.get(i);
				boolean editable2 = isFullWidth() || question.canEdit(lang);
				Map<ScaleAnswer, String> texts2 = question.textsFor(lang);
				// Each language shows its own texts, but visibility follows the main language as
				// collected above.
				for (int j = 0; j < answerCount; j++) {
					SingleLineLanguageTextRow field2 = answerRows.get(j).get(i+1);
					boolean isText = answersWithContent.contains(j);
					field2.showText(lang, texts2.get(ScaleAnswer.fromScaleIndex(j)), isText);
					field2.setRowVisible(isText);
					field2.setEditableWithHint(editable2);
				}
			}
			
			// Steps beyond the question's count are hidden; the loop relies on answerRows having
			// exactly twelve entries.
			for (int i=answerCount;i<12;i++) {
				SingleLineLanguageTextRow.setAllRowsVisible(answerRows.get(i), false);
				answerNumberLabels.get(i).setVisible(false);
			}
			
			LanguageTextRow.setAllRowsVisible(leftLabelAnswers, false);
			LanguageTextRow.setAllRowsVisible(rightLabelAnswers, false);
			
		}
		
		// Follows the same pattern as the end labels: row 0 for the main language, rows i+1 for
		// further languages, and the remaining rows hidden.
		scaleTextLabel.setVisible(scaleTextEnabled);
		if (scaleTextEnabled) {
			scaleTextAnswers.get(0).showText(language, scaleTextAnswer, true);
			scaleTextAnswers.get(0).setRowVisible(true);
			scaleTextAnswers.get(0).setEditableWithHint(editable);
			for (int i=0;i<size;i++) {
				if (i > scaleTextAnswers.size()) {
					break;
				}
				Language lang = languages.get(i);
				boolean editable2 = isFullWidth() || question.canEdit(lang);
				SingleLineLanguageTextRow field2 = scaleTextAnswers.get(i+1);
				field2.showText(lang, question.getScaleLabel(lang), true);
				field2.setRowVisible(true);
				field2.setEditableWithHint(editable2);
			}
			for (int i=size+1;i<scaleTextAnswers.size();i++) {
				scaleTextAnswers.get(i).setRowVisible(false);
			}
		} else {
			LanguageTextRow.setAllRowsVisible(scaleTextAnswers, false);
		}
		
		this.refuseLabel.setVisible(refuseEnabled);
		if (refuseEnabled) {
			refuseAnswers.get(0).showText(language, refuseAnswer, true);
			refuseAnswers.get(0).setRowVisible(true);
			refuseAnswers.get(0).setEditableWithHint(editable);
			for (int i=0;i<size;i++) {
				if (i > refuseAnswers.size()) {
					break;
				}
				Language lang = languages.get(i);
				boolean editable2 = isFullWidth() || question.canEdit(lang);
				SingleLineLanguageTextRow field2 = refuseAnswers.get(i+1);
				// Each further language takes its refusal text from its own texts under REFUSE.
				field2.showText(lang, question.textsFor(lang).get(ScaleAnswer.REFUSE), true);
				field2.setRowVisible(true);
				field2.setEditableWithHint(editable2);
			}
			for (int i=size+1;i<refuseAnswers.size();i++) {
				refuseAnswers.get(i).setRowVisible(false);
			}
		} else {
			LanguageTextRow.setAllRowsVisible(refuseAnswers, false);
		}
		
		// setupExtra runs before enableChanges, so the scroll reset also happens while changes are
		// disabled.
		setupExtra();
		enableChanges();
	}
	
	@Override
	protected void setupExtra() {
		// Scrolls back to the top-left, so each newly loaded question starts at its first group.
		scrollPane.getViewport().setViewPosition(new Point(0,0));
	}

	@Override
	public String getFormatHint() {
		// Only the main language's end labels must be filled here; the message from checkNotEmpty
		// is returned as soon as one is empty.
		if (!coded) {
			String m;
			m = checkNotEmpty(leftLabelAnswers.get(0).getText(),language.getDisplayName()+": Beschriftung links");
			if (m != null) {
				return m;
			}
			m = checkNotEmpty(rightLabelAnswers.get(0).getText(),language.getDisplayName()+": Beschriftung rechts");
			if (m != null) {
				return m;
			}
		}
		// Only a full-width editor checks further: it validates the main language at row 0, then
		// each further language at row i+1, and returns the first message found, or null when all
		// pass.
		if (isFullWidth()) {
			String m;
			m = validateAnswer(language, 0);
			if (m != null) {
				return m;
			}
			// The languages come from the stored question, not from the list captured at load.
			List<Language> languages2 = ((DAnswerRange) item).getLanguages();
			int size = languages2.size(); 
			for (int i=0; i<size;i++) {
				m = validateAnswer(languages2.get(i), i+1);
				if (m != null) {
					return m;
				}
			}
			
		}
		
		return null;
	}

	/**
	 * Rejects removals only: a text that is non-empty in the stored question but blank in the
	 * matching field gives a message, while adding text or leaving both empty passes. For example,
	 * if the stored question has a refusal text for this language and that refusal field has been
	 * cleared, the first message is returned.
	 */
	private String validateAnswer(Language lang, int index) {
		
		boolean r1 = !Stuff.isEmpty(((DAnswerRange) item).textsFor(lang).get(ScaleAnswer.REFUSE));
		boolean r2 =  !Stuff.isBlank(refuseAnswers.get(index).getText(), true);
		if (r1 && !r2) {
			return lang.getDisplayName()+": Sie dürfen die Verweigerungsantwort nicht entfernen.";
		}
		
		r1 =  !Stuff.isEmpty(((DAnswerRange) item).getScaleLabel(lang));
		r2 =  !Stuff.isBlank(scaleTextAnswers.get(index).getText(), true);
		if (r1 && !r2) {
			return lang.getDisplayName()+": Sie dürfen den Text über der Skala nicht entfernen.";
		}
		
		// Decided by the stored question, so this checks the step rows or the end labels to match
		// the way loadQuestion filled them.
		if (((DAnswerRange) item).hasScaleLabels()) {
			for (int j = 0; j < answerCount; j++) {
				String t1 = ((DAnswerRange) item).textsFor(lang).get(ScaleAnswer.fromScaleIndex(j));
				String t2 = answerRows.get(j).get(index).getText();
				r1 = !Stuff.isEmpty(t1);
				r2 = !Stuff.isBlank(t2, true);
				if (r1 && !r2) {
					return lang.getDisplayName()+": Sie dürfen keine Antwort entfernen.";
				}
			}
		} else {
			r1 =  !Stuff.isEmpty(((DAnswerRange) item).getStartLabel(lang));
			r2 =  !Stuff.isBlank(leftLabelAnswers.get(index).getText(), true);
			if (r1 && !r2) {
				return lang.getDisplayName()+": Sie dürfen die Beschriftung links nicht entfernen.";
			}
			r1 =  !Stuff.isEmpty(((DAnswerRange) item).getEndLabel(lang));
			r2 =  !Stuff.isBlank(rightLabelAnswers.get(index).getText(), true);
			if (r1 && !r2) {
				return lang.getDisplayName()+": Sie dürfen die Beschriftung rechts nicht entfernen.";
			}
			
		}

		return null;	
	}
	
	

	@Override
	public JComponent getComponent() {
		return null;
	}

	public DAnswerRange getQuestion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFields() {
		// not implemented
	}

	public void saveQuestion(DAnswerRange question) {
		// Builds a fresh map per language holding the step texts and, when set, the histogram
		// flag; the refusal text is written separately afterwards through setRefuse.
		if (coded) {
			
			Map<ScaleAnswer, String> map = new HashMap<>();
			if (histogramCoded) {
				map.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(Boolean.TRUE));
			}
			// Every step up to answerCount is written, including steps hidden at load, whose
			// fields keep what loadQuestion put in them.
			for (int j = 0; j < answerCount; j++) {
				String t1 = answerRows.get(j).get(0).getText();
				map.put(ScaleAnswer.fromScaleIndex(j),t1);
			}
			question.setTexts(language,map);
			
			int size = languages.size(); 
			for (int i=0;i<size;i++) {
				Language lang = languages.get(i);
				Map<ScaleAnswer, String> map2 = new HashMap<>();
				if (histogramCoded) {
					map2.put(ScaleAnswer.OPTION_CODED_HISTOGRAM_ANSWERS, String.valueOf(Boolean.TRUE));
				}
				for (int j = 0; j < answerCount; j++) {
					map2.put(ScaleAnswer.fromScaleIndex(j), answerRows.get(j).get(i+1).getText());
				}
				question.setTexts(lang, map2);
			}
			
		} else {
			// Start and end labels are written for the main language from row 0 and for each
			// further language from row i+1.
			question.setStartLabel(language, leftLabelAnswers.get(0).getText());
			question.setEndLabel(language, rightLabelAnswers.get(0).getText());
			
			int size = languages.size();
			for (int i=0;i<size;i++) {
				question.setStartLabel(languages.get(i), leftLabelAnswers.get(i+1).getText());
			}
			int size2 = languages.size();
			for (int i=0;i<size2;i++) {
				question.setEndLabel(languages.get(i), rightLabelAnswers.get(i+1).getText());
			}
		}
		// Written only when the group was shown at load, so a question loaded without scale text
		// gets none written here.
		if (scaleTextEnabled) {
			String text0 = scaleTextAnswers.get(0).getText();
			question.setScaleLabel(language, text0);
			int size = languages.size();
			for (int i=0;i<size;i++) {
				question.setScaleLabel(languages.get(i), scaleTextAnswers.get(i+1).getText());
			}
		}
		if (refuseEnabled) {
			String refuseText = refuseAnswers.get(0).getText();
			question.setRefuse(language, refuseText);
			int size = languages.size();
			for (int i=0;i<size;i++) {
				question.setRefuse(languages.get(i), refuseAnswers.get(i+1).getText());
			}
		}
		
		// Called last, after all texts are set on the question.
		bindValueWithFlag(question, question.getBinding(), true);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Every row group gets the same flag, including the hidden step rows.
		SingleLineLanguageTextRow.setAllEditable(scaleTextAnswers, readOnly);
		SingleLineLanguageTextRow.setAllEditable(leftLabelAnswers, readOnly);
		SingleLineLanguageTextRow.setAllEditable(rightLabelAnswers, readOnly);
		SingleLineLanguageTextRow.setAllEditable(refuseAnswers, readOnly);
		for (List<SingleLineLanguageTextRow> row : answerRows) {
			SingleLineLanguageTextRow.setAllEditable(row, readOnly);
		}
	}
	
	@Override
	public void refresh() {
		// Refreshes every group, whether it is currently shown or hidden.
		SingleLineLanguageTextRow.refreshAll(scaleTextAnswers);
		SingleLineLanguageTextRow.refreshAll(leftLabelAnswers);
		SingleLineLanguageTextRow.refreshAll(rightLabelAnswers);
		SingleLineLanguageTextRow.refreshAll(refuseAnswers);
		for (List<SingleLineLanguageTextRow> row : answerRows) {
			SingleLineLanguageTextRow.refreshAll(row);
		}
	}

	/**
	 * The cast throws ClassCastException for any block that is not a DAnswerRange.
	 */
	@Override
	public void saveItem(Item item) {
		saveQuestion((DAnswerRange) item);
	}

	@Override
	public void loadItem(Item item) {
		// Like saveItem, this accepts only a DAnswerRange.
		loadQuestion((DAnswerRange) item);
	}
	
	@Override
	public Item getDefaultItem() {
		return getQuestion();
	}
}

/*
 * A Swing form for creating, editing and deleting the answer type of one answer item on a PDF
 * page. buildForm must run before open, because open writes into the name field and spinners and
 * swaps buttons in panels that buildForm creates. open loads the item, converts its PDF rectangle
 * into a pixel selection for the highlight, and fills the fields. Spinner changes resize the
 * highlight only while updating is true. The New, Edit and Delete actions read this editor's
 * package-visible fields directly and write results back into the questionnaire maps and the item.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Rectangle;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import lombok.SneakyThrows;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class AnswerTypeEditor {

	private static final Logger LOG = Logger.getLogger(AnswerTypeEditor.class.getName());

	private ScrollablePanel actionPanel;
	private IconButton newButton;
	private IconButton editButton;
	private IconButton deleteButton;

	/**
	 * Used both as the cancel button's action and as the target that receives selections from this
	 * editor and its actions.
	 */
	ResetDefaultViewAction typeList;
	PdfPreview highlight;
	QuestionnaireDocument questionnaire;
	AnswerItem question;
	String currentName;
	/**
	 * Gates the spinner callbacks; setPageSize clears it while it writes several values, then
	 * resizes the highlight itself.
	 */
	private boolean updating;
	SpinnerField widthSpinner;
	SpinnerField heightSpinner;
	GenericTextField nameField;
	AnswerTypeMode mode;

	private int pageIndex;
	private ScrollablePanel editorPanel;
	private IconButton cancelButton;
	double pageHeight, pageWidth;

	/**
	 * Passed to MarkDetector.hasMark when the selected area is checked.
	 */
	private int tolerance = 200;

	public AnswerTypeEditor(double pageWidth, double pageHeight, ResetDefaultViewAction typeList, PdfPreview highlight, QuestionnaireDocument questionnaire) {
		this.typeList = typeList;
		this.highlight = highlight;
		this.questionnaire = questionnaire;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;

	}

	/**
	 * The answer must already have a value, since its display name is read at once; buildForm must
	 * have been called.
	 */
	public void open(AnswerItem answer, AnswerTypeMode mode, int pageIndex) {
		question = answer;
		this.mode = mode;
		this.pageIndex = pageIndex;

		currentName = question.getValue().getDisplayName();

		refreshLayout();
		DoubleRectangle rectangle = question.getBounds();


		typeList.setSelection(rectangle);


		int realX = Math.round(UnitConverter.toPixels((float) rectangle.x));
		// Flips the y axis: the PDF rectangle is measured from the bottom, the pixel selection
		// from the top. For pageHeight 29.7, y 2 and h 1, the top edge is 29.7 − 2 − 1 = 26.7
		// before pixel conversion.
		int realY = Math.round(UnitConverter.toPixels((float) (pageHeight - rectangle.y - rectangle.h)));
		int realW = Math.round(UnitConverter.toPixels((float) rectangle.w));
		int realH = Math.round(UnitConverter.toPixels((float) rectangle.h));
		highlight.setSelection(new Rectangle(realX, realY, realW, realH));


		// Set before the spinner values are written, so those writes also resize the highlight.
		updating = true;
		// The built-in type never puts its name in the field, so editing it starts with an empty
		// name.
		boolean isBuiltIn = currentName.equals("BUILTIN:");
		if (this.mode == AnswerTypeMode.EDIT_ANSWER_TYPE && !isBuiltIn) {
			nameField.setText(currentName);
		} else {
			nameField.setText("");
		}
		widthSpinner.setValue(rectangle.w);
		heightSpinner.setValue(rectangle.h);

		// Questions may be at most 1.5 × 1.5, and other items 20 × 28. These are the same upper
		// bounds that setPageSize clamps to.
		if (question.isEnabled()) {
			widthSpinner.setMaximum(Double.valueOf(1.5));
			heightSpinner.setMaximum(Double.valueOf(1.5));
		} else {
			widthSpinner.setMaximum(Double.valueOf(20.0));
			heightSpinner.setMaximum(Double.valueOf(28.0));
		}
	}

	private void updateButtons() {
		Map<String, AnswerType> map;
		if (question.isEnabled()) {
			map = questionnaire.questionsByKey;
		} else {
			map = questionnaire.optionsByKey;
		}

		if (mode == AnswerTypeMode.NEW_ANSWER_TYPE) {
			cancelButton.setEnabled(true);
		}
		if (mode == AnswerTypeMode.EDIT_ANSWER_TYPE) {
			// Removing before adding keeps each button in the panel only once when open runs
			// repeatedly.
			actionPanel.remove(newButton);
			actionPanel.add(editButton, new CC().growX().pushX().wrap());
			actionPanel.add(deleteButton, new CC().growX().pushX().wrap());

			// A map with fewer than two entries cannot lose one, which mirrors the guard in
			// DeleteAnswerTypeAction.
			if (map.size() < 2) {
				deleteButton.setEnabled(false);
				deleteButton.setToolTipText(Messages.getString("userqs.answertypeeditor.er.cannotdelete"));
			} else {
				deleteButton.setEnabled(true);
				deleteButton.setToolTipText("");
			}
			// The built-in type cannot be left through cancel while it is being edited.
			if (currentName.equals("BUILTIN:")) {
				cancelButton.setEnabled(false);
			} else {
				cancelButton.setEnabled(true);
			}

		} else {
			actionPanel.remove(editButton);
			actionPanel.remove(deleteButton);
			actionPanel.add(newButton, new CC().growX().spanX().pushX());
		}

		actionPanel.repaint();


	}

	private void refreshLayout() {

		editorPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));

		updateButtons();


	}


	public JComponent buildForm() {

		// Changes made while updating is false, as inside setPageSize, do not touch the highlight.
		widthSpinner = new ParsingSpinnerModel(0.0, 10000, 0.05, 0.01, () -> {
			if (updating) {
				updateWidth();
			}
		});
		heightSpinner = new ParsingSpinnerModel(0.0, 10000, 0.05, 0.01, () -> {
			if (updating) {
				updateHeight();
			}
		});


		nameField = GuiFactory.createSizedField(30);


		actionPanel = new ScrollablePanel(new LC().insets("0"));


		editorPanel = new ScrollablePanel(new LC().wrapAfter(2));

		editorPanel.add(GuiFactory.createLabel2(Messages.getString("userqs.answertypeeditor.label.name") + " "));
		editorPanel.add(nameField, new CC().growX());

		editorPanel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.width") + " "));
		editorPanel.add(widthSpinner.getSpinner(), new CC().growX());

		editorPanel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.height") + " "));
		editorPanel.add(heightSpinner.getSpinner(), new CC().growX());

		newButton = GuiFactory.createCommandButton2(newAction(), Messages.getString("userqs.answertypeeditor.new.ti"));
		editButton = GuiFactory.createCommandButton2(editAction(), Messages.getString("userqs.answertypeeditor.edit.ti"));
		deleteButton = GuiFactory.createCommandButton2(deleteAction(), Messages.getString("userqs.answertypeeditor.delete.ti"));
		// Cancel runs typeList itself rather than an AnswerTypeAction.
		cancelButton = GuiFactory.createCommandButton2(typeList, Messages.getString("generic.bt.cancel"));


		editorPanel.add(actionPanel, new CC().spanX().growX().wrap());
		editorPanel.add(cancelButton, new CC().spanX().growX());

		return editorPanel;

	}

	@NotNull
	private AnswerTypeAction newAction() {
		return new NewAnswerTypeAction(this);
	}

	@NotNull
	private AnswerTypeAction editAction() {
		return new EditAnswerTypeAction(this);
	}

	@NotNull
	private AnswerTypeAction deleteAction() {
		return new DeleteAnswerTypeAction(this);
	}


	@SneakyThrows
	void validatePosition() {
		// Only enabled or special items need a mark under the selection; everything else passes
		// without a check.
		if (!question.isEnabled() && !question.isSpecial()) {
			return;
		}

		DoubleRectangle selection = highlight.getSelectionPdf();

		// Uses the highlight's selection in PDF coordinates on the page given to open.
		// SneakyThrows lets the DetailedException below leave a method that declares no checked
		// exception.
		boolean hasMark = MarkDetector.hasMark(questionnaire.pdfFile.getPage(pageIndex), selection.x, selection.y, selection.getWidth(), selection.getHeight(), tolerance);
		if (!hasMark) {
			throw new DetailedException("Bitte positionieren Sie den hellen Bereich so, dass er für Zahlenwert- und Rangordnungsfragen eine weiße " +
					"oder mit sehr kleinen Punkten unmrandete Fläche umschließt. Für alle anderen Fragetypen sowie für sämtliche Verweigerungsantworten muss er ein " +
					"Ankreuzfeld auf Ihrem Fragebogen komplett und großzügig umschließen.");
		}
	}

	public JComponent buildHelpPanel() {
		ScrollablePanel helpPanel = new ScrollablePanel();
		helpPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("userqs.answertypeeditor.he.ti")));
		helpPanel.add(GuiFactory.createLabel3(Messages.getString("userqs.answertypeeditor.he.text")));
		return helpPanel;
	}

	/**
	 * Allows only letters, digits and '_': "a_1" passes, "a-b" fails at '-'. Null counts as clean
	 * because emptiness is checked separately.
	 */
	boolean hasIllegalChar(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return true;
			}
		}
		return false;
	}

	private void updateHeight() {
		// The spinner value is divided by the current zoom before it reaches the selection;
		// updateWidth does the same.
		highlight.setSelectionHeight(heightSpinner.getDouble() / highlight.getZoom());
	}

	private void updateWidth() {
		highlight.setSelectionWidth(widthSpinner.getDouble() / highlight.getZoom());
	}

	public String getTitle() {
		if (mode == AnswerTypeMode.NEW_ANSWER_TYPE) {
			return Messages.getString("userqs.answertypeeditor.new.ti");
		} else {
			return Messages.getString("userqs.answertypeeditor.edit.ti");
		}
	}

	/**
	 * The arguments are clamped and written to the spinners; the pageWidth and pageHeight fields
	 * are not changed. For an enabled item, 2.0 becomes 1.5 and 0.1 becomes 0.15. The callbacks
	 * are off meanwhile, and the highlight is resized once per side below.
	 */
	public void setPageSize(double pageWidth, double pageHeight) {
		updating = false;


		double shorterIsWidth, shorterIsHeight;
		if (question.isEnabled()) {
			shorterIsWidth = clamp(pageWidth, 0.150, 1.5);
			shorterIsHeight = clamp(pageHeight, 0.150, 1.5);
		} else {
			shorterIsWidth = clamp(pageWidth, 0.500, 20.0);
			shorterIsHeight = clamp(pageHeight, 0.500, 28.0);
		}

		widthSpinner.setValue(shorterIsWidth);
		heightSpinner.setValue(shorterIsHeight);

		highlight.setSelectionHeight(heightSpinner.getDouble() / highlight.getZoom());
		highlight.setSelectionWidth(widthSpinner.getDouble() / highlight.getZoom());
		updating = true;

	}

	/**
	 * Assumes min ≤ max; a value equal to a bound is returned unchanged.
	 */
	private double clamp(double value, double min, double max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}
}

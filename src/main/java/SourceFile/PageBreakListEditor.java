/*
 * Swing side-panel editor that shows questions and page breaks in one list, where each row's
 * position is a page number. Selecting a question exposes its rectangle for editing, and a
 * question that is not yet displayable is first placed on the page next to an earlier question.
 * Three things must stay in step: the list model, the layout's page-break collection, and each
 * row's page number and break index. insertPageBreakAt and removePageBreak update all three, then
 * refresh the toolbar. The helper action classes, the selection model and the renderer all work
 * directly on questionList and these methods.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
class PageBreakListEditor extends RectangleEditor<QuestionListItem> {
	static final Logger LOGGER = Logger.getLogger(PageBreakListEditor.class.getName());
	/**
	 * Gap left between a repositioned question and the one it follows: twice the preview's scaled
	 * margin plus 0.2.
	 */
	private static final double MARGIN = PdfPreview.scaledMargin * 2.0F + 0.2;

	/**
	 * Rows in display order, mixing QuestionListItem and PageBreak; the helper action classes read
	 * and change it directly.
	 */
	FormattedList<NumberedItem, ObservableListModel<NumberedItem>> questionList;
	/**
	 * Provides the page-break collection kept in step with the list's breaks, and the PDF page
	 * count that caps page numbers.
	 */
	private final QuestionnaireDocument layout;
	/**
	 * Holds only AdjustListeners; change and finished listeners go through the base class.
	 */
	private EventListenerList listenerList = new EventListenerList();

	private IconButton2 insertBreakAction, moveBreakUpAction, moveBreakDownAction, removeBreakAction,
		resetAction, autoAdjustAction;

	public PageBreakListEditor(float scaleX, float scaleY, QuestionnaireDocument layout) {
		super(scaleX, scaleY);
		// initList must run before initKeyBindings, which installs its bindings on the list that
		// initList creates.
		initList();
		this.layout = layout;
		initKeyBindings();
	}

	private void initList() {
		questionList = new FormattedList<>(new ObservableListModel<>(new LinkedList<NumberedItem>()));

		questionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		questionList.setSelectionModel(new RestrictedSelectionModel(this));
		questionList.setCellRenderer(new DisabledCellRenderer(this));

		// Runs on every selection change and may reposition the newly selected question through
		// createLeftModel.
		questionList.addListSelectionListener(new SelectionChangeListener4(this));
	}

	private void initKeyBindings() {
        // Enter is bound in all three input maps, so it runs SelectNextQuestionAction whether the
        // list, a child of it or any component in the window has focus.
        questionList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(UiConstants.KEY_ENTER, "selectNextQuestion");
        questionList.getInputMap(JComponent.WHEN_FOCUSED).put(UiConstants.KEY_ENTER, "selectNextQuestion");
        questionList.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(UiConstants.KEY_ENTER, "selectNextQuestion");
        questionList.getActionMap().put("selectNextQuestion", new SelectNextQuestionAction(this));

        // Mapping up and down to "none" binds them to an action name with no entry in the action
        // map, so the arrow keys do nothing in the list.
        questionList.getInputMap().put(UiConstants.KEY_UP, "none");
        questionList.getInputMap().put(UiConstants.KEY_DOWN, "none");
	}

	protected void addSelectionListener(ListSelectionListener selectionChangeListener) {
		questionList.addListSelectionListener(selectionChangeListener);
	}

	/**
	 * Returns the selected question, or null for a page break or no selection; a question that is
	 * not yet displayable is repositioned by reflowQuestion before it is returned.
	 */
	protected QuestionListItem createLeftModel() {
		QuestionListItem newSelection = createUpperModel();

		if (newSelection != null && !newSelection.isDisplayable()) {
			reflowQuestion(newSelection);
			questionList.repaint();
		}
		return newSelection;
	}

	protected QuestionListItem createUpperModel() {
		NumberedItem unmappedSelection = questionList.getSelectedValue();

		if (unmappedSelection instanceof QuestionListItem) {
			return (QuestionListItem) unmappedSelection;
		}
		return null;
	}

	/**
	 * Selects and scrolls to the first question in list order on the given page; page breaks are
	 * skipped, and finding no match clears the selection.
	 */
	protected void selectByPageNumber(int pageNumber) {
		for (NumberedItem item : questionList.getModel().snapshot()) {
			if (item instanceof QuestionListItem && item.getPosition() == pageNumber) {
				questionList.setSelectedValue(item, true);
				return;
			}
		}
		questionList.clearSelection();
	}

	/**
	 * Selects row 0 whatever its type; an empty list is left unselected.
	 */
	protected void createWidthModel() {
		if (questionList.getModel().getSize() > 0)
			questionList.setSelectedIndex(0);
	}

	protected void select(NumberedItem listItem) {
		questionList.setSelectedValue(listItem, true);
	}

	protected boolean createHeightModel() {
		// True only when there is a selection and it has at least one primary element.
		return (getSelection() != null && ! getSelection().getPrimaryElements().isEmpty());
	}

	protected void clearAll() {
		questionList.getModel().removeAll();
	}

	protected void addItems(Collection<NumberedItem> items) {
		questionList.getModel().addAll(items);
	}

	protected Collection<QuestionListItem> getQuestions() {
		// A HashSet, so list order is lost; callers that need order walk the model instead.
		Collection<QuestionListItem> result = new HashSet<>();

		for (NumberedItem item : questionList.getModel().snapshot()) {
			if (item instanceof QuestionListItem) {
				QuestionListItem question = (QuestionListItem) item;
				result.add(question);
			}
		}
		return result;
	}

	protected boolean hasMovableQuestions() {
		// True as soon as one question is found that is not yet displayable.
		for (QuestionListItem question : getQuestions()) {
			if (! question.isDisplayable()) {
				return true;
			}
		}
		return false;
	}

	protected List<QuestionListItem> getQuestionsOnPage(int pageNumber) {
		List<QuestionListItem> result = new ArrayList<>();

		for (QuestionListItem question : getQuestions()) {
			// Only displayable questions count, and the result follows HashSet order, not list
			// order.
			if (question.isDisplayable() && question.getPosition() == pageNumber) {
				result.add(question);
			}
		}
		return result;
	}

	/**
	 * Reposition a question beneath the previous displayable one (placed vertically or horizontally
	 * between the questions so as to appear on the same position as the previous one. Or - if
	 * there is no previous one - to the top.
	 *
	 * @param selectedQuestion the manually selected question
	 */
	void reflowQuestion(QuestionListItem selectedQuestion) {
		int selectedIndex = questionList.getSelectedIndex();
		// y grows upward (layoutItems moves to a new row by lowering y), so page height minus 4 is
		// a start line near the top, and x = 1 is near the left edge; both are the fallback when
		// no earlier question can be used.
		double baseLineY = roundToHundredths(getPageHeight() - 4.0F);
		double baseLineX = 1.;

		if (selectedIndex != 0) {
			// Scans upward for the nearest earlier question of the same block; that question
			// serves as the template whose element layout alignTo copies.
			for (int i = selectedIndex - 1; i >= 0; --i) {
				Object object = questionList.getModel().getElementAt(i);
				if (object instanceof QuestionListItem) {
					QuestionListItem firstParticipant = (QuestionListItem) object;

					if (isSameBlock(selectedQuestion, firstParticipant)) {
						DoubleRectangle firstParticipantBounds = firstParticipant.getBounds();
						QuestionListItem firstParticipantPrecedingQuestion = null;

						// The template's own predecessor on its page, if there is one, supplies
						// the vertical spacing to copy.
						if (i > 0) {
							firstParticipantPrecedingQuestion = findPrecedingQuestion(i, firstParticipant.getPosition());
						}
						QuestionListItem precedingQuestion =
							findPrecedingQuestion(selectedIndex, selectedQuestion.getPosition());
						double x, y;

						// Without a predecessor on the selected question's page, y goes to the
						// start line. With a predecessor but no predecessor for the template, y is
						// one MARGIN below the predecessor. Otherwise the template's distance from
						// its predecessor is reused.
						if (precedingQuestion == null) {
							y = baseLineY;
						} else {
							if (firstParticipantPrecedingQuestion == null) {
								DoubleRectangle prevBounds = precedingQuestion.getBounds();
								y = fitVertical(prevBounds.y - MARGIN, prevBounds.h + MARGIN, baseLineY);
							} else {
								DoubleRectangle firstParticipantPrevBounds = firstParticipantPrecedingQuestion.getBounds();
								double distY = firstParticipantPrevBounds.y - firstParticipantBounds.y;
								DoubleRectangle precedingQuestionBounds = precedingQuestion.getBounds();
								y = fitVertical(precedingQuestionBounds.y - distY + firstParticipantBounds.h, firstParticipantBounds.h + MARGIN, baseLineY);
							}
						}
						x = firstParticipantBounds.x;
						x = fitHorizontal(roundToHundredths(x), firstParticipantBounds.w + MARGIN, baseLineX);
						alignTo(selectedQuestion, firstParticipant, x, roundToHundredths(y));
						break;
					}
				}
			}
			// Reached when no template was found, or alignTo still left the question not
			// displayable. The elements are then flowed by layoutItems, starting below the
			// preceding question on the same page or at the start line.
			if (! selectedQuestion.isDisplayable()) {
				QuestionListItem precedingQuestion = findPrecedingQuestion(selectedIndex, selectedQuestion.getPosition());

				if (precedingQuestion == null) {
					alignTo(selectedQuestion, null, baseLineX, baseLineY);
				} else {
					DoubleRectangle prevBounds = precedingQuestion.getBounds();
					double x = roundToHundredths(prevBounds.x);

					x = fitHorizontal(x, prevBounds.w + MARGIN, baseLineX);
					alignTo(
						selectedQuestion, null,
						x,
						fitVertical(roundToHundredths(prevBounds.y - MARGIN), prevBounds.h + MARGIN, baseLineY)
					);
				}
			}
		} else {
			// Row 0 has nothing above it, so it goes straight to the start line.
			alignTo(selectedQuestion, null, baseLineX, baseLineY);
		}
		updateBounds(selectedQuestion);
	}

	/**
	 * Rebuilds the question's rectangle from its moved elements, shows it in the spinners and
	 * notifies the listeners.
	 */
	private void updateBounds(QuestionListItem question) {
		question.recomputeBounds();
		syncModels();
		fireChanged();
	}

	private double fitHorizontal(double x, double w, double baseLineX) {
		// Falls back when the element would start at or left of 0, or reach the right edge;
		// example: page width 21, x = 18, w = 4 gives 22 >= 21, so x becomes 1.
		if (x <= 0 || x + w >= getPageWidth()) {
			x = baseLineX;
		}
		return x;
	}

	private double fitVertical(double v, double eps, double baseLineY) {
		// Falls back when v is not above eps, since there would be no room left for the question
		// below it, or when v is at or above the top edge.
		if (v <= eps || v >= getPageHeight()) {
			v = baseLineY;
		}
		return v;
	}

	private boolean isSameBlock(QuestionListItem selectedQuestion, QuestionListItem candidateQuestion) {
		// Blocks match when both their primary and secondary id collections are equal; alignTo
		// relies on this to look up each of its ids in the template.
		return candidateQuestion.getPrimaryIds().equals(selectedQuestion.getPrimaryIds())
			&& candidateQuestion.getSecondaryIds().equals(selectedQuestion.getSecondaryIds());
	}

	/**
	 * Align all question elements of the selected question to the corresponding elements of the previous question
	 *
	 * @param selectedQuestion the manually selected question
	 * @param precedingQuestion the preceding question
	 * @param x target x coord for the alignment
	 * @param y target y coord for the alignment
	 */
	private void alignTo(QuestionListItem selectedQuestion, QuestionListItem precedingQuestion, double x, double y) {
		double x0 = x, y0 = y;
		// A lastHeight of -1 means the current row holds no element yet.
		double lastHeight = -1;

		if (precedingQuestion == null) {
			layoutItems(selectedQuestion, x0, x, y, lastHeight);
		} else {
			DoubleRectangle bounds0 = precedingQuestion.getBounds();
			DoubleRectangle prevBounds;
			DoubleRectangle rectangle;

			for (Integer primaryId : selectedQuestion.getPrimaryIds()) {
				AnswerItem srcItem = selectedQuestion.getPrimaryElement(primaryId);
				AnswerItem srcPrev = precedingQuestion.getPrimaryElement(primaryId);

				// Each element keeps its offset from the template's top-left corner, so the copy
				// hangs down from (x, y). Example: template y = 10, h = 5 and element y = 12 give
				// an offset of -3, so with y = 20 the copy lands at 17.
				prevBounds = srcPrev.getBounds();
				double x1 = prevBounds.x - bounds0.x;
				double y1 = prevBounds.y - bounds0.y - bounds0.h;
				rectangle = new DoubleRectangle(x1, y1, 0, 0);

				// Primary elements take over the template's whole value, while secondary elements
				// below only copy its width and height.
				srcItem.setValue(srcPrev.getValue());
				x1 = roundToHundredths(x0 + rectangle.x);
				y1 = roundToHundredths(y0 + rectangle.y);
				double w = roundToHundredths(prevBounds.w);
				double h = roundToHundredths(prevBounds.h);
				srcItem.setBounds(new DoubleRectangle(x1, y1, w, h));
			}
			for (Integer secondaryId : selectedQuestion.getSecondaryIds()) {
				AnswerItem srcItem = selectedQuestion.getSecondaryElement(secondaryId);
				AnswerItem srcPrev = precedingQuestion.getSecondaryElement(secondaryId);

				prevBounds = srcPrev.getBounds();
				double x1 = prevBounds.x - bounds0.x;
				double y1 = prevBounds.y - bounds0.y - bounds0.h;

				x1 = roundToHundredths(x0 + x1);
				y1 = roundToHundredths(y0 + y1);

				AnswerType value = srcItem.getValue();
				AnswerType answerTypePrev = srcPrev.getValue();

				value.setWidth(answerTypePrev.getWidth());
				value.setHeight(answerTypePrev.getHeight());
				srcItem.setBounds(new DoubleRectangle(x1, y1, prevBounds.w, prevBounds.h));
			}
		}
		// Rebuilds the question's overall rectangle from the moved elements.
		selectedQuestion.recomputeBounds();
	}

	protected void layoutItems(QuestionListItem selectedQuestion, double x0, double x, double y, double lastHeight) {
		// Flows elements left to right with 0.5 gaps, and each element hangs below y. When an
		// element would cross the right edge with 0.5 to spare, y drops by the tallest height in
		// the row plus 0.5. Example: page width 21, x0 = 1 and widths 8, 8, 8 give x = 1 and then
		// 9.5; the third needs 18 + 8.5 > 21, so it starts a new row at 1.
		for (AnswerItem item : selectedQuestion.getAllElements()) {
			double itemHeight = item.getValue().getHeight();
			double itemWidth = item.getValue().getWidth();

			if (x + itemWidth + 0.5 > getPageWidth()) {
				y -= (lastHeight + 0.5);
				lastHeight = -1;
				// An element too wide to fit even from x0 is pinned 0.5 from the right edge;
				// otherwise the new row starts at x0.
				if (x0 + itemWidth + 0.5 > getPageWidth()) {
					x = getPageWidth() - 0.5 - itemWidth;
				} else {
					x = x0;
				}
			}
			double x1 = roundToHundredths(x);
			double y1 = roundToHundredths(y - itemHeight);
			item.setBounds(new DoubleRectangle(x1, y1, itemWidth, itemHeight));
			x += itemWidth + 0.5;
			// Tracks the tallest element in the current row, which sets how far the next row
			// drops.
			lastHeight = Math.max(lastHeight, itemHeight);
		}
	}

	/**
	 * Rescales all elements of the displayed question according to the ratio of old and
	 * new bounds.
	 * @param oldBounds the bounds before rescaling
	 * @param newBounds the bounds after rescaling
	 */
	protected void rescaleSelected(DoubleRectangle oldBounds, DoubleRectangle newBounds) {
		// scale up or down
		double xScale = newBounds.w / oldBounds.w;
		// The question's rectangle keeps its origin and is scaled by the same factors;
		// RectangleTransform then applies this to the elements.
		double yScale = newBounds.h / oldBounds.h;
		DoubleRectangle oldQuestionBounds = getSelection().getBounds();
		DoubleRectangle newQuestionBounds = new DoubleRectangle(
			roundToHundredths(oldQuestionBounds.x), roundToHundredths(oldQuestionBounds.y),
			roundToHundredths(oldQuestionBounds.w * xScale), roundToHundredths(oldQuestionBounds.h * yScale)
		);
		// set bounds of selected item
		new RectangleTransform(this, getSelection(), oldQuestionBounds, newQuestionBounds).applyNewBounds();
		double diffX = newBounds.w - oldBounds.w;
		double diffY = newBounds.h - oldBounds.h;
		// The shift is the origin change minus half the size change, which splits the growth
		// evenly on both sides. Example: old x = 2, w = 4 and new x = 2, w = 6 give diffX = 2 and
		// moveX = -1.
		double moveX = roundToHundredths(newBounds.x - oldBounds.x - diffX / 2);
		double moveY = roundToHundredths(newBounds.y - oldBounds.y - diffY / 2);
		// move all elements by some x and y so that they lie inside the new bounds
		for (AnswerItem item : getSelection().getAllElements()) {
			DoubleRectangle itemBounds = item.getBounds();

			item.setBounds(new DoubleRectangle(itemBounds.x + moveX, itemBounds.y + moveY, itemBounds.w, itemBounds.h));
		}
		// calculate X- and Y-movement to stay inside page boundaries
		double maxRight = 0.;
		// The minimum trackers start at the page size and the maximum trackers at 0, so any
		// element on the page updates them.
		double minLeft = getPageWidth();
		double maxBottom = 0.;
		double minTop = getPageHeight();

		for (AnswerItem item : getSelection().getAllElements()) {
			DoubleRectangle itemBounds = item.getBounds();

			maxRight = Math.max(maxRight, itemBounds.x + itemBounds.w);
			minLeft = Math.min(minLeft, itemBounds.x);
			maxBottom = Math.max(maxBottom, itemBounds.y + itemBounds.h);
			minTop = Math.min(minTop, itemBounds.y);
		}
		// Any element outside the page pushes the whole group back inside. Overflow on the right
		// or bottom moves it back by the overflow.
		double moveLeft = 0., moveTop = 0., moveRight = 0., moveBottom = 0.;
		if (maxRight > getPageWidth()) {
			moveRight = maxRight - getPageWidth();
		}
		// Negative coordinates are pushed back to 0 in the same way, by adding the overflow.
		if (minLeft < 0.) {
			moveLeft = -minLeft;
		}
		if (maxBottom > getPageHeight()) {
			moveBottom = maxBottom - getPageHeight();
		}
		if (minTop < 0.) {
			moveTop = -minTop;
		}
		// move all items according to the previous calculations: push back into the page
		for (AnswerItem item : getSelection().getAllElements()) {
			DoubleRectangle itemBounds = item.getBounds();

			double x = itemBounds.x - moveRight + moveLeft;
			double y = itemBounds.y - moveBottom + moveTop;

			item.setBounds(new DoubleRectangle(x, y, itemBounds.w, itemBounds.h));
		}

		getSelection().recomputeBounds();
	}

	@Nullable
	private QuestionListItem findPrecedingQuestion(int selectedIndex, int pageNumber) {
		QuestionListItem precedingQuestion = null;

		for (int i = selectedIndex - 1; i >= 0; --i) {
			if (questionList.getModel().getElementAt(i) instanceof QuestionListItem) {
				precedingQuestion = (QuestionListItem) questionList.getModel().getElementAt(i);

				if (precedingQuestion.getPosition() != pageNumber) {
					precedingQuestion = null;
				}
				break;
			}
		}
		return precedingQuestion;
	}

	public void addAdjustListener(AdjustListener adjustListener) {
		listenerList.add(AdjustListener.class, adjustListener);
	}

	/**
	 * @see EventListenerList
	 */
	protected void fireAdjusted() {
		// Every listener is called synchronously, on the thread that fired.
		AdjustListener[] listeners = listenerList.getListeners(AdjustListener.class);

		for (AdjustListener listener : listeners) {
			listener.adjusted();
		}
	}

	@Override
	protected boolean isValidLeft(double left) {
		// The new left edge must keep the selected question's whole current width on the page.
		return (left >= 0 && left + getSelection().getBounds().w <= getPageWidth());
	}

	@Override
	protected boolean isValidUpper(double upper) {
		// The new bottom edge must keep the selected question's whole current height on the page.
		return (upper >= 0 && upper + getSelection().getBounds().h <= getPageHeight());
	}

	@Override
	protected boolean isValidWidth(double width) {
		// The width must exceed 0.1 and end strictly before the right edge, measured from the
		// current x; example: page width 21 and x = 15, so 5.9 passes and 6 fails.
		return width > 0.1 && getPageWidth() - getSelection().getBounds().x - width > 0.;
	}

	@Override
	protected boolean isValidHeight(double height) {
		// The height must exceed 0.1 and end strictly below the top edge, measured from the
		// current y.
		return height > 0.1 && getPageHeight() - getSelection().getBounds().y - height > 0.;
	}

	/**
	 * The question selected in the list, see {@link #getSelection()}.
	 */
	public QuestionListItem getSelectedItem() {
		return getSelection();
	}

	/**
	 * Same as {@link #addChangeListener(FinishedListener)}.
	 */
	public void addFinishedListener(FinishedListener listener) {
		addChangeListener(listener);
	}

	/**
	 * Shows the current bounds of the selected question in the spinners and redraws the list.
	 */
	public void refresh() {
		syncModels();
		questionList.repaint();
	}

	/**
	 * Lays out and redraws the list, e.g. after the questions were moved back to their default
	 * places.
	 */
	public void refreshView() {
		questionList.revalidate();
		questionList.repaint();
	}

	public void placeRectangle(DoubleRectangle newBounds) {
		// If RectangleTransform rejects newBounds, the selected question's original placement is
		// restored instead.
		RectangleTransform rectangleTransform = new RectangleTransform(this, getSelection(), newBounds);

		if (rectangleTransform.isValid())
			rectangleTransform.applyNewBounds();
		else
			rectangleTransform.restoreOriginal();
	}

	@Override
	protected void onSelectionChanged(QuestionListItem questionList, DoubleRectangle oldBounds, DoubleRectangle newBounds) {
		// The transform runs between beginUpdate and endUpdate, the same bracket
		// ResetElementsAction uses around its changes.
		beginUpdate();

		RectangleTransform rectangleTransform = new RectangleTransform(this, questionList, oldBounds, newBounds);

		if (rectangleTransform.isValid())
			rectangleTransform.applyNewBounds();
		else
			rectangleTransform.restoreOriginal();

		endUpdate();
	}

	@Override
	protected String getTitle() {
		return "Fragen";
	}

	@Override
	public void buildControls(ScrollablePanel detailPanel) {
		// Creates the toolbar buttons; updateToolbarState, which the button listener and the
		// page-break methods call, needs them to exist first.
		FormField[] buttons = createToolbarActions();
		final ComponentBarBuilder addbar = new ComponentBarBuilder(
				GuiFactory.createScrollPane((Component) questionList)
		, buttons);

		questionList.setSelectionBackground(PdfPreview.borderColor);

		// With drag enabled and insert drop mode, rows can be dropped between other rows, and
		// QuestionListTransferHandler handles the transfer.
		questionList.setDragEnabled(true);
		questionList.setTransferHandler(new QuestionListTransferHandler(this));
		questionList.setDropMode(DropMode.INSERT);
		questionList.addListSelectionListener(new ButtonStateListener(this));

		detailPanel.setMinimumSize(new Dimension(300, detailPanel.getPreferredSize().height));
		detailPanel.add(addbar.getPanel(), new CC().grow().push().span());
		super.buildControls(detailPanel);
	}

	void insertPageBreakAt(int index) {
		// The new break's page number is 1 plus the count of existing breaks at smaller indexes;
		// example: with breaks at 3 and 8, inserting at 5 gives position 2.
		int position = 1;

		for (PageBreak p : layout.items) {
			if (p.getIndex() < index)
				++position;
		}

		PageBreak newPageBreak = new PageBreak(index, position);

		questionList.getModel().insert(index, newPageBreak, true);
		layout.items.add(newPageBreak);

		// Every row after the new break moves one page later, capped at the PDF page count, and
		// later breaks shift their stored index by one, so the break at 8 becomes 9.
		for (int i = index + 1; i < questionList.getModel().getSize(); ++i) {
			NumberedItem object = questionList.getModel().getElementAt(i);

			object.setPosition(Math.min(layout.pdfFile.getNumPages(), object.getPosition()+1));
			if (object instanceof PageBreak) {
				((PageBreak) object).setIndex(((PageBreak) object).getIndex() + 1);
			}
		}
		updateToolbarState();
	}

	void removePageBreak(PageBreak pageBreak) {
		// Relies on the break's stored index matching its row in the list.
		int index = pageBreak.getIndex();

		questionList.getModel().removeAt(index, true);
		layout.items.remove(pageBreak);

		// Rows after the removed break move one page earlier, but never below 1, and later breaks'
		// indexes drop by one.
		for (int i = index; i < questionList.getModel().getSize(); ++i) {
			NumberedItem object = questionList.getModel().getElementAt(i);

			object.setPosition(Math.max(1, object.getPosition()-1));
			if (object instanceof PageBreak) {
				((PageBreak) object).setIndex(((PageBreak) object).getIndex() - 1);
			}
		}
		updateToolbarState();
	}

	private FormField[] createToolbarActions() {
		insertBreakAction = new IconButton2("tb_new_pagebreak", "Seitenumbruch einf\u00fcgen");
		insertBreakAction.addActionListener(new InsertPageBreakAction(this));
        moveBreakUpAction = new IconButton2("tb_up", "Seitenumbruch nach oben verschieben");
        moveBreakUpAction.addActionListener(new MovePageBreakUpAction(this));
        moveBreakDownAction = new IconButton2("tb_down", "Seitenumbruch nach unten verschieben");
        moveBreakDownAction.addActionListener(new MovePageBreakDownAction(this));
        removeBreakAction = new IconButton2("tb_clear", "Seitenumbruch entfernen");
        removeBreakAction.addActionListener(new RemovePageBreakAction(this));
        resetAction = new IconButton2("qpwizard_custom_quest_tb_reset", "Alle Elemente nach diesem Element zur\u00fccksetzen");
        resetAction.addActionListener(new ResetElementsAction(this));
        autoAdjustAction = new IconButton2("qpwizard_custom_quest_tb_position_question", Messages.getString("userqs.questioneditor.tb.adjust.automatically", new Object[0]));
        autoAdjustAction.addActionListener(new AutoAdjustAction(this));

        updateToolbarState();
        return new FormField[]{ insertBreakAction, moveBreakUpAction, moveBreakDownAction, removeBreakAction, resetAction, autoAdjustAction };
	}

	void updateToolbarState() {
		int selectedIndex = questionList.getSelectedIndex();

		// With nothing selected, every button is disabled.
		if (selectedIndex == -1) {
			insertBreakAction.setEnabled2(false);
        	moveBreakUpAction.setEnabled2(false);
        	moveBreakDownAction.setEnabled2(false);
        	removeBreakAction.setEnabled2(false);
        	resetAction.setEnabled2(false);
        	autoAdjustAction.setEnabled2(false);
		} else {
			Object selection = questionList.getSelectedValue();
			// A selected row counts as a page break only if the layout's break collection contains
			// it.
			boolean betweenPagebreaks = layout.items.contains(selection);
			// Insertion needs more PDF pages than the current page count (breaks + 1); example: 3
			// pages with 1 break allows another break, and 2 breaks do not.
			boolean moreThanOnePage = layout.pdfFile.getNumPages() > layout.items.size() + 1;

			insertBreakAction.setEnabled2(moreThanOnePage);
        	moveBreakUpAction.setEnabled2(
        		betweenPagebreaks && selectedIndex > 0
        	);

        	// a page break may only move down if the nearest question above it is displayable
        	boolean enableForMovableElements = betweenPagebreaks && selectedIndex < questionList.getModel().getSize() - 1;
        	// A break with no question above it keeps move down enabled, because the loop finds
        	// nothing to check.
        	if (enableForMovableElements) {
        		for (int i = selectedIndex - 1; i >= 0; --i) {
        			if (questionList.getModel().getElementAt(i) instanceof QuestionListItem) {
        				QuestionListItem item = (QuestionListItem) questionList.getModel().getElementAt(i);

        				enableForMovableElements = item.isDisplayable();
        				break;
        			}
        		}
        	}
        	moveBreakDownAction.setEnabled2(enableForMovableElements);
        	removeBreakAction.setEnabled2(betweenPagebreaks);
        	// Reset needs at least one row below the selection.
        	resetAction.setEnabled2(selectedIndex + 1 < questionList.getModel().getSize());
        	autoAdjustAction.setEnabled2(true);
		}
	}
}

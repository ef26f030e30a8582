/*
 * Turns mouse events on the page preview into selection, highlighting, cursor changes and drag
 * edits of questions and their answer cells. A press picks a target in priority order: a primary
 * cell of the selected question, then a secondary cell, then the selected question itself, then
 * any question on the shown page. It stores that target with its handle code, drags feed resized
 * bounds to the controller, and a release clears that state. Mouse moves only highlight and set
 * the cursor. All bounds are flipped from page coordinates, where y grows upward, into preview
 * coordinates before hit testing.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ArcSelectionTool extends AbstractMouseHandler {
    /**
     * Handle code from getHandleAt for the current press, or null when no press has hit anything;
     * nonzero codes are also passed to setCursorType as cursor types.
     */
    private Integer hitType;
    /**
     * Either a QuestionListItem or an AnswerItem; mouseDraggedAt chooses the controller call by
     * its runtime type.
     */
    private Object target;
    /**
     * Last pointer position used for drags; it moves on only after a nonempty resize has been
     * applied.
     */
    private double lastX;
    private double lastY;

    final QuestionPositionPage controller;

    ArcSelectionTool(QuestionPositionPage controller) {
        this.controller = controller;
    }

    @Override
    public void firePressedClick(int button, int clickCount, int modifiers, double x, double y) {
        // Only button 1 is handled.
        if (button != 1) return;
        QuestionListItem selectedQuestion = controller.answerTable.getSelectedItem();

        // A click inside the selected question, tested with the same flags as a press, opens that
        // question; clicks anywhere else do nothing.
        if (selectedQuestion != null &&
                hitTestAdjusted(new DoubleRectangle(x, y, 0, 0), selectedQuestion) != 0) {
            controller.openQuestion(selectedQuestion);
        }
    }

    @Override
    public void mousePressedAt(int button, int clickCount, int modifiers, double x, double y) {
        if (button != 1) return;
        // Stored before any hit test, so a drag is measured from the press point whichever target
        // is found below.
        lastX = x;
        lastY = y;
        DoubleRectangle point = new DoubleRectangle(x, y, 0, 0);
        QuestionListItem selectedQuestion = controller.answerTable.getSelectedItem();

        if (selectedQuestion != null) {
            int hitType = hitTestAdjusted(point, selectedQuestion);
            if (hitType != 0) {
                // check the fields of the selected question
                AnswerItem selectedField = controller.answerListController.getSelectedField();
                // Primary cells use the plain test and secondary cells below pass true for both
                // extra flags; the first cell hit wins and becomes the drag target.
                for (AnswerItem arcField : selectedQuestion.getPrimaryElements()) {
                    int fieldHit = hitTestField(point, arcField);

                    if (applyHit(selectedField, arcField, fieldHit)) return;
                }

                // then its secondary fields
                for (AnswerItem cellField : selectedQuestion.getSecondaryElements()) {
                    int fieldHit = hitTestFieldInverse(cellField, point);

                    if (applyHit(selectedField, cellField, fieldHit)) return;
                }

                // hit selected arc
                this.hitType = hitType;
                target = selectedQuestion;
                return;
            }
        }

        // check for new arc
        int job = controller.pageSpinner.getSelectedPage();
        for (QuestionListItem arc : controller.answerTable.getQuestionsOnPage(job)) {
            int hitType = hitTest(point, arc);
            if (hitType != 0) {
                controller.answerTable.select(arc);
                this.hitType = hitType;
                target = arc;
                return;
            }
        }
    }

    @Override
    protected void mouseDraggedAt(int button, int modifiers, double x, double y) {
        // A drag that did not start on a target, for example one outside every question, is
        // ignored.
        if (target == null || hitType == null) return;

        DoubleRectangle bounds = getResizedBounds(lastX, lastY, x, y, hitType);
        // An all-zero result changes nothing and leaves lastX/lastY at the old point, so small
        // pointer steps keep accumulating until getResizedBounds reports a change.
        if (isEmpty3(bounds)) return;

        if (target instanceof QuestionListItem) {
            controller.moveSelectedQuestion(bounds);
        } else if (target instanceof AnswerItem) {
            controller.moveSelectedField(bounds);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void mouseMovedAt(int button, int modifiers, double x, double y) {
        DoubleRectangle cursor = new DoubleRectangle(x, y, 0, 0);
        QuestionListItem selectedQuestion = controller.answerTable.getSelectedItem();
        // While the pointer is over the selected question, that question stays highlighted and the
        // cursor shows the handle of the cell or question under it.
        if (selectedQuestion != null) {
            int hitType = hitTestAdjusted(cursor, selectedQuestion);
            if (hitType != 0) {
                selectTarget(selectedQuestion);
                selectCellAt(cursor, selectedQuestion, hitType);
                return;
            }
        }
        // With selection locked, only the selected question reacts to hovering; otherwise the
        // first question on the page whose bounds are hit gets highlighted, and questions without
        // padded bounds are skipped.
        if (!controller.pageGeometry.isSelectionLocked()) {
            int job = controller.pageSpinner.getSelectedPage();
            for (QuestionListItem arc : controller.answerTable.getQuestionsOnPage(job)) {
                DoubleRectangle arcBounds = getArcBounds(arc);
                if (arcBounds == null) continue;

                int hit = getHandleAt(arcBounds, cursor, false, false, false);
                if (hit != 0) {
                    controller.setCursorType(hit);
                    selectTarget(arc);
                    return;
                }
            }
        }
        // Nothing was hit, so the highlight is cleared and the default cursor comes back.
        selectTarget((QuestionListItem)null);
        controller.setCursorType(Cursor.DEFAULT_CURSOR);
    }

    private int hitTest(DoubleRectangle point, QuestionListItem question) {
        return getHandleAt(getArcBounds(question), point, true, false, false);
    }

    private int hitTestAdjusted(DoubleRectangle point, QuestionListItem question) {
        // Both flags come from the layout of the question's cells, so questions with unaligned or
        // secondary cells are tested differently from plain ones.
        return getHandleAt(getArcBounds(question), point, true, isMisalignedY(question), isMisalignedX(question));
    }

    private int hitTestField(DoubleRectangle point, AnswerItem field) {
        return getHandleAt(getCellBounds(field), point, true, false, false);
    }

    private int hitTestFieldInverse(AnswerItem field, DoubleRectangle point) {
        return getHandleAt(getCellBounds(field), point, true, true, true);
    }

    /**
     * Selects the hit cell in the answer list unless it is already selected, and records it as the
     * drag target; the boolean result tells the caller to stop searching.
     */
    private boolean applyHit(AnswerItem selectedField, AnswerItem field, int hitType) {
        if (hitType != 0) {
            if (field != selectedField) {
                controller.answerListController.setSelectedField(field);
            }
            this.hitType = hitType;
            target = field;
            return true;
        }
        return false;
    }

    private boolean isEmpty3(DoubleRectangle bounds) {
        // Double.MIN_VALUE is the smallest positive double, so this holds only when all four
        // components are zero or subnormal.
        return Math.abs(bounds.x) <= Double.MIN_VALUE &&
                Math.abs(bounds.y) <= Double.MIN_VALUE &&
                Math.abs(bounds.w) <= Double.MIN_VALUE &&
                Math.abs(bounds.h) <= Double.MIN_VALUE;
    }

    private void selectTarget(QuestionListItem question) {
        // Repaints only when the highlight actually changes, so repeated moves over the same
        // question do not repaint.
        if (controller.pageGeometry.getHighlightedQuestion() != question) {
            controller.pageGeometry.setHighlightedQuestion(question);
            controller.pageGeometry.repaint();
        }
    }

    @Nullable
    private DoubleRectangle getArcBounds(QuestionListItem arc) {
        // Returns null when the question has no padded bounds. Flip example: with scaledPageHeight
        // 800, y 100 and h 50, the top edge ends up at 800 - 100 - 50 = 650.
        DoubleRectangle bounds = arc.getPaddedBounds(PdfPreview.scaledMargin);
        if (bounds == null) return null;
        bounds.y = PdfPreview.scaledPageHeight - bounds.y - bounds.h;
        return bounds;
    }

    /**
     * Scans every cell of the hovered question and shows the cursor of the first cell hit. The
     * third flag is true only for the selected cell, and the last two only where isEnabled is
     * false. When no cell is hit, the question's own handle code is used.
     */
    private void selectCellAt(DoubleRectangle point, QuestionListItem selectedQuestion, int hitType) {
        AnswerItem selectedCell = controller.answerListController.getSelectedField();
        for (AnswerItem cell : selectedQuestion.getAllElements()) {
            boolean selected = cell == selectedCell;
            DoubleRectangle cellBounds = getCellBounds(cell);
            boolean clickable = !cell.isEnabled();
            int cellHit = getHandleAt(cellBounds, point,
                    selected, clickable, clickable);
            if (cellHit != 0) {
                controller.setCursorType(cellHit);
                return;
            }
        }

        controller.setCursorType(hitType);
    }

    @NotNull
    private DoubleRectangle getCellBounds(AnswerItem cell) {
        // Flipped the same way as question bounds in getArcBounds.
        DoubleRectangle cellBounds = new DoubleRectangle(cell.getBounds());
        cellBounds.y = PdfPreview.scaledPageHeight - cellBounds.y - cellBounds.h;
        return cellBounds;
    }

    /**
     * True as soon as two primary cells differ in x by more than 0.01, or whenever the question
     * has any secondary cells; x values 10.0 and 10.005 count as aligned, and a single primary
     * cell does too.
     */
    private boolean isMisalignedX(QuestionListItem arc) {
        DoubleRectangle last = null;
        for (AnswerItem field : arc.getPrimaryElements()) {
            if (last == null) {
                last = field.getBounds();
            } else if (Math.abs(last.x - field.getBounds().x) > 0.01) {
                return true;
            }
        }
        return arc.getSecondaryElements() != null && !arc.getSecondaryElements().isEmpty();
    }

    /**
     * Same rule as isMisalignedX, applied to the y coordinates.
     */
    private boolean isMisalignedY(QuestionListItem arc) {
        DoubleRectangle last = null;
        for (AnswerItem field : arc.getPrimaryElements()) {
            if (last == null) {
                last = field.getBounds();
            } else if (Math.abs(last.y - field.getBounds().y) > 0.01) {
                return true;
            }
        }
        return arc.getSecondaryElements() != null && !arc.getSecondaryElements().isEmpty();
    }

    @Override
    protected void mouseReleasedAt(int button, int clickCount, int modifiers, double x, double y) {
        // Any release ends the drag, so the next drag needs a fresh press on a target.
        target = null;
        hitType = null;
    }
}

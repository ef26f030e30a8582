/*
 * Turns mouse input on the page canvas into annotation edits, navigation and scrolling, reading
 * and writing the shared AnnotatedPageView state. Each press runs handleClick, which maps the
 * pointer into page coordinates and calls the page.source or navigationControls callback for the
 * first target it hits in the focused question. mousePressed then records the cursor and scroll
 * origin that mouseDragged uses for corner drags and panning, and that mouseReleased clears.
 * mouseMoved tracks the hovered question in page.hitResult and hides annotations while the pointer
 * is over page.eyeIconBounds.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Iterator;
import java.util.logging.Level;

class PageMouseHandler extends MouseAdapter
{
	final AnnotatedPageView page;
	/**
	 * mousePressed swaps this cursor in during a corner press, and mouseReleased restores the
	 * saved one.
	 */
	private Cursor waitCursor;

	PageMouseHandler(final AnnotatedPageView page, final Cursor waitCursor)
	{
		super();
		this.page = page;
		this.waitCursor = waitCursor;

	}

	/**
	 * Nothing extra is done here, since mousePressed already runs handleClick for every press.
	 */
	@Override
	public void mouseClicked(final MouseEvent e)
	{
		super.mouseClicked(e);
	}
	
	
	
	/**
	 * Stops at the first target hit, in this order: hovered question, corner, navigation button,
	 * count icon, checkbox, annotation polygon, other-answer field, question frame, text field.
	 */
	private void handleClick(final MouseEvent e)
	{
		if (page.mode != AnnotationMode.ALL_ANNOTATIONS && page.mode != AnnotationMode.QUESTION_FRAME && page.mode != AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		// A hovered question set by mouseMoved takes the click, and its id from slot 0 goes to the
		// navigation controls.
		if (page.hitResult != null)
		{
			final String qId = (String) page.hitResult[0];
			AnnotatedPageView.LOGGER.log(Level.FINE, "Clicked qId: " + qId);

			if (page.navigationControls != null)
				page.navigationControls.setLabel(qId);

			page.hitResult = null;
			return;
		}

		// Margins are removed to get view coordinates, then inverseTransform maps them into
		// mousePosition for resizeCorner; the button, icon and polygon tests below use pressPoint.
		final Point p = e.getPoint();
		page.pressPoint = new Point(p.x - page.marginX, p.y - page.marginY);
		page.inverseTransform.transform(page.pressPoint, page.mousePosition);

		AnnotatedPageView.LOGGER.log(Level.FINE, "x=" + page.mousePosition.getX() + "; y=" + page.mousePosition.getY() + "; draw = " + page.focusId);

		
		
		// Full-page zoom stops here, but mousePressed still moves corners after this returns.
		if (page.zoomMode == ZoomMode.ZOOM_FULL_PAGE)
			return;

		// Ecken anpassen?
		if (page.focusId.equals("TL") || page.focusId.equals("TR") || page.focusId.equals("BL") || page.focusId.equals("BR"))
		{
			page.source.resizeCorner(page.mousePosition);
			page.scrollPane.repaint();
			return;
		}

		// Corner mode allows only corner edits. Below, NONE, ALL and ALL_SEL name no single
		// question and go straight to the text-field search.
		if (page.mode == AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		// Frage?
		if (page.focusId.equals("NONE") || page.focusId.equals("ALL") || page.focusId.equals("ALL_SEL"))
		{
			// pass
		}
		else
		{
			final int[] qBounds = page.getQuestionBounds(page.focusId, true);

			if (page.navigationControls != null)
			{
				if (AnnotatedPageView.rectContains(page.upButtonBounds, page.pressPoint))
				{
					page.navigationControls.upButtonPressed();
					page.scrollPane.repaint();
					return;
				}
				else if (AnnotatedPageView.rectContains(page.downButtonBounds, page.pressPoint))
				{
					page.navigationControls.downButtonPressed();
					page.scrollPane.repaint();
					return;
				}
				else if (AnnotatedPageView.rectContains(page.rightButtonBounds, page.pressPoint))
				{
					page.navigationControls.rightButtonPressed();
					page.scrollPane.repaint();
					return;
				}
			}

			
			final RecoQuestionData rq = page.currentPage.getQuestion(page.focusId);
			
			// qType stays null when the page has no such question, which skips the typed branches;
			// rq is non-null whenever qType is.
			QuestionType qType = null;
			if (rq != null)
				qType = rq.getType();
			boolean isNumMultMatrix = rq != null && rq.isNumRecoQuestion();
			
			// Number and wildcard questions, and questions using number recognition, open a value
			// editor when the count icon is hit, or the first polygon once an override exists;
			// number input opens only if the format is a valid date format.
			if ((qType == QuestionType.NUM_RECO_QUESTION || qType == QuestionType.WILDCARD_QUESTION || isNumMultMatrix))
			{
				// Click auf das eingekringelte Symbol?
				if ((AnnotatedPageView.rectContains(page.countIconBounds, page.pressPoint)) || (
						(page.currentPage.getRecoPageData().getOverrideValue(page.focusId) != null) && ! AnnotatedPageView.annotationPolygons.isEmpty() && AnnotatedPageView.annotationPolygons.get(0).contains(page.pressPoint)
						))
				{
					if (qType == QuestionType.WILDCARD_QUESTION)
						page.source.setWildcard(page.focusId);
					else
					{
						final String inputFormat = rq.getNumberQuestionFormat();
						if (DateUtils2.isValidDateFormat(inputFormat))
							page.source.setNumberValue(page.focusId);
						else
							page.source.setTextValue(page.focusId);
					}

					page.scrollPane.repaint();
					return;
				}
			}

			// The first checkbox whose area holds the pointer decides the action; a null iterator
			// skips the loop.
			final Iterator itIter = page.currentPage.getCheckboxAreasIterator(page.focusId);

			// Checkbox angeklickt?
			if (itIter != null)
				while (itIter.hasNext())
				{
					final Integer iIndex = (Integer) itIter.next();
					final DoubleRectangle rect = page.currentPage.getCheckboxArea(page.focusId, iIndex);

					final CheckboxHalf loc = page.locatePointer(rect);
					Boolean checked = null;
					if (loc != CheckboxHalf.OUTSIDE && qType != null)
					{
						switch (qType)
						{
						case NUM_RECO_QUESTION:
						case WILDCARD_QUESTION:
							// Only an undecided missing-value box gets a definite state, true for
							// the upper half and false for the lower; other boxes are sent with
							// null.
							if ((MissingValueCodes.isMissingValue(iIndex)) && (rq.getAnswer(iIndex).getCheckboxState() == RecoState.UNDECIDED))
								checked = loc == CheckboxHalf.UPPER_HALF;
							page.source.setCheckboxState2(page.focusId, iIndex, checked);
							break;
						case FREETEXT_QUESTION:
						case MULTI_SEL_QUESTION:
						case SINGLE_SEL_QUESTION:
						case K_PRIM:
						case NUM_MATRIX_QUESTION:
							// Number-recognition questions send a null state; the rest of this
							// group falls through to a plain checkbox.
							if (rq.isNumRecoQuestion())
							{
								page.source.setCheckboxState2(page.focusId, iIndex, checked);
								break;
							}
							// sonst wie eine einfache Checkbox behandeln
						case PERMUTATION_QUESTION:
						case PERSON_SELECTION_QUESTION:
						case MATRIKEL:
							// A click in the upper half selects the box, and one in the lower half
							// deselects it.
							page.source.setCheckbox(page.focusId, iIndex, loc == CheckboxHalf.UPPER_HALF);
							break;
						case RANKING_QUESTION:
							// Same rule as above, but only for index -99.
							if ((iIndex.equals(-99)) && (rq.getAnswer(iIndex).getCheckboxState() == RecoState.UNDECIDED))
								checked = loc == CheckboxHalf.UPPER_HALF;
							page.source.setRankingCheckbox(page.focusId, iIndex, checked);
							break;
						// Other types end without a callback or repaint.
						default:
							return;
						}

						page.scrollPane.repaint();
						return;
					}
				}

			// Klick in eine der Annotationsflaechen?
			boolean found = false;
			// Polygon i stands for answer i + 1, so a click in the first polygon sends answer 1.
			for (int i = 0; i < AnnotatedPageView.annotationPolygons.size(); i++)
				if (AnnotatedPageView.annotationPolygons.get(i).contains(page.pressPoint))
				{
					found = true;

					if (qType == QuestionType.RANKING_QUESTION)
						page.source.setRankingCheckbox(page.focusId, i + 1, null);
					else
						page.source.setCheckboxState2(page.focusId, i + 1, null);

					break;//verlasse for-Schleife
				}
			if (found)
			{
				page.scrollPane.repaint();
				return;
			}

			// Textfeld einer sonstigen Antwort angeklickt?
			if (rq != null)
			{
				for (int i = 0; i < rq.getNumOtherAnswers(); i++)
				{
					final int id = rq.getOtherAnswerId(i);
					final DoubleRectangle rect = page.currentPage.getTextFieldArea(page.focusId, id);
					if (rect != null && page.locatePointer(rect) != CheckboxHalf.OUTSIDE)
					{
						page.source.setOtherAnswer(page.focusId, id);
						page.scrollPane.repaint();
						return;
					}
				}
			}

			// Auswahl bei Einfach- oder Mehrfachauswahl-Fragen anpassen oder bei Zahlen/Wildcard Fragen die Angabe loeschen
			
			if (qType != null)
			{
				// A press within 15 pixels of the question's left, top, right and bottom bounds
				// counts as a hit. With bounds 100, 200, 300, 400, a press at (90, 210) qualifies
				// and clears the selection or value.
				if (qBounds[0] - 15 <= page.pressPoint.x && page.pressPoint.x <= qBounds[2] + 15 && qBounds[1] - 15 <= page.pressPoint.y && page.pressPoint.y <= qBounds[3] + 15)
				{
					switch (qType)
					{
					case SINGLE_SEL_QUESTION:
					case K_PRIM:
					case MULTI_SEL_QUESTION:
					case MATRIKEL:
					case NUM_MATRIX_QUESTION:
						page.source.setCheckbox(page.focusId, null, false);
						page.scrollPane.repaint();
						return;
					case NUM_RECO_QUESTION:
					case WILDCARD_QUESTION:
						page.source.setCheckboxState2(page.focusId, null, null);
						page.scrollPane.repaint();
						return;
					default:
						break;
					}

				}
			}
			
		}

		// A question's own text field opens the editor only when Initializer.isKlaus() is false;
		// the method returns either way.
		if (!page.focusId.equals("NONE"))
		{
			if (!page.focusId.equals("ALL") && ! page.focusId.equals("ALL_SEL"))
			{
				final DoubleRectangle rect = page.currentPage.getTextFieldArea(page.focusId);
	
				if (rect != null && page.locatePointer(rect) != CheckboxHalf.OUTSIDE)
				{
					if (!Initializer.isKlaus()){
						page.source.editTextField(page.focusId);
						page.scrollPane.repaint();
					}
	
				}
	
				return;
			}
			else{
				
				// With ALL or ALL_SEL focused, the first free-text field under the pointer is
				// edited.
				for ( final String qid : page.currentPage.getQuestionIds(QuestionType.FREETEXT_QUESTION, true) )
				{
					final DoubleRectangle rect = page.currentPage.getTextFieldArea(qid);
					if ( rect != null && page.locatePointer(rect) != CheckboxHalf.OUTSIDE )
					{
						page.source.editTextField(qid);
						page.scrollPane.repaint();
						return;
					}
				}
				
			}
			
		}
	}

	

	@Override
	public void mouseExited(final MouseEvent e)
	{
		// Leaving the canvas drops the hover and shows annotations as ALL_ANNOTATIONS, whatever
		// mode was set before.
		if (page.mode == AnnotationMode.NO_ANNOTATIONS || page.hitResult != null)
		{
			page.mode = AnnotationMode.ALL_ANNOTATIONS;
			page.hitResult = null;
			page.scrollPane.repaint();
		}

		super.mouseExited(e);
	}

	@Override
	public void mousePressed(final MouseEvent e)
	{
		if (page.mode != AnnotationMode.ALL_ANNOTATIONS && page.mode != AnnotationMode.QUESTION_FRAME && page.mode != AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		handleClick(e);

		// Ecken anpassen?
		if (page.focusId.equals("TL") || page.focusId.equals("TR") || page.focusId.equals("BL") || page.focusId.equals("BR"))
		{
			// A corner press moves the corner again after handleClick and shows waitCursor. The
			// old cursor is saved only once, so mouseReleased restores the original.
			final Point p = e.getPoint();
			page.pressPoint = new Point(p.x - page.marginX, p.y - page.marginY);
			page.inverseTransform.transform(page.pressPoint, page.mousePosition);

			page.source.resizeCorner(page.mousePosition);

			// set cursor, change cursor and remember for restoring afterwards
			if (page.cursor == null)
			{
				page.cursor = page.scrollPane.getCursor();
				page.scrollPane.setCursor(waitCursor);
			}

		}

		if (page.mode == AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		// scroll 'panning':
		if (!page.focusId.equals("TL") && !page.focusId.equals("TR") && !page.focusId.equals("BL") && !page.focusId.equals("BR"))
		{
			// Any other press starts panning: the hand cursor shows, and the screen point and
			// viewport origin become the base for mouseDragged.
			if (page.cursor == null)
			{
				page.cursor = page.scrollPane.getCursor();
				page.scrollPane.setCursor(SwingHelpers.HAND_CURSOR);
			}

			page.mousePoint = e.getLocationOnScreen();
			page.dragPoint = page.scrollPane.getViewport().getViewPosition();

		}

		super.mousePressed(e);
	}
	
	
	
	@Override
	public void mouseReleased(final MouseEvent e)
	{
		if (page.mode != AnnotationMode.ALL_ANNOTATIONS && page.mode != AnnotationMode.QUESTION_FRAME && page.mode != AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		if (page.cursor != null)
		{
			// restore cursor
			page.scrollPane.setCursor(page.cursor);
			page.cursor = null;

		}

		// Clearing the origin stops later drags from scrolling until the next press.
		page.mousePoint = null;
		page.dragPoint = null;
		super.mouseReleased(e);
	}

	@Override
	public void mouseMoved(final MouseEvent e)
	{
		if (page.currentPage == null)
			return;

		final Point p = e.getPoint();

		final Point pointerMarginPoint = new Point(p.x - page.marginX, p.y - page.marginY);

		// close marks the pointer as over page.eyeIconBounds and drives the toggle at the end.
		final boolean close = AnnotatedPageView.rectContains(page.eyeIconBounds, pointerMarginPoint);

		if (page.mode == AnnotationMode.ALL_ANNOTATIONS || page.mode == AnnotationMode.QUESTION_FRAME)
		{
			// Zeiger ueber einem der Bedienknoepfe?
			final boolean btnRegion = close || AnnotatedPageView.rectContains(page.downButtonBounds, pointerMarginPoint) || AnnotatedPageView.rectContains(page.upButtonBounds, pointerMarginPoint) || AnnotatedPageView.rectContains(page.rightButtonBounds, pointerMarginPoint);

			final Object[] o = page.findQuestionAt(pointerMarginPoint, page.focusId);

			// Hovering the focused question or a button clears the hover. A new, vanished or
			// different id is stored instead and the method returns, leaving the toggle to the
			// next move.
			if (o != null && (btnRegion || o[0].equals(page.focusId)))
			{
				page.hitResult = null;
				page.scrollPane.repaint();
			}
			else if (o != null && page.hitResult == null || o == null && page.hitResult != null || o != null && ! o[0].equals(page.hitResult[0]))
			{
				page.hitResult = o;
				page.scrollPane.repaint();
				return;
			}

			if (page.zoomMode == ZoomMode.ZOOM_FULL_PAGE || page.zoomMode == ZoomMode.ZOOM_PAGE_WIDTH)
				return;
		}

		// Annotations hide while the pointer is over the eye region and return as ALL_ANNOTATIONS
		// when it leaves; nothing changes when the mode already matches.
		if (close == (page.mode == AnnotationMode.NO_ANNOTATIONS))
			return;

		if (page.mode == AnnotationMode.NO_ANNOTATIONS)
			page.mode = AnnotationMode.ALL_ANNOTATIONS;
		else
			page.mode = AnnotationMode.NO_ANNOTATIONS;
		page.scrollPane.repaint();

		super.mouseMoved(e);
	}

	@Override
	public void mouseDragged(final MouseEvent e)
	{
		// An EmptyPageListener source lets drags through in any mode.
		if (page.mode != AnnotationMode.ALL_ANNOTATIONS && page.mode != AnnotationMode.QUESTION_FRAME && page.mode != AnnotationMode.CORNERS_AND_MARK_POS && ! (page.source instanceof EmptyPageListener))
			return;

		final Point p = e.getPoint();

		// Ecken anpassen?
		if (page.focusId.equals("TL") || page.focusId.equals("TR") || page.focusId.equals("BL") || page.focusId.equals("BR"))
		{
			page.pressPoint = new Point(p.x - page.marginX, p.y - page.marginY);
			page.inverseTransform.transform(page.pressPoint, page.mousePosition);

			page.source.resizeCorner(page.mousePosition);
			page.scrollPane.repaint();
			super.mouseDragged(e);
			return;
		}
		if (page.mode == AnnotationMode.CORNERS_AND_MARK_POS)
			return;

		// scroll 'panning mode':

		// mouse dragging scrolls page
		if (page.mousePoint != null)
		{
			// Scrolls opposite to the pointer's screen offset. Pressed at (500, 400) with the view
			// at (100, 50), dragging to (480, 390) gives dx 20, dy 10 and a view of (120, 60).
			// Screen coordinates stay fixed while the view moves.
			final Point pCurrent = e.getLocationOnScreen();
			final int dx = page.mousePoint.x - pCurrent.x;
			final int dy = page.mousePoint.y - pCurrent.y;

			final Point dest = new Point(page.dragPoint.x + dx, page.dragPoint.y + dy);
			page.scrollTo(dest, 1.0, 1.0);

			page.scrollPane.repaint();
		}

		super.mouseDragged(e);
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent mwe)
	{
		// Swing sends wheel events to the canvas once it has a wheel listener, so they are
		// forwarded here for the pane to scroll.
		page.getScrollPane().dispatchEvent(mwe);
		super.mouseWheelMoved(mwe);
	}
	
}

/*
 * Page-event listener that decorates each page of a questionnaire PDF and records where answer
 * cells end up. iText calls onOpenDocument once to reserve placeholder templates, onStartPage and
 * onEndPage around every page, onGenericTag for each tagged chunk as it is laid out, and
 * onCloseDocument to fill the templates. onGenericTag parses the tag text, draws code-plan labels,
 * calibration markers and writing backgrounds, and appends positions to the shared questionBlocks
 * and calibrations lists; it throws PageBreakException when a question or a validated block would
 * cross a page. Images queued while tagging are drawn and cleared in onEndPage, and most other
 * state lives on the owning CoverPageBase.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public class QuestionPageEventHandler implements PdfPageEvent {

	final CoverPageBase owner;
	/**
	 * Shared with the caller and grown here: one entry per run of consecutive tags with the same
	 * question position, type and sub-index, in layout order.
	 */
	private final List<QuestionEntry> questionBlocks;
	/**
	 * Receives grid marker positions from onEndPage, with index 0 and one entry per marker row.
	 */
	private final List<PositionedElement> positions;
	/**
	 * Gets one CalibrationMark for each calibrate: tag.
	 */
	private final List<CalibrationMark> calibrations;
	private final boolean showGrid;

	public QuestionPageEventHandler(CoverPageBase coverPage,
			List questionBlocks, List elementList, List calibrations) {
		owner = coverPage;
		this.questionBlocks = questionBlocks;
		this.positions = elementList;
		this.calibrations = calibrations;
		this.showGrid = false;
	}

	@Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        if (owner.hasHeader && owner.hasPageTotal) {
			// Reserved now and filled in onCloseDocument once the total is known; every page
			// places this same template, so all of them show the final text.
			owner.pageTotalTemplate = writer.getDirectContent().createTemplate(100, 50);
		}
		if (owner.hasPageNumbers() && !owner.isFreeLayout()) {
			// Holds the overflow notice that drawFooter places on overflow pages.
			owner.pageTemplateFront = writer.getDirectContent().createTemplate(255, 20);
		}
	}

	@Override
    public void onStartPage(PdfWriter writer, Document document) {
		// Header is drawn as each page begins, before any content is laid out.
		CoverPageBase.addHeader(writer, document, owner.headerText,
				owner.getHeaderTitle(), owner.evaluation);
	}

	@Override
    public void onEndPage(@NotNull PdfWriter writer, Document document) {
		owner.drawPageHeader(writer, document);

		int pageNumber = writer.getPageNumber();
		// Past the page limit only the error message is set: markers, footer, codes, question
		// blocks, queued images and the pageCount increment are all skipped for this page.
		if (pageNumber > owner.getMaxPages()) {
			owner.errorMessage = Messages.getString("abstractcreatepq.er.toomanypages", //$NON-NLS-1$
					owner.getPageLimitLabel(), owner.getMaxPages());
			return;
		}

		if (owner.showFillInFrames) {
			owner.addPageMarkers(writer, questionBlocks);
		}
		if (owner.hasBorders()) {
			Rectangle pageSize = document.getPageSize();
			PageBorderRenderer.drawBorder(writer.getDirectContent(), pageSize,
					owner.showFillInFrames);

			if (showGrid) {
				PdfContentByte cb = writer.getDirectContent();

				float lineWidth = 0.7f;
                float l = owner.margin;
				float r = pageSize.getWidth() - owner.margin;
				float t = owner.margin + 3.5f;
				float h = pageSize.getHeight() - owner.margin
						- 3.5f - t;

				float halfSize = 3.5f;

				cb.setLineWidth(lineWidth);

				// Squares are 7 points wide and centred on each margin point; shrinking by the
				// line width and offsetting by half of it keeps the stroke inside that area (line
				// width 0.7 gives side 6.3, offset 0.35).
				float adj = lineWidth / 2f;
				float squaresize = 7f - 2f * adj;
				int ystripes = 12;
				// Eleven marker rows at y = t + k/12 * h for k = 1..11, so none sit on the top or
				// bottom edge; each row also records a position spanning both markers.
				for (float y = 1; y < ystripes; y += 1) {
					float yy = t + y / ystripes * h;
					cb.rectangle(l - halfSize + adj, yy - halfSize + adj,
							squaresize, squaresize);
					cb.rectangle(r - halfSize + adj, yy - halfSize + adj,
							squaresize, squaresize);
					cb.stroke();
					positions.add(new PositionedElement(0, l - halfSize, yy + halfSize,
							r - halfSize, 7f, pageNumber, null));
				}
			}
		}

		try {
			// Footer runs only when a header is on or the name has visible text.
			if (owner.hasHeader || !Stuff.isNullOrBlank(owner.getName(), true)) {
				drawFooter(writer, document);
			}
			if (owner.hasPageNumbers()) {
				owner.addFooterText(writer, document, true);
			}
			if (owner.hasDataMatrixCodes()){
			    // Data matrix place is 0 when page numbers are shown, otherwise the block layout's
			    // place.
			    new DataMatrixElement().drawDataMatrix(writer.getDirectContent(), writer.getPageSize(),
			            owner.hasPageNumbers() ? Integer.valueOf(0) : owner.blockLayout.getPlace(), pageNumber, owner.showFillInFrames);
            }
			if (owner.hasBarcode()) {
				String barcodeText = owner.getBarcodeValue();
				if (barcodeText != null) {
					// The encoded value is passed as both text arguments; barcodeDrawn records
					// that at least one page received a barcode.
					barcodeText = CoverPageBase.encodeBarcodeValue(barcodeText);
					Barcode128Element.drawBarcode(barcodeText, barcodeText,
							null, writer.getDirectContent(),
							owner.getBarcodeSize(), false,
							owner.evaluation);
					owner.barcodeDrawn = true;
				}
			}
			owner.drawSetup(document, writer);
			owner.drawQuestionBlocks(writer, document, questionBlocks);
		} catch (DocumentException exa) {
			// Layout errors while decorating are logged and the page is finished anyway.
			CoverPageBase.logger.log(
					Level.SEVERE,
					"Docex, continuing anyway.",
					exa);
		}

		// Page settings are applied once, after the first page is complete.
		if (pageNumber == 1) {
			owner.applyPageSettings(document, false);
		}
		// Images queued by onGenericTag for this page are drawn after all other page decoration,
		// then cleared so none are drawn again on the next page.
		PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        for (ImagePlacement imagePlacement : owner.imagePlacements) {
            imagePlacement.draw(cb);
        }
        cb.restoreState();
        owner.imagePlacements.clear();
		owner.pageCount++;
	}

	/**
	 * Builds "name, " plus pageTemplateText formatted with the page number and centres it as if
	 * the page number were appended; with hasHeader off the text stays empty and nothing is drawn.
	 */
	private void drawFooter(PdfWriter writer, Document document) {
		PdfContentByte cb = writer.getDirectContent();
		String footerText = ""; //$NON-NLS-1$
		String name = owner.getName();
		if (owner.hasHeader) {
			if (!Stuff.isNullOrBlank(name, true)) {
				footerText += name + ", "; //$NON-NLS-1$
			}
			footerText += MessageFormat.format(owner.pageTemplateText, writer.getPageNumber());
		}
        if (!Stuff.isNullOrBlank(footerText, true)) {
			BaseFont bf = owner.getFontSpec().getBaseFont();
			float fontSize = owner.getFontSpec().getSize();
			// Baseline sits fontSize below a point 3.5 above the margin line measured from the
			// top: height 842, margin 20 and size 10 give 815.5.
			float footerY = document.getPageSize().getHeight() - owner.margin + 3.5f - fontSize;

            cb.beginText();
            cb.setFontAndSize(bf, fontSize);
			float segmentWidth = bf.getWidthPoint(footerText, fontSize);
			// Half the width of the text plus the page number; starting at the page centre minus
			// this centres that longer string, e.g. a width of 200 starts 100 left of centre.
			float pageNumberSegmentWidth = bf.getWidthPoint(footerText + writer.getPageNumber(), fontSize) / 2;
			float xPos = document.getPageSize().getWidth() / 2;
			cb.setTextMatrix(xPos - pageNumberSegmentWidth, footerY);
			cb.showText(footerText);
            cb.endText();
			// The page total template is placed directly after the shown text.
			if (owner.hasHeader && owner.hasPageTotal) {
				cb.addTemplate(owner.pageTotalTemplate, xPos + segmentWidth
						- pageNumberSegmentWidth, footerY);
			}
			// Overflow pages get the notice template 19 points right of the margin and 12 points
			// below the footer baseline.
			if (owner.overflowPages.contains(writer.getPageNumber())) {
				cb.addTemplate(owner.pageTemplateFront, owner.margin + 14 + 5, footerY - 12);
            }
		}
	}

	@Override
    public void onCloseDocument(PdfWriter writer, Document document) {
		// Writes deferred content into templates that pages have already placed.
		BaseFont bf = owner.getFontSpec().getBaseFont();

		if (owner.pageTotalTemplate != null) {
            owner.pageTotalTemplate.beginText();
            owner.pageTotalTemplate.setTextMatrix(0, 0);
			// The page number at close minus one is written as the total.
			String estimateBox = Integer.toString(writer.getPageNumber() - 1);
            owner.pageTotalTemplate.setFontAndSize(bf, owner.getFontSpec().getSize());
            owner.pageTotalTemplate.showText(estimateBox);
            owner.pageTotalTemplate.endText();
		}
		// Filled only if some page overflowed: the whole bounding box is painted in the highlight
		// colour, then two 8-point black lines are written at heights 12 and 2.
		if (!owner.overflowPages.isEmpty()) {
			Rectangle r = owner.pageTemplateFront.getBoundingBox();
			owner.pageTemplateFront.beginText();
			owner.pageTemplateFront.setColorFill(OverflowHighlighter.HIGHLIGHT_COLOR);
            owner.pageTemplateFront.rectangle (0, 0, r.getWidth(), r.getHeight());
            owner.pageTemplateFront.fill ();
			owner.pageTemplateFront.setFontAndSize(bf, 8);
			// The message is split on its single newline into exactly two lines, shown one above
			// the other.
			String[] stuff = "Die rot hinterlegten Ankreuzfelder haben nicht genügend Platz.\nBitte verändern Sie die Spaltenbreite der entsprechenden Frageblöcke.".split("\n");
			owner.pageTemplateFront.setTextMatrix(2, 12);
			owner.pageTemplateFront.setColorFill(Color.black);
			owner.pageTemplateFront.showText(stuff[0]);
			owner.pageTemplateFront.setTextMatrix(2, 2);
			owner.pageTemplateFront.showText(stuff[1]);
            owner.pageTemplateFront.endText();
        }
	}

	@Override
    public void onParagraph(PdfWriter writer, Document document,
			float paragraphPosition) {

	}

	@Override
    public void onParagraphEnd(PdfWriter writer, Document document,
			float paragraphPosition) {

	}

	@Override
    public void onChapter(PdfWriter writer, Document document,
			float paragraphPosition, Paragraph title) {

	}

	@Override
    public void onChapterEnd(PdfWriter writer, Document document,
			float paragraphPosition) {

	}

	@Override
    public void onSection(PdfWriter writer, Document document,
			float paragraphPosition, int depth, Paragraph title) {

	}

	@Override
    public void onSectionEnd(PdfWriter writer, Document document,
			float paragraphPosition) {

	}

	/**
	 * Dispatches on the tag text: pseudonymqr records a region, codeplan: draws a label,
	 * calibrate: draws a marker, and anything else is parsed as an answer cell.
	 */
	@Override
    public void onGenericTag(PdfWriter writer, Document document, Rectangle rect,
			String text) {
		if (text.equals("pseudonymqr")) { //$NON-NLS-1$
			PageRegion region = new PageRegion();
			region.left = rect.getLeft();
			region.top = rect.getBottom(-2);
			region.right = rect.getWidth();
			region.bottom = rect.getHeight();
			region.page = writer.getPageNumber();
			owner.pseudonymQrPosition = region;
		} else if (text.startsWith("codeplan:")) { //$NON-NLS-1$

			Color backgroundDefault = CellBadge.YELLOW;
			String code = text.substring("codeplan:".length()); //$NON-NLS-1$

			// A %%blue: prefix after codeplan: switches the label from yellow to blue and is
			// stripped from the shown code.
			if (code.startsWith("%%blue:")) { //$NON-NLS-1$
				backgroundDefault = CellBadge.BLUE;
				code = code
						.substring("%%blue:".length());
			}

			PdfContentByte cb = writer.getDirectContent();

			// A failure here is swallowed, so the width below is measured with the font state as
			// it already stands.
			try {
				cb.setFontAndSize(owner.getHeaderTitle().getBaseFont(), 8);
			} catch (Throwable ignore) {
			}
			float pad = 3;
			float fontSize = 8;
			float codeSegmentWidth = cb.getEffectiveStringWidth(code, false);

			float w = codeSegmentWidth + pad;
			float h = fontSize;

			// Label box is w wide, centred on a point pad left of the cell's right edge, and 8
			// points tall under the cell: code width 20 and right edge 100 give 85.5 to 108.5.
			float l = rect.getRight() - w / 2 - pad;
			float b = rect.getBottom() - h;
			float r = rect.getRight() - pad + w / 2;
			float t = rect.getBottom();

			Rectangle codePlanPosition = new Rectangle(l, b, r, t);

			// The fill is wrapped in save and restore so the graphics state set here does not
			// carry into later drawing.
			cb.saveState();
			PdfGState pgstate = new PdfGState();
			cb.setGState(pgstate);
			pgstate.setFillOpacity(0.7f);

			codePlanPosition.setBackgroundColor(backgroundDefault);
			cb.rectangle(codePlanPosition);
			cb.fill();
			cb.restoreState();

			cb.beginText();
			// Code is right-aligned 2 points inside the box's right edge and 2 above its bottom.
			cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, code,
					codePlanPosition.getRight() - 2,
					codePlanPosition.getBottom() + 2,
					0);
			cb.endText();
		} else if (text.startsWith("calibrate:")) { //$NON-NLS-1$
			// The remainder splits on '-' into tag, two floats and a RecoState constant name; a
			// missing field throws an index error, a bad number NumberFormatException, an unknown
			// name IllegalArgumentException.
			text = text.substring("calibrate:".length()); //$NON-NLS-1$
			String[] data = text.split("-"); //$NON-NLS-1$
			String tag = data[0];
			float l = Float.parseFloat(data[1]);
			float r = Float.parseFloat(data[2]);
			RecoState state = RecoState.valueOf(data[3]);
			PdfContentByte cb = writer.getDirectContent();
			// Marker is drawn through a Graphics2D sized to an A4 page and disposed right after,
			// which writes its content into the direct content.
			Graphics2D g2d = cb.createGraphics(
					PageSize.A4.getWidth(), PageSize.A4.getHeight());
			CalibrationSheetGenerator.drawMarker(g2d, rect,
					text);
			g2d.dispose();

			PositionedElement elem = new PositionedElement(1,
					rect.getLeft(), rect.getBottom(),
					rect.getWidth(), rect.getHeight(), writer.getPageNumber(), null);
			calibrations.add(new CalibrationMark(elem, tag, state, l, r));
		} else {
			// Answer tags read p[+sub];index;QuestionType;OType[;barcode type]; the -1 limit keeps
			// trailing empty fields, so a trailing semicolon still yields five parts.
			String[] parts = text.split(";", -1); //$NON-NLS-1$
			// For "12+3" this replace leaves 12 as the question position and the one below leaves
			// 3 as sub-index; without '+' the sub-index stays null.
			int p = Integer.parseInt(parts[0].replaceFirst("\\+\\d+", "")); //$NON-NLS-1$ //$NON-NLS-2$
			Integer subp = null;
			if (parts[0].contains("+")) { //$NON-NLS-1$
				subp = Integer.parseInt(parts[0].replaceFirst("\\d+\\+", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			int i = Integer.parseInt(parts[1]);

			Frage frage = owner.getQuestion(p);
			QuestionType questionType = QuestionType.valueOf(parts[2]);
			// Choice questions rendered as free text get a dark outline extended 15% of the cell
			// height below the cell, dashed when the settings ask for dashed lines.
			if (frage != null && frage.isMcChoice()
					&& questionType == QuestionType.FREETEXT_QUESTION) {
				PdfContentByte cb = writer.getDirectContent();
				cb.saveState();
				cb.setRGBColorStroke(0, 0, 0);
                float height = rect.getHeight();
                rect = new Rectangle(rect.getLeft(),
                        rect.getBottom() - (height * 0.15f), rect.getRight(), rect.getTop());
                rect.setBorderColor(Color.darkGray);
                rect.setBorder(Rectangle.BOX);
				rect.setBorderWidth(0.75f);
				if (owner.settings.isDashedLines()) {
					cb.setLineDash(new float[] { 1, 2 }, 0);
				}
				cb.rectangle(rect);
				cb.stroke();
				cb.restoreState();
            }
			Integer block = null;
			QuestionBlock3 examPart = null;
			// For a question in a nested block with a validation rule, the first page the block
			// appears on is kept in pageNumberByPage under the block id.
			if (frage != null) {
				examPart = frage.getQuestionBlock();
				if (examPart != null && examPart.getParent() != null) {
					block = examPart.getId();
					if (!Stuff.isEmptyText(examPart
							.getValidationRule(Language.CANONICAL_LANGUAGE))) {
						if (owner.pageNumberByPage.get(block) == null) {
							owner.pageNumberByPage.put(block,
									writer.getPageNumber());
						}
					}
				}
			}
			// A new entry starts when the list is empty or type, position or sub-index differ from
			// the last entry; enterLoop marks the first cell of that entry, so writing backgrounds
			// below are drawn once per question run.
			boolean enterLoop = false;
			if (questionBlocks.isEmpty()) {
				enterLoop = true;
				questionBlocks.add(new QuestionEntry(questionType, p, subp, block));
			} else {
				QuestionEntry last = questionBlocks.get(questionBlocks.size() - 1);
				boolean equalType = last.type == questionType;
				boolean equalPosition = last.position == p;
				boolean nullSai = (last.subIndex == null) == (subp == null);
				boolean equalSai = nullSai
						&& (last.subIndex == null
						|| last.subIndex.equals(subp));
				if (!equalPosition || !equalType || !nullSai || !equalSai) {
					questionBlocks.add(new QuestionEntry(
							questionType, p, subp, block));
					enterLoop = true;
				}
			}

			String additionalPixels = null;
			if (enterLoop && questionType == QuestionType.FREETEXT_QUESTION && frage != null) {
                ThumbnailSource tws = frage.getTextfieldWriting();
				PdfContentByte cb = writer.getDirectContent();
                float height = rect.getHeight();
                if (tws != null) {
					// lineRect keeps the cell's top and extends down over maxValue cell heights:
					// height 20 and maxValue 3 put its bottom 40 below the cell's bottom.
					Rectangle lineRect = new Rectangle(rect.getLeft(),
                            rect.getBottom() - (height * frage.getMaxValue().longValue()) + height, rect.getRight(), rect.getTop());

					try {
						BackgroundType type = tws.getType();

						Image image = tws.loadImage();

						if (type == BackgroundType.LINES) {
							cb.saveState();
							cb.setColorStroke(new Color(120, 120, 120));
							cb.setLineWidth(0.5f);
                            // Ruled lines start one field height below the top and repeat downward
                            // while still above the bottom.
                            float fieldHeight = UnitConverter.textHeight(0.75f);
							float lineLeft = lineRect.getLeft()
									+ UnitConverter.textHeight(0.2f);
							float lineRight = lineRect.getRight()
									- UnitConverter.textHeight(0.2f);
							float lineTop = lineRect.getTop() - fieldHeight;
							for (float line = lineTop; line > lineRect.getBottom(); line -= fieldHeight) {
								cb.moveTo(lineLeft, line);
								cb.lineTo(lineRight, line);
								cb.stroke();
							}
							cb.restoreState();
						} else if (type != BackgroundType.SMALL_SQUARES
								&& type != BackgroundType.SQUARES
								&& type != BackgroundType.MILLIMETER_SQUARES) {
							// Reached for types other than lines and the three grid kinds; nothing
							// is queued when no image loads.
							if (image != null) {
								com.lowagie.text.Image bgImage = com.lowagie.text.Image.getInstance(image, Color.WHITE);

                                float scaleHeight;
								// Non-free-text questions fit the image to the cell height less 4;
								// free text fits by scale source: one line caps at 1.4 cell
								// heights or 0.8 text height, the others take all, three quarters
								// or half of lineRect.
								if (!frage.isFreetext()) {
									scaleHeight = rect.getHeight() - 4;
								} else {
                                    switch (tws.getSource()) {
										case ONE_LINE:
                                            scaleHeight = Math.min(rect.getHeight() * 1.4F, UnitConverter.textHeight(0.8F));
                                            break;
										case SCALE:
                                            scaleHeight = lineRect.getHeight();
                                            break;
                                        case SCALE_75:
                                            scaleHeight = lineRect.getHeight() * 0.75F;
                                            break;
                                        case SCALE_50:
                                            scaleHeight = lineRect.getHeight() * 0.5F;
                                            break;
										default:
                                            throw new NullPointerException();
									}
								}
								bgImage.scaleToFit(rect.getWidth(), scaleHeight);

                                float scaledWidth = bgImage.getScaledWidth();
                                // Scaled size in points is converted to pixels at 300 dpi and
                                // 0.207 of the pixel area is stored: 72 by 36 points gives 300 by
                                // 150 pixels and 9315.
                                float imgDpi = 300;
                                float width = imgDpi * scaledWidth / 72;
                                float height1 = imgDpi * bgImage.getScaledHeight() / 72;
                                additionalPixels = String.valueOf(
										(int) (0.207f * width * height1));

								// One-line images use the cell itself; the others span lineRect
								// vertically and are centred horizontally by splitting the spare
								// width.
								Rectangle imageRect = rect;
								if (tws.getSource() != BackgroundScale.ONE_LINE) {
									float adj = rect.getWidth() - scaledWidth;
									imageRect = new Rectangle(
											lineRect.getLeft() + adj / 2, lineRect.getBottom(),
											rect.getRight() - adj / 2, lineRect.getTop());
								}
								// Queued rather than drawn, so it is painted when onEndPage runs.
								owner.imagePlacements
										.add(new ImagePlacement(owner, bgImage, imageRect));
							}
						} else { // grid paper
							cb.saveState();
                            float size = 0;
							switch (type) {
								case SMALL_SQUARES:
                                    size = UnitConverter.textHeight(0.5f);
                                    break;

								case SQUARES:
                                    size = UnitConverter.textHeight(0.8f);
                                    break;

								case MILLIMETER_SQUARES:
								    size = UnitConverter.textHeight(1);
                                    break;

								default:
									throw new IllegalStateException();
                            }

                            float mmSize = size;
							// Space left over from whole squares is split evenly on both sides to
							// centre the grid: width 100 with size 14 leaves 2, so 1 on each side.
							float adjX = (lineRect.getWidth()
									% mmSize) / 2;
							float left = lineRect.getLeft() + adjX;
							float right = lineRect.getRight() - adjX;
							float adjY = (lineRect.getHeight()
									% mmSize) / 2;
							float top = lineRect.getTop() - adjY;
							float bottomDefault = lineRect.getBottom() + adjY;

							// Millimetre paper adds two lighter passes first: fine lines skip
							// indexes 0, 5, 10 and so on, medium lines skip 0, 10, 20, leaving
							// those positions to the heavier lines drawn after.
							if (type == BackgroundType.MILLIMETER_SQUARES) {
								float small = UnitConverter.textHeight(0.1f);

								cb.setColorStroke(new Color(160, 160, 160));
								float w = 0.3f;
								cb.setLineWidth(w);

								int i2 = 0;
								for (float y = top; y >= bottomDefault; y -= small) {
									if (i2++ % 5 != 0) {
										cb.moveTo(left - w / 2, y);
										cb.lineTo(right + w / 2, y);
										cb.stroke();
									}
								}
								i2 = 0;
								for (float x = left; x <= right; x += small) {
									if (i2++ % 5 != 0) {
										cb.moveTo(x, top - w / 2);
										cb.lineTo(x, bottomDefault + w / 2);
										cb.stroke();
									}
								}

								float medium = UnitConverter.textHeight(0.5f);

								cb.setColorStroke(new Color(140, 140, 140));
								w = 0.4f;
								cb.setLineWidth(w);
								i2 = 0;
								for (float y = top; y >= bottomDefault; y -= medium) {
									if (i2++ % 10 != 0) {
										cb.moveTo(left - w / 2, y);
										cb.lineTo(right + w / 2, y);
										cb.stroke();
									}
								}
								i2 = 0;
								for (float x = left; x <= right; x += medium) {
									if (i2++ % 10 != 0) {
										cb.moveTo(x, top - w / 2);
										cb.lineTo(x, bottomDefault + w / 2);
										cb.stroke();
									}
                                }
                            }
                            cb.setColorStroke(new Color(120, 120, 120));
							float w = 0.5f;
							cb.setLineWidth(w);

							float yMin = UnitConverter.textHeight(0.09f);
							// Bounds are widened by a small tolerance so float drift does not drop
							// the last line.
							for (float y = top; y > (bottomDefault - yMin); y -= mmSize) {
								cb.moveTo(left - w / 2, y);
								cb.lineTo(right + w / 2, y);
								cb.stroke();
							}

							for (float x = left; x < (right + yMin); x += mmSize) {
								cb.moveTo(x, top - w / 2);
								cb.lineTo(x, bottomDefault + w / 2);
								cb.stroke();
							}
							cb.restoreState();
						}
					} catch (IOException | DocumentException e) {
						// Image loading or conversion errors are logged and the cell is still
						// recorded below.
						CoverPageBase.logger.log(Level.SEVERE, "", e);
					}
				}
			}
            // The element goes to the last entry, which is the one matched or created above.
            QuestionEntry question = questionBlocks.get(questionBlocks.size() - 1);

            OType oType = OType.fromString(parts[3]);
			float position_start = rect.getLeft();
			float bottom = rect.getBottom();
			float width = rect.getWidth();
			float height = rect.getHeight();

			// Cells of a standard OType in single and multiple choice questions are made square by
			// setting the width to the height.
			if (oType != null && !oType.isCustom() && (questionType == QuestionType.SINGLE_SEL_QUESTION
					|| questionType == QuestionType.MULTI_SEL_QUESTION)) {
				width = height;
			}

			String questionname = owner.getQuestionName(p);
			int page = writer.getPageNumber();

			// Without page numbers, a repeated answer index in a non-free-text question is a hard
			// error, and an entry whose earlier cells have a column value other than this page
			// raises PageBreakException.
			if (!owner.hasPageNumbers()) {
				for (PositionedElement positionedElement : question.elements) {
					if (question.type != QuestionType.FREETEXT_QUESTION
							&& positionedElement.index == i) {
						CoverPageBase.logger
								.log(Level.SEVERE,
										"question ID=" //$NON-NLS-1$
												+ p
												+ ", person ID=" + subp //$NON-NLS-1$
												+ " already has a position for answer ID=" //$NON-NLS-1$
												+ i);
						throw new IllegalStateException(
								"Fehler beim Erzeugen der Fragebogenbeschreibung");
					}
					if (page != positionedElement.column) {
						throw new PageBreakException(
								questionType, questionname);
					}
				}
			}

			// In flowing layouts a validated block must stay on the page where it first appeared.
			if (!owner.isFreeLayout() && !owner.isFixedLayout() &&
					block != null && examPart != null
							&& owner.pageNumberByPage.get(block) != null
							&& page > owner.pageNumberByPage.get(block)) {
				throw new PageBreakException(
						"Ein Block mit Gültigkeitsregel passt nicht komplett auf eine Seite.");
			}

			// Cells below the minimum bottom also count as a page break.
			if (bottom < CoverPageBase.minBottom) {
				throw new PageBreakException(questionType, questionname);
			}
			PositionedElement positionedElement = new PositionedElement(i,
					position_start, bottom, width, height, page, oType);
			question.elements.add(positionedElement);
			// A fifth field sets the entry's barcode type attribute.
			if (parts.length == 5) {
				question.addAttribute("BARCODETYPE", parts[4]);
			}
			if (additionalPixels != null) {
				positionedElement.addAttribute("ADDITIONAL_PIXELS", additionalPixels);
			}
			// Numeric questions tied to a categorized question search earlier entries from newest
			// to oldest for its record id; the nearest match gives CATEGORIZED_Q as label:index
			// and, when that question is free text, also receives this cell.
			if (frage != null && frage.isNumber()) {
				Frage subQ = frage.getCategorizedQuestion();
				if (subQ != null) {
					int relatedQuestionId = subQ.getRecordId();
					boolean mcsubwandert = subQ.isFreetext();
					int idx = frage.getCategoryIndex();
					for (int k = questionBlocks.size() - 2; k >= 0; k--) {
						QuestionEntry e = questionBlocks.get(k);
						if (e.position == relatedQuestionId) {
							question.addAttribute("CATEGORIZED_Q",
									e.label() + ":" + idx);
							if (mcsubwandert)
								e.elements.add(positionedElement);
							break;
						}
					}
				}
			}
		}
	}
}

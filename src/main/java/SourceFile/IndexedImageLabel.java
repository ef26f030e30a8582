/*
 * Numbers the images inside a cell by reading each image's placement from the text canvas's
 * content stream. Over each image it draws a semi-transparent yellow box with the number in its
 * bottom-right corner. Only chunks carrying a generic tag get a number, and highlighted numbers
 * also get a red border.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds enumeration to images
 *
 */
public class IndexedImageLabel extends CellBadge {

    private final int startIndex;
    private final float padding;
    private final List<Integer> highlightedIndices;

    public IndexedImageLabel(int startIndex, FontSpec font, String size, float padding, List<Integer> highlightedIndeces) {
        super(null, font, size);
        this.startIndex = startIndex;
        this.padding = padding;
        this.highlightedIndices = highlightedIndeces;
    }

    @Override
    protected Rectangle layoutBox(Rectangle bounds) {
        // No single badge box applies, since all drawing happens in cellLayout.
        return null;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] under) {
        PdfContentByte pcb = under[getPcbIndex()];

        // collect the placement of each image drawn into the text canvas
        Stack<float[]> imgPositions = new Stack<float[]>();
        // Matches image placements of the form "q a b c d e f cm /imgN Do Q". Groups 1 and 2 are
        // the horizontal and vertical scale, that is width and height, and groups 3 and 4 are the
        // x and y offset. The number pattern accepts no sign or exponent.
        Matcher m = Pattern.compile("\\sq ([\\d.]+) [\\d.]+ [\\d.]+ ([\\d.]+) ([\\d.]+) ([\\d.]+) cm /img\\d+ Do Q").matcher(under[PdfPTable.TEXTCANVAS].toString());
        while(m.find()) {
            float ux = Float.parseFloat(m.group(1));
            float my = Float.parseFloat(m.group(2));
            float lx = Float.parseFloat(m.group(3));
            float ly = Float.parseFloat(m.group(4));
            imgPositions.push(new float[] { ux, my, lx, ly });
        }

        // Positions come off the stack last-found first, so tagged chunks are paired with
        // placements in reverse drawing order. More tagged chunks than placements throws
        // EmptyStackException.
        List<Chunk> chunks = (List) cell.getPhrase().getChunks();
        int counter = startIndex;
        // A start index of 0 counts up 0, 1, 2; any other start counts down, so 3 gives 3, 2, 1.
        int increment = startIndex == 0 ? 1 : -1;
        for(Chunk chunk : chunks) {
            if(chunk.getAttributes().get(Chunk.GENERICTAG) == null) {
                continue;
            }

            float[] imgPos = imgPositions.pop();
            float ux = imgPos[0];
            float my = imgPos[1];
            float lx = imgPos[2];
            float ly = imgPos[3];

            float boxLeft = lx - padding;
            float boxBottom = ly - padding;
            float boxRight = lx + ux + padding;
            float boxTop = ly + my + padding;

            boolean higlighted = highlightedIndices.contains(counter);

            drawLabel(pcb, new Rectangle(boxLeft, boxBottom, boxRight, boxTop), Integer.toString(counter), higlighted);
            counter = counter + increment;
        }
    }


    private void drawLabel(PdfContentByte pcb, Rectangle bb, String text, boolean highlighted) {
        float fontSize = font.getSize() + 0.5f;
        // Shrinks the font in 0.5 steps until the text fits in half the box width. From size 10 it
        // tries 10, 9.5 and so on, and it goes no smaller than 5.5.
        do {
            fontSize -= 0.5f;
            try {
                pcb.setFontAndSize(font.getBaseFont(), fontSize);
            } catch (Throwable ignored) {
            }
        } while(pcb.getEffectiveStringWidth(text, false) > bb.getWidth() / 2 && fontSize >= 6f);

        pcb.saveState();
        PdfGState gState = new PdfGState();
        gState.setFillOpacity(0.7f);
        pcb.setGState(gState);
        bb.setBackgroundColor(YELLOW);
        pcb.rectangle(bb);
        if(highlighted) {
            borderColor = RED;
            drawBorder(pcb, bb);
        }
        pcb.restoreState();
        pcb.beginText();
        pcb.showTextAligned(PdfContentByte.ALIGN_RIGHT, text, bb.getRight() - 2, bb.getBottom() + 2, 0);
        pcb.endText();
    }
}

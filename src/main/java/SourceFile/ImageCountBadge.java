/*
 * Numbers the images inside a PDF table cell by drawing a small blue label with each image's
 * position near its bottom-right corner. Image placements are parsed from the text canvas's
 * content stream. The images are grouped by the cell phrase's chunks, where a run of consecutive
 * chunks carrying a generic tag counts as one image. The inherited layoutBox is not used.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageCountBadge extends CellBadge {

    public ImageCountBadge(FontSpec font) {
        super(font);
    }

    @Override
    protected Rectangle layoutBox(Rectangle cellRect) {
        // Returns null because cellLayout is fully overridden and computes its own boxes.
        return null;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle cellRect,
            PdfContentByte[] canvases) {
        PdfContentByte pcb = canvases[getPcbIndex()];

        // No shrinking here: the font's own size is used, and any failure setting it is swallowed.
        float fontSize = font.getSize();
        try {
            pcb.setFontAndSize(font.getBaseFont(), fontSize);
        } catch (Throwable t) {

        }
        textHeight = fontSize * 1.25f;

        // Holds one image placement: horizontal scale w, vertical scale h and translation x and y
        // from the cm operator.
        class Image {
            float w;
            float h;
            float x;
            float y;

            Image(float w, float h, float x, float y) {
                this.w = w;
                this.h = h;
                this.x = x;
                this.y = y;
            }
        }

        // collect the placements (scale and position) of all images drawn on the text canvas
        Stack<Image> image = new Stack<Image>();
        // Each match is an image drawn as "q a b c d e f cm /imgN Do Q". The captured a, d, e and
        // f are the width, height and lower-left corner, pushed in stream order.
        Matcher m = Pattern.compile("\\sq ([\\d.]+) [\\d.]+ [\\d.]+ ([\\d.]+) ([\\d.]+) ([\\d.]+) cm /img\\d+ Do Q").matcher(canvases[PdfPTable.TEXTCANVAS].toString());
        while (m.find()) {
            image.push(new Image(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4))));
        }
        List<Integer> counts = new ArrayList<Integer>();
        int imageIndex = 0;
        // Consecutive tagged chunks add to the current image's count, and the first untagged chunk
        // after a counted image moves on to the next index. Untagged chunks before any image, or
        // repeated untagged chunks, do not advance it. For example, chunks T,T,U,T give counts
        // [2,1].
        for(Object o: cell.getPhrase().getChunks()) {
            Chunk c = (Chunk) o;
            if (c.getAttributes().get(Chunk.GENERICTAG) != null) {
                if (counts.size() <= imageIndex) {
                    counts.add(1);
                } else {
                    counts.set(imageIndex, counts.get(imageIndex) + 1);
                }
            } else if (counts.size() == imageIndex + 1) {
                imageIndex++;
            }
        }

        // Images are handled from last to first to match the stack's pop order. For an image built
        // from nk tagged chunks, the topmost placement is labelled and the other nk-1 are
        // discarded. For example, counts [2,1] pop one placement for image 2, then two for image
        // 1, labelling the later of those two.
        for (int i = counts.size(); i > 0; i--) {
            int nk = counts.get(i - 1);
            Image im = image.pop();
            for (int j = 0; j < nk - 1; j++) {
                image.pop();
            }

            // render count
            String text = "" + i;
            // The label width is the number's rendered width plus 3 points.
            float maxTextWidth = 3 + pcb.getEffectiveStringWidth(text, false);

            // The label sits 3 points in from the image's right edge and 2 points above its
            // bottom, with the text height computed from the font size.
            Rectangle box = new Rectangle(im.x + im.w - maxTextWidth - 3, im.y + 2, im.x + im.w - 3, im.y + 2 + textHeight);
            drawCountLabel(pcb, box, text);
        }
    }

    /**
     * Same 70% fill and right-aligned text as CellBadge, but always blue and with a box supplied
     * for each image.
     */
    private void drawCountLabel(PdfContentByte pcb, Rectangle box, String text) {
        pcb.saveState();

        // semi-transparent fill
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(0.7f);
        pcb.setGState(gstate);

        box.setBackgroundColor(BLUE);
        pcb.rectangle(box);
        pcb.restoreState();

        pcb.beginText();

        pcb.showTextAligned(Element.ALIGN_RIGHT, text, box.getRight() - 2, box.getBottom() + 2, 0);
        pcb.endText();
    }
}

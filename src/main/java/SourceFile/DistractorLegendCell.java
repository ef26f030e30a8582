/*
 * Renders one distractor-analysis row for a question in a PDF export: a small histogram image
 * built from a CodedAnswerChart and, beside it, a legend with three coloured boxes for the best,
 * middle and weakest groups. The percentages and colours passed to the constructor feed both the
 * chart data and the legend, so the two show the same grouping. The legend's participant counts
 * and point thresholds come from static CodedAnswerChart methods, not from this object's fields.
 */
package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfTemplate;

import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.text.NumberFormat;

public class DistractorLegendCell extends DistractorAnalysisExport {

    
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DistractorLegendCell.class.getName());

    /**
     * Share of participants, in percent, put in the best group; the middle group's share is
     * derived as 100 minus the best and weak shares.
     */
    private int bestPercent;
    private int weakPercent;
    private Color bestColor;
    private Color middleColor;
    private Color weakColor;

    public DistractorLegendCell(int bestPercent, int weakPercent, Color bestColor,
                                Color middleColor, Color weakColor, Integer permIndex) {
        super(permIndex);
        this.bestPercent = bestPercent;
        this.weakPercent = weakPercent;
        this.bestColor = bestColor;
        this.middleColor = middleColor;
        this.weakColor = weakColor;
    }

    @Override
    protected AbstractHistogramRenderer createRenderer(SettingsMap settings) {
        return new HistogramRenderer4(settings, PdfDocumentUtils.getTinyFont(null));
    }

    @Override
    protected PdfPCell createExtraCell(Document document, PdfContentByte pcb) throws BadElementException {
        // drawLegend also writes the legend heading straight into the document, so each call adds
        // that heading to the document flow rather than into the cell.
        PdfTemplate legendTemplate = drawLegend(document, pcb);
        // The false flag keeps the template image at its own size instead of fitting it to the
        // cell.
        PdfPCell legendCell = new PdfPCell(Image.getInstance(legendTemplate), false);
        legendCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        legendCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        legendCell.setBorder(Rectangle.NO_BORDER);
        return legendCell;
    }

    @Override
    protected PdfTemplate createHistogramTemplate(PdfContentByte pcb, Frage question,
                       HistogramRenderer3 renderer, CourseSet courses, BaseEvalData voteCounts) {
        // The template is 200 by 75 points; scaling by 0.5 gives the renderer a drawing space of
        // 400 by 150 units.
        PdfTemplate tmplt = pcb.createTemplate(200f, 75f);
        Graphics2D g2 = tmplt.createGraphics(200, 75);
        g2.scale(0.5, 0.5);

        // The chart data gets the same thresholds and colours as the legend, and uses only the
        // first course of the set.
        CodedAnswerChart dataSet = CodedAnswerChart.create(courses.getFirstCourse(), question, courses.getScope(), null, false,
                                                              voteCounts, bestPercent, weakPercent, bestColor, middleColor, weakColor);
        renderer.paint(g2, CHART_SIZE, dataSet, null, null, null, null, null);
        // Disposing the graphics finishes the drawing into the template, so it has to happen
        // before the template is returned.
        g2.dispose();
        return tmplt;
    }

    /**
     * Draw the legend consisting of three colored boxes.
     * @param document reference to PDF document
     * @param pcb PDF content byte
     * @return PDF Template
     */
    protected PdfTemplate drawLegend(Document document, PdfContentByte pcb) {
        PdfTemplate tmplt = pcb.createTemplate(200f, 75f);
        Graphics2D g2 = tmplt.createGraphics(200f, 75f);
        g2.scale(0.5, 0.5);
        StringBuilder sb = new StringBuilder();
        // Layout in the scaled 400 by 150 space: boxes are w by h, stacked from start with v
        // between them, so they sit at y 40, 75 and 110 and the last one ends at 130.
        int start = 40;
        int w = 20;
        int h = 20;
        int v = 15;

        UnitConverter.addDocumentText(document, Messages.getString("examdistractors.graphical.legend"), PdfDocumentUtils.getHeadingFont(null), null, UnitConverter.defaultLayout);

        // Each box is filled in its colour and then outlined in black, so the original colour is
        // saved here and restored before disposing.
        Color orig = g2.getColor();

        g2.setColor(bestColor);
        g2.fillRect(5, start, w, h);
        g2.setColor(Color.BLACK);
        g2.drawRect(5, start, w, h);

        sb.append(Messages.getString("examdistractors.best"));
        sb.append(" (");
        sb.append(bestPercent);
        sb.append("%, ");

        // The median is divided by 1000, so 12500 becomes 12.5; a negative result leaves the
        // points part out of the label.
        double topMedian = CodedAnswerChart.computeMedian()/1000.0;
        if(topMedian >= 0) {
            // The number is formatted for the locale from Messages.getLocale2 and passed into the
            // message as a parameter.
            sb.append(Messages.getString("examdistractors.best.points", NumberFormat.getInstance(Messages.getLocale2()).format(topMedian)));
            sb.append(", ");
        }
        sb.append(CodedAnswerChart.getTopCount());
        sb.append(" ");
        sb.append(Messages.getString("examdistractors.participants"));
        sb.append(")");

        TextLayout tl = new TextLayout(sb.toString(), g2.getFont(), g2.getFontRenderContext());
        // Text starts 10 units right of the box, with its baseline two thirds down the box: 20*2/3
        // is 13 in integer arithmetic, so the first baseline is at 53.
        tl.draw(g2, w+10, start + h * 2/3);

        // Emptying the builder lets the next legend line reuse it.
        sb.delete(0, sb.length());

        g2.setColor(middleColor);
        g2.fillRect(5, start + h + v, w, h);
        g2.setColor(Color.BLACK);
        g2.drawRect(5, start + h + v, w, h);

        sb.append(Messages.getString("examdistractors.middle"));
        sb.append(" (");
        // The middle share is the remainder; for example, best 25 and weak 25 give 50.
        sb.append(100 - bestPercent - weakPercent);
        sb.append("%, ");
        sb.append(CodedAnswerChart.getMiddleCount());
        sb.append(" ");
        sb.append(Messages.getString("examdistractors.participants"));
        sb.append(")");

        tl = new TextLayout(sb.toString(), g2.getFont(), g2.getFontRenderContext());
        tl.draw(g2, w+10, start + h + v + h * 2/3);
        sb.delete(0, sb.length());
        
        g2.setColor(weakColor);
        g2.fillRect(5, start + 2*h + 2*v, w, h);
        g2.setColor(Color.BLACK);
        g2.drawRect(5, start + 2*h + 2*v, w, h);

        sb.append(Messages.getString("examdistractors.weakest"));
        sb.append(" (");
        sb.append(weakPercent);
        sb.append("%, ");

        // Same scaling and negative-value rule as the top median, but here the formatted number
        // goes before the message text rather than into it.
        double bottomMedian = CodedAnswerChart.computeBottomThreshold()/1000.0;
        if(bottomMedian >= 0) {
            sb.append(NumberFormat.getInstance(Messages.getLocale2()).format(bottomMedian));
            sb.append(" ");
            sb.append(Messages.getString("examdistractors.weakest.points"));
            sb.append(", ");
        }
        sb.append(CodedAnswerChart.getBottomCount());
        sb.append(" ");
        sb.append(Messages.getString("examdistractors.participants"));
        sb.append(")");

        tl = new TextLayout(sb.toString(), g2.getFont(), g2.getFontRenderContext());
        tl.draw(g2, w+10, start + 2*h + 2*v + h * 2/3);

        sb.delete(0, sb.length());
        
        g2.setColor(orig);
        g2.dispose();
        return tmplt;
    }

}

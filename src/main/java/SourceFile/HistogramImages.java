package SourceFile;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * Renders ranking values as a histogram into a PDF template.
 */
public class HistogramImages {
    private static final Logger LOGGER = Logger.getLogger(HistogramImages.class.getName());


    /**
     * Create a histogram image suitable for embedding into a pdf document.
     *
     * @param stats                the values to draw
     * @param threshold            values below this threshold are drawn in another color
     * @param belowThresholdColor  the color for values below the threshold
     * @param directContent        pdf direct content used to create the template
     * @param width                width of image, in points
     * @param height               height of image, in points
     * @param higherQualityFactor  use this to draw image with factor*(width, height), to get a better quality in the end result
     * @param fontSpec             the font used by the renderer
     */
    @SneakyThrows
    static Image createHistogramImage(List<Double> stats, Double threshold, Color belowThresholdColor, PdfContentByte directContent,
                                      float width, float height, double higherQualityFactor, FontSpec fontSpec) {
        SettingsMap properties = new SettingsMap();
        // Forks are turned off and the y axis centred, so only the bars and the threshold coloring
        // are drawn.
        properties.setValue(ColorKey.DRAW_PRIMARY_FORK, Boolean.FALSE);
        properties.setValue(ColorKey.DRAW_SECONDARY_FORK, Boolean.FALSE);
        properties.setValue(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, Boolean.TRUE);
        properties.setValue(ColorKey.HISTO_THRESHOLD, threshold);
        properties.setValue(ColorKey.HISTO_COLOR_BELOW_THRESHOLD, belowThresholdColor);
        properties.setValue(ColorKey.NUMBER_FORMATTER, Stuff.getNumberFormatter());
        AbstractHistogramRenderer renderer = new RowRenderer2(properties, fontSpec);
        renderer.setFontSize(14);
        // The template keeps the requested point size while drawing happens on a larger canvas.
        PdfTemplate template = directContent.createTemplate(width, height);
        Graphics2D g2 = template.createGraphics(width, height);
        // Drawing at width*factor and scaling by 1/factor keeps the output size; for example 200pt
        // with factor 4 paints on 800 pixels, shrunk back to 200.
        g2.scale(1/higherQualityFactor, 1/higherQualityFactor);
        // Each value becomes its own bar, numbered from 1, through IndexedDataSet.
        renderer.paint(g2, new Dimension((int) (width * higherQualityFactor), (int) (height * higherQualityFactor)), new IndexedDataSet(stats), null, null, null, null, null);
        // Graphics must be disposed before the template is wrapped so the drawing is completed.
        g2.dispose();
        return Image.getInstance(template);
    }
}

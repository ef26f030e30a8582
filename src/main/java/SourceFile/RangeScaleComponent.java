/*
 * Draws an 85-pixel-high preview of an indicator scale: a number line with one tick and label per
 * integer between the designer's scaleMin and scaleMax, plus two bars when the reference and
 * deviation fields hold usable values. The upper bar marks the window reference ± deviation and
 * fills it with blended colour stripes. The lower bar marks a second window, either the same one
 * or its middle third depending on the visualisation version, and adds arrows drawn by
 * ArrowPainter. Everything is recomputed from the designer and the database settings on each
 * paint, so callers only need to trigger a repaint after an edit.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * Komponente für die Voransicht
 */
class RangeScaleComponent extends JComponent {

    /**
     * Source of the scale bounds and of the reference and deviation fields, read afresh on every
     * paint.
     */
    final IndicatorPanel designer;

    RangeScaleComponent(IndicatorPanel designer) {
        super();
        this.designer = designer;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Without Graphics2D the strokes and rendering hints used below cannot be set, so only the
        // default painting runs.
        if (!(g instanceof Graphics2D)) {
            super.paintComponent(g);
            return;
        }
        // gesamte Breite
        int fullWidth = getSize().width;
        Graphics2D g2 = (Graphics2D) g;

        // Font, colour and stroke are saved here and restored at the end, so later painting with
        // the same Graphics is not affected.
        Font oldFont = g2.getFont();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        g2.setFont(UiConstants.PLAIN_FONT_12);
        FontMetrics fm = g2.getFontMetrics();
        g2.setRenderingHints(SwingHelpers.getRenderHints());

        // komplettes Feld weiss ausfüllen => keine alten Inhalte
        g2.setColor(Color.WHITE);
        // Height 85 matches the fixed height of the size methods, so the whole component area is
        // cleared.
        g2.fillRect(0, 0, fullWidth, 85);

        g2.setColor(Color.BLACK);
        g2.setStroke(SwingHelpers.createDashedStroke(1));

        // Start-Y-Koordinate der Skala
        int startY = 45;
        // Beschriftungen
        String[] scalaLabels = new String[Math.abs(designer.scaleMin - designer.scaleMax) + 1];
        // Labels always run upward from the smaller bound, whichever bound is larger; e.g.
        // scaleMin 5 and scaleMax 1 give an array of |5 - 1| + 1 = 5 labels, "1" to "5".
        int minLabelValue;
        int maxLabelValue;
        if (designer.scaleMin < designer.scaleMax) {
            minLabelValue = designer.scaleMin;
            maxLabelValue = designer.scaleMax;
        } else {
            minLabelValue = designer.scaleMax;
            maxLabelValue = designer.scaleMin;
        }
        for (int i = 0; i < scalaLabels.length; i++) {
            scalaLabels[i] = String.valueOf(minLabelValue + i);
        }
        // => Positionen damit in der Mitte des Balkens steht
        int scalaStartX = Math.max(Math.max(3, fm.stringWidth(scalaLabels[0]) / 2),
                fm.stringWidth(scalaLabels[scalaLabels.length - 1]) / 2) + 2;
        // The margin at each end is half the wider of the first and last label (at least 3) plus 2
        // pixels, so the end labels, centred on the outer ticks, stay inside the component; the
        // right margin mirrors the left.
        int scalaEndX = fullWidth - scalaStartX;
        // Skala in schwarz zeichen
        g2.drawLine(scalaStartX, startY, scalaEndX, startY);

        // grösse der kleinen Striche
        int edgeHeight = 10;
        g2.setStroke(new BasicStroke(1));

        // Beschriftung Start
        int labelsY = startY - edgeHeight / 2 - 2;
        g2.drawString(scalaLabels[0], scalaStartX - fm.stringWidth(scalaLabels[0]) / 2,
                labelsY);
        // Pixels per integer step; e.g. scalaStartX 10 and fullWidth 310 give scalaEndX 300, and
        // for labels 1 to 5 the step is (300 - 10) / 4 = 72.5.
        double scalaPxPerStep = (scalaEndX - scalaStartX) / (scalaLabels.length - 1.0);
        for (int i = 0; i < scalaLabels.length; i++) {
            String label = scalaLabels[i];
            int scalaX = (int) (scalaStartX + scalaPxPerStep * i);
            // Beschriftung Ende
            if (i == scalaLabels.length - 1) {
                // Truncating start + step * i could leave the final tick a pixel short, so it is
                // pinned to the exact line end.
                scalaX = scalaEndX;
            }
            g2.drawString(label, scalaX - fm.stringWidth(label) / 2, labelsY);
            g2.drawLine(scalaX, startY - edgeHeight / 2, scalaX, startY + edgeHeight / 2);
        }

        // getDouble may yield null; a null reference suppresses both bars, while a null deviation
        // is allowed and replaced by a default below.
        Double referenceValue = designer.referenceField.getDouble();
        // Bars are drawn only when the reference lies within [min, max] and the deviation, if
        // present, lies within [0, max - min]; otherwise only the scale is painted.
        Double deviationValue = designer.deviationField.getDouble();

        //------------- Gültige Referenzwerte?
        if (referenceValue != null && referenceValue >= minLabelValue && referenceValue <= maxLabelValue
                && (deviationValue == null || (deviationValue >= 0
                && deviationValue <= maxLabelValue - minLabelValue))) {

            Stroke rangeStroke = new BasicStroke(2, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER);
            g2.setStroke(rangeStroke);

            if (deviationValue == null) {
                // The default deviation is a third of the range; e.g. labels 1 to 5 give 4 / 3 ≈
                // 1.33.
                deviationValue = (maxLabelValue - minLabelValue) / 3.0;
            }

            // -------------------------- Hauptreihe
            // Positionen der Marker
            int mainMarkerX = (int) (scalaStartX + scalaPxPerStep * (referenceValue - minLabelValue));
            // Values map to x as scalaStartX + step * (value - min), truncated. With the numbers
            // above, reference 3 and deviation 1 give mainMarkerX 155, leftX 82 and rightX 227.
            // Because the deviation may reach the whole range, leftX and rightX can fall outside
            // the scale line.
            double leftDate = referenceValue - deviationValue;
            int leftX = (int) (scalaStartX + scalaPxPerStep * (leftDate - minLabelValue));
            double rightDate = referenceValue + deviationValue;
            int rightX = (int) (scalaStartX + scalaPxPerStep * (rightDate - minLabelValue));

            // Farben laden
            Evaluation database = Application.getDatabase();
            // Bar colours, stripe count and visualisation version are settings read from the
            // application's database.
            Color colorBest = IndicatorOverview.bestValueColor.getValue(database);
            Color colorMiddle = IndicatorOverview.middleValueColor.getValue(database);
            Color colorWorst = IndicatorOverview.worstValueColor.getValue(database);

            // Visualisierungs-Version
            CensusVersion vizVersion = IndicatorOverview.vizVersion.getValue(database);

            // -------------------------- Balken

            // y-Koordinate des Balkens
            int mainRowY = 20;

            // Von Min zu Zeitfenster
            Stroke openEndStroke = new BasicStroke(4, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL);
            g2.setStroke(openEndStroke);
            // This segment is drawn only when the window starts inside the scale. It is
            // best-coloured on an ascending scale (scaleMin < scaleMax) and worst-coloured on a
            // descending one, and the ±1 leaves a pixel next to the markers.
            if (leftX > scalaStartX) {
                if (designer.scaleMin < designer.scaleMax) {
                    g2.setColor(colorBest);
                } else {
                    g2.setColor(colorWorst);
                }
                g2.drawLine(scalaStartX + 1, mainRowY, leftX - 1, mainRowY);
            }
            // von Zeitfenster bis Max
            if (rightX < scalaEndX) {
                // Mirror of the left segment: worst colour after the window on an ascending scale,
                // best colour on a descending one.
                if (designer.scaleMin < designer.scaleMax) {
                    g2.setColor(colorWorst);
                } else {
                    g2.setColor(colorBest);
                }
                g2.drawLine(rightX + 1, mainRowY, scalaEndX - 1, mainRowY);
            }

            // Wertebereich einfärben
            // anzahl Steps
            int steps = IndicatorOverview.colorSteps.getValue(database);
            // Anzahl Streifen beschränken bei grossen Steps/breitem Balken a):
            int numStripes = 100;
            // b)
            if (steps < numStripes) {
                // The stripe count is the smallest of 100, the configured colour steps and the
                // window width in pixels, so before the Z6 adjustment no stripe is narrower than
                // one pixel; e.g. steps 5 and a 145-pixel window give 5 stripes.
                numStripes = steps;
            }
            if ((rightX - leftX) < numStripes) {
                numStripes = rightX - leftX;
            }
            if (vizVersion == CensusVersion.Z6) {
                // Version Z6 uses two stripes fewer, which makes each stripe wider.
                numStripes -= 2;
            }
            double stripesWidth = (rightX - leftX) / (double) numStripes;

            // Farben
            // Farbschritt ist 2/numStripes
            double colorStep = 2 / (double) numStripes;
            // je nach Skalenrichtung
            double currentValue;
            // currentValue sweeps from +1 to -1 across the window on an ascending scale and from
            // -1 to +1 on a descending one, the same direction flip as the side segments.
            if (designer.scaleMin < designer.scaleMax) {
                currentValue = 1;
                colorStep *= -1;
            } else {
                currentValue = -1;
            }

            // Farbwert in der Mitte des ersten Streifens
            currentValue += colorStep / 2;
            // Starting half a step in samples each stripe at its centre; e.g. 4 stripes on an
            // ascending scale give a step of -0.5 and values 0.75, 0.25, -0.25 and -0.75.
            double stripeStart = leftX;
            for (int i = 0; i < numStripes; i++) {
                // am Skalenanfang angeschnittenen Streifen beschneiden
                double visibleStart = stripeStart;
                // A stripe straddling scalaStartX is cut to start there. Stripes lying wholly
                // before the scale or starting after its end are skipped, and each drawn stripe
                // ends no later than scalaEndX.
                if (visibleStart < scalaStartX && visibleStart + stripesWidth > scalaStartX) {
                    visibleStart = scalaStartX;
                }
                // Streifen zeichnen, wenn sichtbar
                if (visibleStart >= scalaStartX && visibleStart <= scalaEndX) {
                    // Farbe bestimmen
                    Color currentColor = IndicatorStyle.blendColor(colorBest,
                            colorMiddle, colorWorst, currentValue, steps, vizVersion);
                    // Zeichnen
                    g2.setColor(currentColor);
                    g2.drawLine((int) visibleStart, mainRowY,
                            Math.min((int) (stripeStart + stripesWidth), scalaEndX), mainRowY);
                }
                // Position des nächsten Streifens
                currentValue += colorStep;
                // Value and position advance even for skipped stripes, so visible stripes keep the
                // colour of their true place in the window.
                stripeStart += stripesWidth;
            }

            // Rahmen zeichnen
            g2.setColor(Color.BLACK);
            // Durchgezogen
            Stroke lineStroke = new BasicStroke(2);
            // Black 2-pixel markers, 8 pixels tall, mark both scale ends and, where they lie
            // inside the scale, both window edges.
            g2.setStroke(lineStroke);
            // Marker Min
            g2.drawLine(scalaStartX, mainRowY - 4, scalaStartX, mainRowY + 4);
            // Marker Max
            g2.drawLine(scalaEndX, mainRowY - 4, scalaEndX, mainRowY + 4);

            // Marker für das Zeitfenster zeichnen
            int labelY = 13;
            //Fenster links
            if (leftX >= scalaStartX) {
                // Marker links
                g2.drawLine(leftX, mainRowY - 4, leftX, mainRowY + 4);
                // Text
                String label = Stuff.toDecimalString(leftDate);
                // The centred label is shifted right if it would start closer than 3 pixels to the
                // left border.
                g2.drawString(label,
                        Math.max(3, leftX - fm.stringWidth(label) / 2), labelY);
            }
            // Fenster rechts
            if (rightX <= scalaEndX) {
                // Marker rechts
                g2.drawLine(rightX, mainRowY - 4, rightX, mainRowY + 4);
                // Text
                String label = Stuff.toDecimalString(rightDate);
                int labelWidth = fm.stringWidth(label);
                // The centred label is shifted left so that it ends at least 3 pixels before the
                // right border.
                g2.drawString(label,
                        Math.min(rightX - labelWidth / 2, fullWidth - 3 - labelWidth), labelY);
            }

            // Referenzwert
            g2.setStroke(new BasicStroke(1));
            // The reference marker is thinner than the edge markers; its label is clamped against
            // both borders.
            g2.drawLine(mainMarkerX, mainRowY - 4, mainMarkerX, mainRowY + 4);
            // Text
            String label = Stuff.toDecimalString(referenceValue);
            int labelWidth = fm.stringWidth(label);
            g2.drawString(label,
                    Math.min(Math.max(3, mainMarkerX - labelWidth / 2), fullWidth - 3 - labelWidth), labelY);

            // -------------------------- Nebenreihe
            int minorRowY = 53;
            int minorRowHeight = 25;
            // The lower row's line runs through the middle of a 25-pixel band starting at y 53,
            // i.e. at y 65.
            int minorRowMid = minorRowY + (minorRowHeight / 2);

            // eigentliche Punkte
            int peopleLeftX;
            double peopleLeftValue;
            int peopleRightX;
            double peopleRightValue;

            // Z6 uses the whole window; other versions keep its middle third. E.g. reference 3 and
            // deviation 1.5 give the window 1.5 to 4.5, and the middle third starts at 1.5 + 2 *
            // 1.5 / 3 = 2.5 and ends at 3.5.
            if (vizVersion == CensusVersion.Z6) {
                peopleLeftX = leftX;
                peopleLeftValue = leftDate;
                peopleRightX = rightX;
                peopleRightValue = rightDate;
            } else {
                // mittleres Drittel des Zeitfensters
                peopleLeftX = leftX + (rightX - leftX) / 3;
                peopleLeftValue = leftDate + 2d * deviationValue / 3d;
                peopleRightX = (int) (leftX + 2d * (rightX - leftX) / 3d);
                peopleRightValue = rightDate - 2d * deviationValue / 3d;
            }

            // Linie zeichnen
            // gleicher Strich wie oben
            Stroke openEndStroke2 = new BasicStroke(4, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL);
            g2.setStroke(openEndStroke2);
            // Von Min zu Personenfenster
            if (peopleLeftX > scalaStartX) {
                // The side segments follow the same best/worst rule as the upper bar, but with
                // ArrowPainter's fixed colours instead of the database colours.
                if (designer.scaleMin < designer.scaleMax) {
                    g2.setColor(ArrowPainter.BEST_COLOR);
                } else {
                    g2.setColor(ArrowPainter.WORST_COLOR);
                }
                g2.drawLine(scalaStartX + 1, minorRowMid, peopleLeftX - 1, minorRowMid);
            }
            // von Personenfenster bis Max
            if (peopleRightX < scalaEndX) {
                if (designer.scaleMin < designer.scaleMax) {
                    g2.setColor(ArrowPainter.WORST_COLOR);
                } else {
                    g2.setColor(ArrowPainter.BEST_COLOR);
                }
                g2.drawLine(peopleRightX + 1, minorRowMid, scalaEndX - 1, minorRowMid);
            }
            // Personenfenster
            g2.setColor(ArrowPainter.MIDDLE_COLOR);
            // The middle segment is clamped to the scale ends, so it is drawn even when the window
            // edges lie outside the scale.
            g2.drawLine(Math.max(scalaStartX, peopleLeftX + 1), minorRowMid,
                    Math.min(scalaEndX, peopleRightX - 1), minorRowMid);

            // Rahmen zeichnen
            g2.setStroke(new BasicStroke(2));
            g2.setColor(Color.BLACK);
            // Marker Min
            g2.drawLine(scalaStartX, minorRowMid - 4, scalaStartX, minorRowMid + 4);
            // Marker Max
            g2.drawLine(scalaEndX, minorRowMid - 4, scalaEndX, minorRowMid + 4);

            // Marker links
            labelY = 82;
            // Lower-row markers and labels, with baseline 82, use the same visibility checks and
            // border clamping as the upper row.
            if (peopleLeftX >= scalaStartX) {
                g2.drawLine(peopleLeftX, minorRowMid - 4, peopleLeftX, minorRowMid + 4);
                String labelLeft = Stuff.toDecimalString(peopleLeftValue);
                g2.drawString(labelLeft,
                        Math.max(3, peopleLeftX - fm.stringWidth(labelLeft) / 2),
                        labelY);
            }
            // Marker rechts
            if (peopleRightX <= scalaEndX) {
                g2.drawLine(peopleRightX, minorRowMid - 4, peopleRightX, minorRowMid + 4);
                String labelRight = Stuff.toDecimalString(peopleRightValue);
                labelWidth = fm.stringWidth(labelRight);
                g2.drawString(labelRight,
                        Math.min(peopleRightX - labelWidth / 2, fullWidth - 3 - labelWidth),
                        labelY);
            }

            // Pfeile

            // Strich wieder dünner
            g2.setStroke(new BasicStroke(1));

            // Richtung je nach Skalierung anpassen
            int arrowDirection = 1;
            // arrowDirection is 1 on an ascending scale and -1 on a descending one. The right
            // arrow gets the negated value and the middle arrow 0.0, so the side arrows mirror
            // each other.
            if (designer.scaleMax < designer.scaleMin) {
                arrowDirection *= -1;
            }
            // Linker kleiner Pfeil
            if (peopleLeftX > scalaStartX) {
                // Each side arrow is placed 8 pixels left of the centre of its outer segment, and
                // only when that segment exists.
                ArrowPainter.drawArrow(g2, new Dimension(20, minorRowHeight),
                        scalaStartX + (peopleLeftX - scalaStartX) / 2 - 8,
                        minorRowY, arrowDirection, false,
                        minorRowHeight, vizVersion);
            }
            // Pfeil mitte
            int arrowLeft = Math.max(peopleLeftX, scalaStartX);
            // The middle arrow is always drawn, centred (minus 8) on the part of the people window
            // that lies within the scale.
            int arrowRight = Math.min(peopleRightX, scalaEndX);
            ArrowPainter.drawArrow(g2, new Dimension(20, minorRowHeight),
                    arrowLeft + (arrowRight - arrowLeft) / 2 - 8,
                    minorRowY, 0.0, false, minorRowHeight, vizVersion);

            // Rechter kleiner Pfeil
            if (peopleRightX < scalaEndX) {
                ArrowPainter.drawArrow(g2, new Dimension(20, minorRowHeight),
                        scalaEndX - (scalaEndX - peopleRightX) / 2 - 8,
                        minorRowY, arrowDirection * -1, false,
                        minorRowHeight, vizVersion);
            }
        }
        // alten Zustand wiederherstellen
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
        g2.setFont(oldFont);
    }

    @Override
    public Dimension getPreferredSize() {
        // All three size methods fix the height at 85, the area paintComponent fills, so layouts
        // can vary only the width.
        return new Dimension(50, 85);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(250, 85);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(2000, 85);
    }
}

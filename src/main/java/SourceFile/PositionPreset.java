/*
 * Two named placements for the DataMatrix code, each a millimetre rectangle on an A4 page derived
 * from DataMatrixElement's small size constants. getAreaMap keys the rectangles by their display
 * label.
 */
package SourceFile;

import com.lowagie.text.PageSize;

import de.talvano.zensus.paper.DoubleRectangle;

import java.util.HashMap;
import java.util.Map;

public enum PositionPreset {
    /**
     * Bottom right: x = A4 width − smallRightMargin − smallCodeWidth, and y = smallLabelOffset −
     * smallCodeHeight. Width is greater than height, so DataMatrixElement draws this one
     * unrotated.
     */
    BOTTOM_RIGHT_HORIZONTAL("Unten rechts (horizontal)",
            new DoubleRectangle(
                    // x, y, w, h
                    UnitConverter.toMillimetres(PageSize.A4.getWidth() -
                            DataMatrixElement.smallRightMargin - DataMatrixElement.smallCodeWidth),
                    UnitConverter.toMillimetres(DataMatrixElement.smallLabelOffset
                            - DataMatrixElement.smallCodeHeight),
                    UnitConverter.toMillimetres(DataMatrixElement.smallCodeWidth),
                    UnitConverter.toMillimetres(DataMatrixElement.smallCodeHeight))
    ),
    /**
     * Width and height are swapped here, so h > w, which DataMatrixElement reads as the rotated,
     * vertical placement.
     */
    BOTTOM_RIGHT_VERTICAL("Unten rechts (vertikal)",
            new DoubleRectangle(
                    // x, y, w, h
                    UnitConverter.toMillimetres(PageSize.A4.getWidth() - DataMatrixElement.smallLabelOffset),
                    UnitConverter.toMillimetres(DataMatrixElement.smallRightMargin),
                    UnitConverter.toMillimetres(DataMatrixElement.smallCodeHeight),
                    UnitConverter.toMillimetres(DataMatrixElement.smallCodeWidth))
    );

    private final String label;
    private final DoubleRectangle area;

    PositionPreset(String label, DoubleRectangle area) {
        this.label = label;
        this.area = area;
    }

    public String getLabel() {
        return label;
    }

    public DoubleRectangle getArea() {
        return area;
    }


    /**
     * Builds a new HashMap on each call, with one entry per constant, as long as the labels stay
     * distinct. Iteration order is not the enum order.
     */
    public static Map<String, DoubleRectangle> getAreaMap() {
        Map<String, DoubleRectangle> positions = new HashMap<>();

        for(PositionPreset p : PositionPreset.values()) {
            positions.put(p.getLabel(), p.getArea());
        }

        return positions;
    }
}

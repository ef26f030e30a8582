/*
 * Holds a shape's offset and extent taken from its transform by fromShape and exposes its x
 * offset, width and height in DrawingML units (EMU), which PptxExporter uses to place and scale
 * chart images.
 */
package SourceFile;

import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTShapeProperties;
import org.pptx4j.pml.Shape;

class ShapeBounds {
    private CTPoint2D offset;
    private CTPositiveSize2D size;


    static ShapeBounds fromShape(Shape shape) {
        CTShapeProperties shapeProps = shape.getSpPr();
        CTPoint2D offset = shapeProps.getXfrm().getOff();
        CTPositiveSize2D size = shapeProps.getXfrm().getExt();
        return new ShapeBounds(offset, size);
    }


    ShapeBounds(CTPoint2D offset, CTPositiveSize2D size) {
        this.offset = offset;
        this.size = size;
    }


    long getOffsetX() {
        return offset.getX();
    }


    long getWidth() {
        return size.getCx();
    }


    long getHeight() {
        return size.getCy();
    }

}

/*
 * Draws an image at its scaled size so that its top-left corner meets the top-left corner of the
 * stored rectangle.
 */
package SourceFile;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;

import lombok.SneakyThrows;

class ImagePlacement {
    Image image;
    Rectangle bounds;

    public ImagePlacement(CoverPageBase coverPageBase, Image image, Rectangle bounds) {
        this.image = image;
        this.bounds = bounds;
    }

    @SneakyThrows
    public void draw(PdfContentByte cb) {
        image.getScaledWidth();
        float width = image.getScaledWidth();
        float height = image.getScaledHeight();
        // The top minus the height is used because addImage places the image by its lower-left
        // corner.
        cb.addImage(image, width, 0, 0, height, bounds.getLeft(), bounds.getTop() - height);
    }
}

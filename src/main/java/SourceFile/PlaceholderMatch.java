/*
 * Records which placeholder type was found in a text, at which position and with what length.
 * createChunk turns the match into an inline image chunk for the PDF.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.Chunk;
import com.lowagie.text.Image;

class PlaceholderMatch {
    PlaceholderType type;
    int position;
    int length;

    @SneakyThrows
    Chunk createChunk() {
        Image img = Image.getInstance(ImageLoader.loadImage(this.type.tag), null, false);
        // Scales the image to fit the type's box in points while keeping its aspect ratio.
        img.scaleToFit(this.type.maxWidth, this.type.maxHeight);
        // A pseudonym QR image is shifted 2 down and given the generic tag "pseudonymqr" so that
        // page events can find it; other images are shifted 1.
        if (this.type.keywords.contains(Messages.getDdValueFormatted("pseudonymqr", true))) {
            Chunk ch = new Chunk(img, 0, -2);
            ch.setGenericTag("pseudonymqr");
            return ch;
        } else {
            return new Chunk(img, 0, -1); // einen Pixel nach unten schieben
        }
    }
}

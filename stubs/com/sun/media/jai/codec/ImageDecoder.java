/*
 * Stand-in for the JAI image codecs (com.sun.media.jai.codec), which no package registry serves:
 * reads a file's pages through the ImageIO reader for its format.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageDecoder {

    private final SeekableStream input;
    private final ImageReader reader;

    ImageDecoder(final String format, final File file) throws IOException {
        final ImageInputStream iis = ImageIO.createImageInputStream(file);
        if (iis == null) {
            throw new IOException("cannot open " + file);
        }
        final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        // No ImageIO reader for the format throws IOException here, where JAI's ImageCodec returns
        // null for a codec name it does not know.
        if (!readers.hasNext()) {
            iis.close();
            throw new IOException("no reader for format " + format);
        }
        this.input = new SeekableStream(iis);
        this.reader = readers.next();
        reader.setInput(iis, false, true);
    }

    public SeekableStream getInputStream() {
        return input;
    }

    public int getNumPages() throws IOException {
        return reader.getNumImages(true);
    }
}

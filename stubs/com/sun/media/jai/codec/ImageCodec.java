/*
 * Stand-in for the JAI image codecs (com.sun.media.jai.codec), which no package registry serves.
 * Only the members that the project calls; decoding is handed on to ImageIO and its TIFF reader.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;

public final class ImageCodec {

    private ImageCodec() {
    }

    /**
     * A decoder for the file in the named format ("tiff", ...). The parameter object is accepted
     * for the callers' sake; ImageIO's readers need none.
     */
    public static ImageDecoder createImageDecoder(final String name, final File file, final Object param)
            throws IOException {
        return new ImageDecoder(name, file);
    }
}

/*
 * Keeps the image Batik renders in memory: createImage supplies an ARGB buffer, writeImage stores
 * the result instead of writing to the output, and getImage returns it after transcode.
 */
package SourceFile;

import java.awt.image.BufferedImage;

import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

class BufferedImageTranscoder extends ImageTranscoder {
    public BufferedImage createImage(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    public void writeImage(BufferedImage img, TranscoderOutput output) {
        this.image = img;
    }

    public BufferedImage getImage() {
        return image;
    }

    private BufferedImage image = null;
}

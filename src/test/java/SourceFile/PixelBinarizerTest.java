/*
 * Checks the dark-pixel test on packed RGB ints, and that binarize turns a colour scan into a
 * one-bit image, with dark pixels as sample 0 and light ones as 1.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PixelBinarizerTest {

    /**
     * Packs one level into red, green and blue: grey(179) is 0xB3B3B3 and grey(180) is 0xB4B4B4.
     */
    private static int grey(int level) {
        return (level << 16) | (level << 8) | level;
    }

    @Test
    void darkThresholdLiesBetweenGrey179And180() {
        assertTrue(PixelBinarizer.isDarkPixel(grey(179)));
        assertFalse(PixelBinarizer.isDarkPixel(grey(180)));
        // Blue weighs least: full blue alone is dark.
        assertTrue(PixelBinarizer.isDarkPixel(0x0000FF));
    }

    @Test
    void binarizedScanKeepsMarksBlackAndPaperWhite() {
        // Two pixels: a dark one at x 0 and a light one at x 1.
        BufferedImage scan = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        scan.setRGB(0, 0, grey(40));
        scan.setRGB(1, 0, grey(230));
        BufferedImage binary = PixelBinarizer.binarize(scan);
        assertEquals(BufferedImage.TYPE_BYTE_BINARY, binary.getType());
        // Band 0 holds the one bit: 0 for the mark and 1 for the paper.
        assertEquals(0, binary.getRaster().getSample(0, 0, 0));
        assertEquals(1, binary.getRaster().getSample(1, 0, 0));
    }
}

/*
 * Turns colour pixels into black or white with a fixed luminosity threshold, for single pixels and
 * for whole images.
 */
package SourceFile;

import java.awt.image.BufferedImage;

public class PixelBinarizer {
    public static boolean isDarkPixel(int pixel) {
        int rawR = (pixel >> 16) & 0xFF;
        int rawG = (pixel >> 8) & 0xFF;
        int rawB = (pixel) & 0xFF;
        // Standard luma weights: mid-grey 0x808080 gives 128, which is below 180 and so dark,
        // while pure white gives 255.
        int luminosity = (int) (rawR * 0.299 + rawG * 0.587 + rawB * 0.114);
        return luminosity < 180;
    }

    public static BufferedImage binarize(BufferedImage image) {
        int height = image.getHeight();
        int width = image.getWidth();

        BufferedImage binarized = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // 0 writes black and 0xFFFFFF writes white into the 1-bit image.
                binarized.setRGB(j, i, isDarkPixel(image.getRGB(j, i)) ? 0 : 0xFFFFFF);
            }
        }
        return binarized;
    }
}

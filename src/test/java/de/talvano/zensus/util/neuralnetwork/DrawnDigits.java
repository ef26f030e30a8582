/*
 * Renders single digits into 89 by 100 images and writes whole sets of them as PNG folders 0 to 10
 * for the training programs. The public draw(int, Font, double, boolean) is the one renderer, used
 * both by the folder writer and directly by the tests. The folder writer loops over every family,
 * style, size and angle, and folder 10 gets struck-out digits of every value instead of a single
 * class.
 */
package de.talvano.zensus.util.neuralnetwork;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Test support, and the generator of the training images of the digit models (see the README):
 * draws the digits 0 to 9 with the given font families into one folder per digit, named by the
 * digit, the layout that {@link NumberNetworkTrainer} reads, and struck-out digits into the folder
 * "10" (an invalid mark, {@code RecoDigitClass.INVALID}). Each image has the size that the
 * recogniser cuts for a digit box (0.75 by 0.85 cm, {@code LineSpacingDefaults.createSymbolChunk})
 * from a 300 dpi scan, dark ink on white, as the recogniser writes its ".large.png" files.
 * <p>
 * Usage: {@code DrawnDigits <targetDir> <font family>...}
 */
public class DrawnDigits {

    /**
     * 89 by 100 pixels is 0.75 by 0.85 cm at 300 dpi: 0.75 / 2.54 × 300 ≈ 88.6 and 0.85 / 2.54 ×
     * 300 ≈ 100.4.
     */
    static final int WIDTH = 89;
    static final int HEIGHT = 100;
    /**
     * Also the loop's upper bound, so the folders run from 0 to 10 inclusive.
     */
    static final int INVALID = 10;

    private static final int[] STYLES = {Font.PLAIN, Font.BOLD, Font.ITALIC};

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            throw new IllegalArgumentException("Please specify targetDir and at least one font family");
        }
        // Sizes 48, 64 and 80 and angles −0.15, 0 and 0.15 radians give 3 styles × 3 × 3 = 27
        // images per family and folder.
        draw(new File(args[0]), Arrays.copyOfRange(args, 1, args.length), new int[] {48, 64, 80}, new double[] {-0.15, 0, 0.15});
    }

    /**
     * Draws every digit and an invalid mark in each family, style (plain, bold, italic), font size
     * and angle (radians).
     */
    static void draw(File targetDir, String[] families, int[] sizes, double[] angles) throws IOException {
        for (int digit = 0; digit <= INVALID; digit++) {
            File dir = new File(targetDir, String.valueOf(digit));
            // An existing folder is reused, and a file of the same name in it is overwritten.
            dir.mkdirs();
            int count = 0;
            for (String family : families) {
                for (int style : STYLES) {
                    for (int size : sizes) {
                        for (double angle : angles) {
                            // In folder 10 the drawn digit cycles with the running count, so the
                            // 27 images of one family strike out 0 to 9, then 0 to 9 again, then 0
                            // to 6.
                            BufferedImage image = draw(digit == INVALID ? count % 10 : digit, new Font(family, style, size), angle, digit == INVALID);
                            // The count in the name keeps names unique within a folder; spaces in
                            // a family name become underscores.
                            ImageIO.write(image, "png", new File(dir, family.replace(' ', '_') + "_" + style + "_" + size + "_" + count++ + ".png"));
                        }
                    }
                }
            }
        }
    }

    /**
     * @param struckOut whether the digit is scribbled over with a thick zigzag line
     */
    public static BufferedImage draw(int digit, Font font, double angle, boolean struckOut) {
        // The white fill makes every pixel opaque, so SvmDigitModel.cut reads ink from the colour
        // and never treats a pixel as transparent paper.
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        // The rotation is about the image centre and applies both to the digit and to the
        // strike-out lines drawn after it.
        g.rotate(angle, WIDTH / 2.0, HEIGHT / 2.0);
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        String text = String.valueOf(digit);
        // The baseline at (100 + ascent − descent) / 2 centres the ascent-to-descent box. With
        // ascent 40 and descent 10 the baseline is 65, so the box spans 25 to 75 around the middle
        // at 50.
        g.drawString(text, (WIDTH - metrics.stringWidth(text)) / 2, (HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2);
        if (struckOut) {
            // The stroke width scales with the font, for example 56 / 12 ≈ 4.7 pixels.
            g.setStroke(new BasicStroke(font.getSize() / 12f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // Six lines at y = 20, 30, …, 70, each running from x 14 to x 74 and falling 5 pixels,
            // form the zigzag.
            for (int y = HEIGHT / 5; y < HEIGHT * 4 / 5; y += HEIGHT / 10) {
                g.drawLine(WIDTH / 6, y, WIDTH * 5 / 6, y + HEIGHT / 20);
            }
        }
        g.dispose();
        return image;
    }
}

/*
 * Computes the sRGB relative luminance of AWT colors. It uses that value to pick black or white
 * text for a background and to find the darkest of several colors.
 */
package SourceFile;

import java.awt.Color;
import java.util.Arrays;
import java.util.function.Function;

public class ColorContrast {
    private static double relativeLuminance(Color color) {
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;

        Function<Double, Double> f = x -> {
            // Linearizes one channel scaled to 0..1: values up to the threshold scale linearly,
            // and larger ones follow the 2.4 power curve.
            if (x <= 0.03928f) {
                return x / 12.92;
            } else {
                return Math.pow((x + 0.055f) / 1.055f, 2.4f);
            }
        };

        r = f.apply(r);
        g = f.apply(g);
        b = f.apply(b);

        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }


    public static Color contrastingTextColor(Color color) {
        double y = relativeLuminance(color);
        // Pure blue gives 0.0722, so it gets white text; pure red gives 0.2126, so it gets black.
        return y <= 0.1833 ? Color.WHITE : Color.BLACK;
    }
    public static Color darkestColor(Color ... colors) {
        // Sorting a copy leaves the caller's array order intact. The comparator treats luminance
        // differences below 1e-5 as equal, and an empty argument fails at result[0].
        Color[] result = Arrays.copyOf(colors, colors.length);
        Arrays.sort(result, (c1, c2) -> (int) (100000.0 * relativeLuminance(c1) - 100000.0 * relativeLuminance(c2)));
        return result[0];
    }
}

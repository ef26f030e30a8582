/*
 * Lists three square image resolutions, each with a numeric code, a German label and its edge
 * length in pixels.
 */
package SourceFile;

public enum ImageResolution {

    /**
     * The codes run 0, 1, 2 in declaration order, and the edge length doubles each step: 32, 64,
     * 128. The ",;" after the last constant is legal Java.
     */
    DIM_32x32(0, "Niedrige Auflösung: 32x32 px", 32),
    DIM_64x64(1, "Mittlere Auflösung: 64x64 px", 64),
    DIM_128x128(2, "Hohe Auflösung: 128x128 px", 128),;

    private final int resolutionCode;
    private final String label;
    private final int pixels;

    private ImageResolution(int resolutionCode, String label, int pixels) {
        this.resolutionCode = resolutionCode;
        this.label = label;
        this.pixels = pixels;
    }

    public int getResolutionCode() {
        return resolutionCode;
    }

    public String getLabel() {
        return label;
    }

    public int getPixels() {
        return pixels;
    }
}

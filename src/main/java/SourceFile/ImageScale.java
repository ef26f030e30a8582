/*
 * Image size choices for PDF output, each with a stored id, a German display name and a pixel
 * limit for the longer side. scaleImage returns the file unchanged unless DOWNSCALED is chosen.
 * For DOWNSCALED it writes a resized JPEG copy to a temporary file and returns that file.
 */
package SourceFile;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.jetbrains.annotations.NotNull;

public enum ImageScale implements Identifiable {
    ORIGINAL("original", "Bilder in Originalgröße", -1),
    DOWNSCALED("scaled", "Bilder niedrig skaliert", 800),
    NO_IMAGES("none", "Keine Bilder", 0);

    private final String dbId;
    private final String displayName;
    private final int maxSize;

    ImageScale(String dbId, String displayName, int maxSize) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    public static File scaleImage(File input, ImageScale scale) {
        try {
            // ORIGINAL and NO_IMAGES both return the input file as is; their maxSize values of -1
            // and 0 are not used here.
            if(scale != DOWNSCALED) {
                return input;
            }

            BufferedImage img = ImageIO.read(input);
            int width = img.getWidth();
            int height = img.getHeight();

            // The longer side is capped at maxSize and the aspect ratio kept; e.g. 1600x1200
            // becomes 800x600. Square images are capped on both sides.
            if(img.getWidth() >= img.getHeight() && img.getWidth() > scale.getMaxSize()) {
                width = scale.getMaxSize();
                // The int cast truncates, so 1000x333 becomes 800x266.
                height = (int) ((double) width / img.getWidth() * img.getHeight());
            } else if(img.getHeight() > img.getWidth() && img.getHeight() > scale.getMaxSize()) {
                height = scale.getMaxSize();
                width = (int) ((double) height / img.getHeight() * img.getWidth());
            }

            // An RGB buffer without alpha is used because JPEG stores no alpha. Images already
            // within the limit skip both branches but are still redrawn and re-encoded.
            BufferedImage scaleImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            scaleImage.getGraphics().drawImage(img.getScaledInstance(width, height, BufferedImage.SCALE_DEFAULT), 0, 0, null);

            File result = TempFiles.createTempFile("imagecomment", ".jpg");

            // The first registered JPEG writer is used, with explicit compression at quality 0.5.
            ImageWriter writer =ImageIO.getImageWritersByFormatName("jpg").next();
            final ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.5F);

            writer.setOutput(ImageIO.createImageOutputStream(result));
            writer.write(null, new IIOImage(scaleImage, null, null), param);
            writer.dispose();

            return result;
        } catch(Throwable t) {
            // Any failure, including checked IOExceptions from reading or writing, propagates
            // unchanged through rethrow without being declared.
            throw rethrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Decodes the first image of a file with a preferred ImageIO reader and wraps it as a RasterImage.
 * Progress is reported at fixed points between startPercent and endPercent. Each failure, from a
 * missing file to a decode error, leaves as an ImageLoadException, and the reader is disposed on
 * every path once it has been chosen.
 */
package SourceFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.stream.ImageInputStream;

public class TiffImage extends RasterImage {

    private static final Logger LOGGER6 = Logger.getLogger(TiffImage.class.getName());

    /**
     * Private, so instances are created only through load.
     */
    private TiffImage(BufferedImage image, Integer resolution) throws ImageLoadException {
        super(image, resolution);
    }

    /**
     * Lädt die Bilddatei und erzeugt ein TiffImage aus ihr.
     * @param fileName Name der einzulesenden Datei
     * @param startPercent für Fortschrittsanzeige am Anfang
     * @param endPercent für Fortschrittsanzeige am Ende
     * @param resolution bekannte Auflösung oder null, um sie aus der Bildgröße zu schätzen
     * @param progressListener optionaler Listener zur Fortschrittsanzeige
     * @throws ImageLoadException falls Laden nicht erfolgreich
     */
    public static TiffImage load(String fileName, int startPercent, int endPercent,
                                 Integer resolution, ProgressListener2 progressListener) throws
            ImageLoadException {
        // With startPercent 0 and endPercent 100, the listener sees 20 here, 50 after decoding and
        // 80 in the finally block.
        if (progressListener != null) {
            progressListener.fireProgressFromLoadedImage(relPercent(startPercent,
                    endPercent, 20));
        }
        ImageReader reader = null;
        long size;
        File f = new File(fileName);
        try {
            // Existence and size are checked first so the later messages can state the file size;
            // a SecurityException from these calls becomes an ImageLoadException.
            if (!f.exists())
                throw new ImageLoadException("Konnte Bild nicht laden: " + fileName + ", Datei existiert nicht!");
            size = f.length();
        } catch (SecurityException e) {
            throw new ImageLoadException("Konnte Bild nicht laden: " + fileName + ", " + e.getLocalizedMessage());
        }
        // The stream is closed on every exit; ImageIO returns null when it cannot make a stream
        // for the file.
        try (ImageInputStream iis = ImageIO.createImageInputStream(f)) {
            if (iis == null) {
                throw new ImageLoadException("Konnte Bild nicht laden: " + fileName + " (Größe=" + size + " Bytes), ImageInputStream == null!");
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            // Only a reader whose package starts with the given prefix is accepted; other readers
            // for the file are skipped, and finding none is an error.
            while (readers.hasNext()) {
                ImageReader next = readers.next();
                String packageName = next.getClass().getPackage().getName();
                if (packageName.startsWith("com.twelvemonkeys")) {
                    reader = next;
                    break;
                }
            }
            if (reader == null) {
                throw new ImageLoadException("Konnte Bild nicht laden: " + fileName + " (Größe=" + size + " Bytes), ImageReader == null!");
            }
            reader.setInput(iis);

            TIFFImageReadParam param = new TIFFImageReadParam();

            TiffImage image;
            try {
                // Only image index 0 is read, so any further pages are not loaded.
                image = new TiffImage(reader.read(0, param), resolution);
            } catch (ImageLoadException e) {
                throw new ImageLoadException("Konnte Bild nicht laden: " + fileName + " (Größe=" + size + " Bytes), width < 1 || height < 1");
            }
            if (progressListener != null) {
                progressListener.fireProgressFromLoadedImage(relPercent(startPercent, endPercent, 50));
            }
            return image;
        } catch (FileNotFoundException ex) {
            LOGGER6.log(Level.SEVERE, "File not found", ex);
            throw new ImageLoadException(ex);
        } catch (IOException e) {
            LOGGER6.log(Level.SEVERE, "I/O-Problem reading image file: "
                    + f, e);
            throw new ImageLoadException(e);
        } catch (Exception e) {
            LOGGER6.log(Level.SEVERE, "Cannot read image file: "
                    + f, e);
            throw new ImageLoadException(e);
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            if (progressListener != null) {
                progressListener.fireProgressFromLoadedImage(relPercent(startPercent, endPercent, 80));
            }
        }
    }
}

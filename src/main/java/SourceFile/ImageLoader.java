/*
 * Loads icons and images, preferring SVG resources rendered with Batik and falling back to PNG
 * files with optional localized and @2x variants. A request with a size uses the SVG when one
 * exists on the classpath and renders it at one and two times the size into a multi-resolution
 * image. Other requests load PNGs from the search directory or the classpath. Results are kept per
 * name and size in a soft-reference cache, which setSearchDir empties. resolveIcon wraps the
 * result in an ImageIcon and substitutes a PlaceholderIcon when nothing loads.
 */
package SourceFile;

import com.twelvemonkeys.imageio.plugins.tiff.TIFFImageReader;

import de.talvano.common.Stuff;
import de.talvano.common.images.Images;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.ImageIcon;

import lombok.SneakyThrows;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NonNls;
import org.w3c.dom.svg.SVGDocument;

/**
 * Looks for requested images within the jar locations
 * <p/>
 * png image files get scaled versions an postfix @2x
 */
public class ImageLoader {
    private static final Logger logger = Logger.getLogger(ImageLoader.class.getName());
    /**
     * When set, files here take precedence over classpath resources for PNG and SVG lookups.
     */
    private static File searchDir;
    /**
     * Maps name to requested size to image; the null size key stands for original size, and the
     * garbage collector may clear any entry.
     */
    private static HashMap<String, HashMap<Dimension, SoftReference<Image>>> imageCache;

    static {
        try {
            // Registers ImageIO plugins found on the classpath, such as the TIFF reader
            // findTiffReader looks for; a failure is only logged, so the class still loads.
            ImageIO.scanForPlugins();
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, "Initializing ImageIO", e); //$NON-NLS-1$
        }
        imageCache = new HashMap<>();
    }


    /**
     * load Buffered image, non scaled version, therefore better for further processing
     */
    public static BufferedImage readBufferedImage(File imageFile) {
        BufferedImage bufferedImage = null;
        try {
            bufferedImage = ImageIO.read(imageFile);
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "Could not load image from File: " + imageFile, e); //$NON-NLS-1$
        }
        // Null when reading fails; ImageIO.read also returns null when no reader accepts the file.
        return bufferedImage;
    }

    /**
     * Loads the requested image
     * <p/>
     * This method adds multi-resolution images, if there are images in the images path with the same
     * basename but append with an @2x, for example: <br>
     * There is a image with the name <code>logo.png</code> and a file with <code>logo@2x.png</code>, then the returned image is
     * a multi-resolution-image consisting of the base image and the scaled version. When you scale the returned image the scaled version is
     * selected when the scaling would use larger pixels.
     *
     * @param imageName filename only(!), but without suffix!
     */
    public static Image loadImage(@NonNls String imageName) {
        Image result;
        // These names get a fixed 54x29 size when an SVG exists. All other names load at original
        // size, which takes the PNG path in loadImageSized.
        if (imageName.startsWith("np_help") || imageName.equals("Kurzlogo")) { //$NON-NLS-1$ //$NON-NLS-2$
            if (resourceExists(imageName)) {
                result = loadImageSized(imageName, new Dimension(54,29));
            }
            else {
                result = loadImageSized(imageName, null);
            }
        }
        else {
            result = loadImageSized(imageName, null);
        }
        return result;
    }


    @SneakyThrows
    public static ImageIcon loadSvgIcon(String name, Dimension size, HashMap<String,String> variables) {
        String svg = Stuff.readString(Stuff.loadResource("images/" + name + ".svg")); //$NON-NLS-1$ //$NON-NLS-2$

        // Each key replaces its $$key$$ placeholder, e.g. key color replaces $$color$$ with the
        // mapped value; the map must not be null.
        for (String varName :variables.keySet()) {
            svg = svg.replace("$$" + varName + "$$", variables.get(varName)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringReader reader = new StringReader(svg);
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory documentFactory = new SAXSVGDocumentFactory(parser);
        try {
            SVGDocument doc = documentFactory.createSVGDocument("file:///", reader); //$NON-NLS-1$
            return new ImageIcon(renderDocumentPng(doc, size.width, size.height));
        }
        catch (IllegalArgumentException e) {
            // Rethrown as IOException, which SneakyThrows lets escape without a throws clause;
            // transcoding exceptions escape the same way.
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Loads an image and scales it somehow to wishedSize (if given / don't rely on exact target pixels)
     *
     * @param wishedSize       null == original size
     * @return an Image
     */
    public static Image loadImageSized(@NonNls String imageName, Dimension wishedSize) {
        logger.log(Level.FINE, "Loading image:" + imageName); //$NON-NLS-1$
        // A cache entry whose image was collected returns null here, and the image is simply
        // loaded again.
        Image image = getCachedImage(imageName, wishedSize);
        if (image != null)
            return image;

        // The SVG route needs both a size and a classpath SVG; without a size, an existing SVG is
        // ignored.
        if (wishedSize != null && resourceExists(imageName)) {
            try {
                image = loadMultiResolutionImage(imageName, wishedSize);
            }
            catch (TranscoderException | URISyntaxException e) {
                logger.log(Level.SEVERE, "Could not load svgImage: " + imageName, e); //$NON-NLS-1$
                // Nothing is cached on failure, so the next call tries again.
                return null;
            }
        }
        else {
            image = loadLegacyImage(imageName, wishedSize);
        }
        // A null legacy result is stored too, but it yields null on lookup and is loaded again.
        imageCache.computeIfAbsent(imageName, k -> new HashMap<>()).put(wishedSize, new SoftReference<>(image));
        return image;
    }


    private static boolean resourceExists(String imageName) {
        // Checks the classpath only, relative to the package of Images; an SVG present only in
        // searchDir does not count.
        return Images.class.getResource(imageName + ".svg") != null;
    }


    public static ImageIcon loadIcon(@NonNls String imageName) {
        return loadIconSized(imageName, null);
    }


    public static ImageIcon loadIconSized(@NonNls String imageName, Dimension wishedSize) {
        return resolveIcon(imageName, null, wishedSize, true);
    }

    /**
     * @param imageName       filename base only, without path
     * @param variantPostfix  Namenszusatz der Variante, null == keiner
     * @param wishedSize      null == original size
     * @return an ImageIcon
     */
    public static ImageIcon loadIconWithVariant(@NonNls String imageName, String variantPostfix, Dimension wishedSize) {
        return resolveIcon(imageName, variantPostfix, wishedSize, true);
    }


    /**
     * The variant is tried only when a size is given and its SVG exists; otherwise the base name
     * is used. Both public callers pass forcePlaceholder true.
     */
    private static ImageIcon resolveIcon(@NonNls String imageName, String variantPostfix, Dimension wishedSize, boolean forcePlaceholder) {
        Image image;
        if (wishedSize == null) {
            image = loadImage(imageName);
        }
        else {
            if (variantPostfix != null && resourceExists(imageName + variantPostfix)) {
                image = loadImageSized(imageName+variantPostfix, wishedSize);
            }
            else {
                image = loadImageSized(imageName, wishedSize);
            }
        }
        if (image != null) {
            return new ImageIcon(image);
        }
        else {
            logger.log(Level.SEVERE, "missing image: " + imageName); //$NON-NLS-1$
            // The placeholder takes the wished size, or 50x50 when none was given.
            if (forcePlaceholder)
                return new PlaceholderIcon(wishedSize);
            else
                return null;
        }
    }


    /**
     * Finds the TwelveMonkeys TIFF reader among the registered readers
     */
    public static TIFFImageReader findTiffReader() {
        TIFFImageReader reader = null;
        // Returns the first registered reader whose class name matches exactly, or null if that
        // plugin is not registered.
        Iterator<ImageReader> iter = ImageIO.getImageReadersByFormatName("tif"); //$NON-NLS-1$
        while (iter.hasNext()) {
            ImageReader candidate = iter.next();
            if (candidate.getClass().getName().equals("com.twelvemonkeys.imageio.plugins.tiff.TIFFImageReader")) { //$NON-NLS-1$
                reader = (TIFFImageReader) candidate;
                break;
            }
        }
        return reader;
    }


    public static void setSearchDir(File searchDir) {
        ImageLoader.searchDir = searchDir;
        // Persisted so restoreSearchDir can apply it again; the cache is cleared because its
        // images may come from the previous directory.
        Config.setValue("imageloader_search_dir", ImageLoader.searchDir == null ? null : ImageLoader.searchDir.getAbsolutePath()); //$NON-NLS-1$
        imageCache.clear();
    }


    public static String getSearchDir() {
        // Reads the persisted value, which can differ from the field until restoreSearchDir has
        // run.
        return Config.getValue("imageloader_search_dir"); //$NON-NLS-1$
    }

    public static void restoreSearchDir() {
        String searchDir = Config.getValue("imageloader_search_dir"); //$NON-NLS-1$
        if (!Stuff.isNullOrEmpty(searchDir)) {
            File file = new File(searchDir);
            // A stored path that is no longer a directory is removed from the configuration.
            if (file.isDirectory())
                setSearchDir(file);
            else
                Config.setValue("imageloader_search_dir", null); //$NON-NLS-1$

        }
    }


    /**
     * Returns the cached image, if it is still present
     */
    private static Image getCachedImage(@NonNls String imageName, Dimension wishedSize) {
        HashMap<Dimension, SoftReference<Image>> existingImages = imageCache.get(imageName);
        if (existingImages != null) {
            // HashMap accepts the null size key used for original-size images.
            SoftReference<Image> imageReference = existingImages.get(wishedSize);
            if (imageReference != null) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "cache hit " + imageName + "; " + wishedSize); //$NON-NLS-1$ //$NON-NLS-2$
                // May return null when the soft reference was cleared.
                return imageReference.get();
            }
        }
        return null;
    }


    private static Image loadMultiResolutionImage(String imageName, Dimension regularSize) throws TranscoderException, URISyntaxException {
        List<Image> images = new LinkedList<>();
        // For 54x29 this renders 54x29 and 108x58; the first image is the base resolution.
        for (float scale : new float[]{1f, 2f}) {
            images.add(renderSvgPng(imageName, scale * regularSize.width, scale * regularSize.height));
        }
        return new BaseMultiResolutionImage(images.toArray(new Image[0]));
    }


    @Deprecated
    private static Image loadLegacyImage(String imageName, Dimension wishedSize) {
        logger.warning("legacy png image: " + imageName + "; wish: " + wishedSize);
        List<Image> images = new LinkedList<>();
        // Tries the localized name first, e.g. logo becomes logo_de.png with language de, then the
        // plain logo.png.
        BufferedImage regularImage = loadPngFile(toLocalizedName(imageName));
        if (regularImage == null) {
            // kein lokalisiertes Bild vorhanden
            regularImage = loadPngFile(imageName);
        }
        if (regularImage != null) {
            images.add(regularImage);
        }
        BufferedImage doubleSizeImage = loadPngFile(toDoubleDensityName(toLocalizedName(imageName)));
        if (doubleSizeImage == null) {
            // kein lokalisiertes 2x Bild vorhanden
            doubleSizeImage = loadPngFile(toDoubleDensityName(imageName));
        }
        if (doubleSizeImage != null) {
            images.add(doubleSizeImage);
        }

        if (images.isEmpty()) {
            return null;
        }
        else {
            // ist das letzte Bild kleiner als gewünscht, wird es auf die gewünschte Größe skaliert
            Image hiResImage = images.get(images.size() - 1);
            // Example: a wished 64x64 with a largest image of 48x48 returns one image smoothly
            // scaled to 64x64, not a multi-resolution image. If only the @2x file exists, it is
            // the only image and is checked the same way.
            if (wishedSize != null && (hiResImage.getWidth(null) < wishedSize.width || hiResImage.getHeight(null) < wishedSize.height)) {
                return hiResImage.getScaledInstance(wishedSize.width, wishedSize.height, BufferedImage.SCALE_SMOOTH);
            }
            else {
                // The first image is the base; with both files present, the @2x one serves higher
                // scales.
                return new BaseMultiResolutionImage(images.toArray(new Image[0]));
            }
        }
    }

    private static BufferedImage loadPngFile(@NonNls String fileName) {
        try {
            String realName = fileName;
            // Names without .png get it appended, so name and name.png both work.
            if (!realName.endsWith(".png")) //$NON-NLS-1$
                realName = realName + ".png"; //$NON-NLS-1$
            // A file in searchDir overrides the classpath resource of the same name.
            if (searchDir != null && new File(searchDir, realName).exists()) {
                return ImageIO.read(new File(searchDir, realName));
            }
            else {
                URL resource = Images.class.getResource(realName);
                if (resource == null) {
                    return null;
                }
                else {
                    return ImageIO.read(resource);
                }
            }
        }
        catch (IOException e) {
            // Read errors are logged and treated like a missing file.
            logger.log(Level.SEVERE, "While loading image", e); //$NON-NLS-1$
            return null;
        }
    }


    @SneakyThrows
    public static URI svgUri(String relativeName) {
        // searchDir wins; otherwise the classpath resource must exist, as getResource returns null
        // when it does not. URISyntaxException escapes via SneakyThrows and is caught in
        // loadImageSized.
        String realName = relativeName + ".svg";
        if (searchDir != null && new File(searchDir, realName).exists()) {
            return new File(searchDir, realName).toURI();
        }
        else {
            return Images.class.getResource(realName).toURI();
        }
    }


    private static BufferedImage renderSvgPng(String relativeName, float width, float height) throws TranscoderException {
        BufferedImageTranscoder bufferedImageTranscoder = new BufferedImageTranscoder();
        // The width and height hints make Batik scale the SVG to this size in pixels.
        bufferedImageTranscoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, width);
        bufferedImageTranscoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, height);
        URI svgUri = svgUri(relativeName);
        // A null output is enough, because writeImage only keeps the image for getImage.
        bufferedImageTranscoder.transcode(new TranscoderInput(svgUri.toString()), null);
        return bufferedImageTranscoder.getImage();
    }


    private static BufferedImage renderDocumentPng(SVGDocument document, float width, float height) throws TranscoderException {
        BufferedImageTranscoder bufferedImageTranscoder = new BufferedImageTranscoder();
        bufferedImageTranscoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, width);
        bufferedImageTranscoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, height);
        // Works like renderSvgPng, but starts from an already parsed document.
        bufferedImageTranscoder.transcode(new TranscoderInput(document), null);
        return bufferedImageTranscoder.getImage();
    }


    private static String toDoubleDensityName(String fileName) {
        String name = FilenameUtils.getBaseName(fileName);
        String ext = FilenameUtils.getExtension(fileName);
        if (!Stuff.isNullOrEmpty(ext))
            ext = "." + ext;
        return name + "@2x" + ext; //$NON-NLS-1$
    }


    private static String toLocalizedName(String fileName) {
        // Appends the lowercase language code, e.g. logo.png becomes logo_de.png with language de.
        String lang = Messages.getLocale2().getLanguage().toLowerCase();
        String name = FilenameUtils.getBaseName(fileName);
        String ext = FilenameUtils.getExtension(fileName);
        if (!Stuff.isNullOrEmpty(ext))
            ext = "." + ext;
        return name + "_" + lang + ext;
    }
}

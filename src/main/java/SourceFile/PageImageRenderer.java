/*
 * Produces a PNG of a scanned page for the file cache. It reads the recognition data and the TIFF
 * through ScanStore's static loaders and paints them with an AnnotatedPageView focused on the
 * key's focusId. It writes the result to a temporary file and records the focus id in
 * ScanStore.renderedPages, so that ScanStore can later evict every image rendered for the page.
 * Any missing input or I/O failure yields null, and no entry is cached.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * Publiziere eine OMR-Seite als PNG-Bild
 */
class PageImageRenderer extends FileCache<PageImageKey, Timestamp> {

    @Override
    protected CacheEntry loadEntry(Object baseKey) {
        PageImageKey pageDescr = (PageImageKey) baseKey;
        File recFile;
        AbstractRecognizedPage arp;
        try {
            // A read or deserialization failure is logged and produces no entry.
            recFile = ScanStore.recFileLoader.getFile(pageDescr, null);
            arp = RecFile.readRecoPage(recFile);
        } catch (IOException | ClassNotFoundException e) {
            ScanStore.LOGGER.log(Level.SEVERE, "exception while loading REC file", e);
            return null;
        }
        if (arp == null)
            return null;
        File tiffFile = ScanStore.tiffFileLoader.getFile(pageDescr, null);
        if (tiffFile == null)
            return null;

        // Annotations are off and the zoom is identity, so the painted page fills an image exactly
        // as large as the recognized page reports.
        AnnotatedPageView view = new AnnotatedPageView(null, null, null, true, AnnotationMode.QUESTION_FRAME);
        view.setDrawAnnotations(false);
        String pageNo = String.valueOf(pageDescr.focusId);
        view.showPageImage(tiffFile, recFile, arp, ZoomMode.ZOOM_IDENTITY, pageNo);
        view.setFocusId(pageNo);
        BufferedImage bi = new BufferedImage(arp.getImageWidth(), arp.getImageHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        view.paintPage(g);
        g.dispose();
        try {
            File imageFile = TempFiles.createTempFile("tmp", "png");
            ImageIO.write(bi, "png", imageFile);
            ScanPageKey pageKey = pageDescr.getPageKey();
            // The focus id is registered under the page key only after the PNG is written, so
            // evictCached finds exactly the images that exist.
            ScanStore.renderedPages.computeIfAbsent(pageKey, k -> new HashSet<>());
            ScanStore.renderedPages.get(pageKey).add(pageDescr.focusId);
            return new CacheEntry(this, imageFile, "image/png", null);

        } catch (IOException e) {
            ScanStore.LOGGER.log(Level.SEVERE, "exception while writing image", e);
            return null;
        }

    }

    @Override
    public int getMaxAgeHours() {
        // Cached images are kept for at most one hour.
        return 1;
    }

}

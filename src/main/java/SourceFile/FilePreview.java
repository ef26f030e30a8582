/*
 * Implementations rebuild the previewed image with updateImage and draw it with repaint.
 */
package SourceFile;

/**
 * A component that previews a file and redraws it at its current size, such as
 * {@link ImagePreview}.
 */
public interface FilePreview {

    /**
     * Recomputes the shown image for the current size.
     */
    void updateImage();

    void repaint();
}

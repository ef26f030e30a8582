/*
 * Each time the watched component is resized, the preview rebuilds its image and then repaints, so
 * the repaint shows the new image.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {

    final FilePreview preview;

    ResizeListener(FilePreview preview) {
        this.preview = preview;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        preview.updateImage();
        preview.repaint();
    }
}

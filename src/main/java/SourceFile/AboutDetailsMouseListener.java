/*
 * Shows build and release details of the product in a dialog when the user double-clicks the label
 * it is attached to in the about panel.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AboutDetailsMouseListener extends MouseAdapter {

    final MainFrame2 mainFrame;


    AboutDetailsMouseListener(final MainFrame2 mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // Only a click count of exactly 2 opens the dialog, so a triple click (count 3) shows
        // nothing.
        if (e.getClickCount() == 2) {

            // Lines are joined with newlines, except that installation, incarnation and
            // downloadable share one line separated by spaces.
            StringBuilder sb = new StringBuilder();

            sb.append(ProductInfo.getProductName()).append("\n");
            sb.append(ProductInfo.getVersion()).append("\n");
            sb.append(ProductInfo.getFamily()).append(".").append(ProductInfo.getProduct()).append("\n");
            sb.append(ProductInfo.getInstallation()).append(" ");
            sb.append(ProductInfo.getIncarnation()).append(" ");
            sb.append(ProductInfo.getDownloadable()).append("\n");
            sb.append("Compile: ").append(ProductInfo.getCompileTime()).append("\n");
            sb.append("Build: ").append(ProductInfo.getBuildTime()).append("\n");
            sb.append(ProductInfo.getBuilder()).append("\n");
            sb.append(ProductInfo.getChannel());

            // The dialog is parented to the owning MainFrame2's window, so it opens over the main
            // frame.
            SwingHelpers.showFrameDialog("Detailinformationen", sb.toString(), true, mainFrame.mainWindow);
        }
    }
}

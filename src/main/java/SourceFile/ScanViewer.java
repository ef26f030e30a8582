/*
 * Reusable window for a page scan. The constructor adds the view's scroll pane once. Each show
 * call reads the recognition data, loads the image into the view with the question focused, and
 * raises the window. Closing only hides the frame, so the next show reuses it.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Window that shows the scan of a page with the recognized question marked, see
 * {@link ScanPreviewPanel}.
 */
public class ScanViewer extends JFrame {

	private static final Logger LOGGER = Logger.getLogger(ScanViewer.class.getName());

	private final AnnotatedPageView view;

	public ScanViewer(AnnotatedPageView view) {
		this.view = view;
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().add(view.getScrollPane());
		pack();
	}

	/**
	 * Shows the page and brings the window up.
	 *
	 * @param title    the name of the scan, shown as the window title
	 * @param scanFile the image of the scanned page
	 * @param recFile  the recognition data of the page
	 * @param focusId  the id of the question to mark and scroll to
	 */
	public void show(String title, File scanFile, File recFile, String focusId) {
		AbstractRecognizedPage page;
		try {
			// If the recognition data can't be read, the error is logged and reported and nothing
			// else happens, so the title, image and visibility stay as they were.
			page = RecFile.readRecoPage(recFile);
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.log(Level.SEVERE, "could not read the recognition data " + recFile, e);
			GuiFactory.showErrorDialog(Messages.getString("openimage.it.file.not.found"));
			return;
		}
		setTitle(title);
		view.showPageImageWithZoom(scanFile, recFile, page, ZoomMode.ZOOM_COLUMN_WIDTH, focusId, true);
		view.setFocusId(focusId);
		// The window is centered only when it becomes visible, so a window the user has moved
		// keeps its place on later calls, while toFront runs every time.
		if (!isVisible()) {
			SwingHelpers.centerWindow(this);
			setVisible(true);
		}
		toFront();
	}
}

/*
 * Pairs a status label with an icon button that opens a scan viewer on one page of a result.
 * showAnswer takes the page from the course's raw data entry when that entry has both its image
 * and recognition files, and otherwise looks up a backup file by name through the reco data. Both
 * paths fill the file, folder, page and path fields that the button and an already visible viewer
 * read. reset clears these fields and disables the button.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Anzeige Scanname und -vorschaubutton.
 */
public class ScanPreviewPanel {

	public ScanPreviewPanel(final boolean showScanDate) {
		this.showScanDate = showScanDate;

		viewer = new ScanViewer(createViewer());
		final ImageIcon icon = ImageLoader.loadIconSized("auge", new Dimension(32,
				19));
		viewButton = ComponentFactory.createIconButton(icon);

		// The button is fixed at the icon size plus two pixels in each direction.
		final Dimension size = new Dimension(icon.getIconWidth() + 2,
				icon.getIconHeight() + 2);
		viewButton.setMinimumSize(size);
		viewButton.setMaximumSize(size);
		viewButton.setPreferredSize(size);

		statusLabel = ComponentFactory.createLabel();

		viewButton.addActionListener((event) -> {
				// The button does nothing until the scan file, its folder and the page are all
				// known.
				if(scanFile == null || scanFolder == null || pageNumber == null)
					return;
				viewer.show(scanPath, scanFile, scanFolder, pageNumber);
			}
		);
		reset();
	}

	public void setViewEnabled(final boolean state) {
		viewButton.setEnabled(state);
	}

	public void reset() {
		scanFile = null;
		scanFolder = null;
		pageNumber = null;
		viewButton.setToolTipText(null);
		viewButton.setEnabled(false);
		statusLabel.setText(Messages.getString("openimage.it.none"));
	}

	public void showResult(final ImageComment result) {
		showAnswer(result.getEvent(), result.getQuestion().getAnswerId(),
				result.getRawDataId(), result.getPageNo(), result.getFileName(),
				result.getTimestamp());
	}

	public void showAnswer(final Course aCourse, final int answerId,
			final int recId, final int pageNo, final String simpleFileName,
			final Date scanDate) {
		final ScanEntry dataItem = aCourse.getRawDataItem(recId, pageNo);
		// Falls back to the name-based lookup when the raw data entry is missing or lacks its
		// image or recognition file.
		if(dataItem == null || dataItem.getTiffFile() == null
				|| dataItem.getRecFile() == null)
			showScan(simpleFileName, scanDate, answerId);
		else showManualResult(dataItem, answerId);
	}

	/**
	 * Legt fest, ob im _Text_ auch das Scan-Datum genannt wird!
	 */
	private boolean showScanDate;

	public void showScan(String simpleFileName, final Date scanDate,
			final Integer pageNumberI) {
		// The previous scan is cleared first, so old values cannot reach the viewer.
		scanFile = null;
		scanFolder = null;
		pageNumber = null;
		boolean hasScan = false;

		// A null name shows the none text and the manual-result marker shows the by-hand text;
		// neither searches for a file, so the button stays disabled.
		if(simpleFileName == null)
			simpleFileName = Messages.getString("openimage.it.none");
		else if("manually created result".equals(simpleFileName))
			simpleFileName = Messages.getString("openimage.it.by.hand");
		else {
			final RecoData rd = Application.getRecoData();
			this.scanFile = rd.findBackupFile(simpleFileName);
			if(scanFile != null) {
				// Backup vorhanden
				scanFolder = rd.findRecFor(scanFile);
				if(scanFolder != null) {
					hasScan = true;
					this.pageNumber = String.valueOf(pageNumberI);
					viewButton.setToolTipText("Scan der Seite zu dieser Frage ansehen");
				}
			}
			// pageNumber is set only when both the backup file and its recognition folder are
			// found, so a partial match is discarded and the tooltip reports the file as not
			// found.
			if(pageNumber == null) {// kein Scanfile gefunden
				scanFile = null;
				scanFolder = null;
				viewButton.setToolTipText(Messages.getString
						("openimage.it.file.not.found"));
			}
			if(showScanDate && scanDate != null)
				simpleFileName += Messages.getString("openimage.it.scanned", Stuff.format(scanDate));
		}
		setViewEnabled(hasScan);
		statusLabel.setText(simpleFileName);
		// scanPath is the backup's absolute path, or null; a viewer that is already open switches
		// to the new page at once.
		scanPath = (scanFile != null) ? scanFile.getAbsolutePath() : null;
		if(viewer.isVisible())
			viewer.show(scanPath, scanFile, scanFolder, pageNumber);
	}

	private void showManualResult(ScanEntry dataItem, final Integer pageNumberA) {

		this.scanFile = dataItem.getTiffFile();
		this.scanFolder = dataItem.getRecFile();
		this.pageNumber = String.valueOf(pageNumberA);
		viewButton.setToolTipText(Messages.getString("openimage.it.view.scan"));
		String itemName = dataItem.getFileName();
		Date scanDate = dataItem.getFileDate();
		if(scanDate != null) {
			itemName += " "
					+ Messages.getString("openimage.it.scanned",
							Stuff.format(scanDate));
		}
		statusLabel.setText(itemName);
		setViewEnabled(true);
		// Here scanPath is a display label, the file name plus a from-database suffix, not a file
		// system path.
		scanPath = dataItem.getFileName()
				+ Messages.getString("openimage.it.from.db");
		if(viewer.isVisible()) {
			viewer.show(scanPath, scanFile, scanFolder, pageNumber);
		}
	}

	public IconButton getViewButton() {
		return viewButton;
	}

	public void hideViewer() {
		viewer.setVisible(false);
	}

	public JLabel getStatusLabel() {
		return statusLabel;
	}

	public void setPanelVisible(final boolean visible) {
		viewButton.setVisible(visible);
		statusLabel.setVisible(visible);
	}

	protected AnnotatedPageView createViewer() {
		return new AnnotatedPageView(null, null, null, true,
				AnnotationMode.QUESTION_FRAME);
	}

	private File scanFile;
	private File scanFolder;
	private String scanPath;
	private String pageNumber;
	private ScanViewer viewer;
	private IconButton viewButton;
	private JLabel statusLabel;

	static final Logger LOGGER = Logger.getLogger(ScanPreviewPanel.class
			.getName());

}

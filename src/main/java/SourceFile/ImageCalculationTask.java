/*
 * Background task that has the owning preview render all pages at one size, unless the preview's
 * image cache already holds an entry under that Dimension. It runs at the single progress-dialog
 * level.
 */
package SourceFile;

import java.awt.Dimension;

class ImageCalculationTask extends ActionTask {

	final Dimension size;
	final PdfPreview owner;

	/**
	 * Konstruktor.
	 */
	ImageCalculationTask(final PdfPreview pdfPreview,
			final Dimension size) {
		super();
		this.owner = pdfPreview;
		this.size = size;
	}

	/*
	 * (non-Javadoc)
	 * @see ActionTask#execute()
	 */
	@Override
	public void execute() {
		if (!owner.imageCache.containsKey(size)) {
			// The task itself is passed along with the size.
			owner.renderAllPages(size, this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ActionTask#getName()
	 */
	@Override
	public String getName() {
		return "Berechne Bild";
	}

	/*
	 * (non-Javadoc)
	 * @see ActionTask#progressDialogLevel()
	 */
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}

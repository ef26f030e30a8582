/*
 * Reads the resolution from a JPEG file's header once, at construction, and checks it against the
 * required minimum and a 700 dpi maximum. A file the header reader does not recognise as JPEG gets
 * only an error message, and an I/O failure leaves the info null.
 */
package SourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class JpegInfoSource extends ImageInfoSource {
	private static final Logger LOGGER = Logger
			.getLogger(JpegInfoSource.class.getName());

	private File file;
	private boolean skipResolutionCheck;
	private boolean requires450Dpi;
	private ImageInfo info;

	/**
	 * readInfo runs here, so getInfo only returns the stored result.
	 */
	protected JpegInfoSource(File file, boolean skipResolutionCheck, boolean requires450Dpi) {
		this.file = file;
		this.skipResolutionCheck = skipResolutionCheck;
		this.requires450Dpi = requires450Dpi;
		info = readInfo();
	}

	/** Reads the JPEG header of the file and checks its resolution. */
	private ImageInfo readInfo() {
		try (FileInputStream iis = new FileInputStream(file)) {
			JpegHeaderReader jpegHeaderReader = new JpegHeaderReader();
			jpegHeaderReader.read(iis);
			jpegHeaderReader.parse();
			if (jpegHeaderReader.getFormat() != JpegHeaderReader.FORMAT_JPEG)
				return new ImageInfo("Es wird nur das JPEG-Format unterstützt.");
			int resolutionX = jpegHeaderReader.getXResolution();
			int resolutionY = jpegHeaderReader.getYResolution();
			StringBuilder error = new StringBuilder();
			if (!skipResolutionCheck) {
				// With 300 needed, only values below 299 fail, so a header stating 299 still
				// passes; values of 10 or less are not judged.
				int needed = 300;
				if (requires450Dpi) {
					needed = 450;
				}
				if ((resolutionX > 10 && resolutionX < needed - 1) || (resolutionY > 10 && resolutionY < needed - 1)) {
					// Names the failing axis: x 300 and y 150 reports 150.
					int insufficientResolution = resolutionX >= needed ? resolutionY : resolutionX;
					error.append(Messages.getString("imageprop.er.low.resolution", insufficientResolution));
					if (requires450Dpi) {
						error.append(Messages.getString("imageprop.er.min.resolution.450dpi"));
					} else {
						error.append(Messages.getString("imageprop.er.min.resolution"));
					}
				} else if (resolutionX > 700 || resolutionY > 700)
					error.append(Messages.getString("imageprop.er.high.resolution", Math.max(resolutionX, resolutionY)));
			}
			// exact depends only on the x value; ImageInfo.getResolution uses it to decide whether
			// to return the resolution.
			boolean exact = resolutionX > 10 && resolutionX < 700;
			String errorMessage = error.length() > 0 ? error.toString().trim() : null;
			return new ImageInfo(exact, resolutionX, resolutionY,
					errorMessage);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "", e);
			// The null result reaches callers of getInfo; LoadedImage then skips the message check
			// and lets the resolution be estimated.
			return null;
		}
	}

	@Override
	public ImageInfo getInfo() {
		return info;
	}
}

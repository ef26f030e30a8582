/*
 * Downloads an update archive, or reads one from a given stream, into memory while reporting
 * progress and a time estimate, then saves it to a file. If the data looks like a ZIP archive, its
 * path is stored in the configuration. A caller builds it with either a URL (optionally with a
 * target file) or a stream plus its length, and then runs execute. The downloaded bytes remain
 * available through getData, and the saved location through getFilePath.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;

public class BufferedDataReader extends ActionTask{

	private static final Logger LOGGER = Logger.getLogger(BufferedDataReader.class.getName());

	private File targetFile;
	private byte[] data;
	private InputStream input;
	/**
	 * Minus one marks the length as unset; execute refuses to read while it is still minus one.
	 */
	private int expectedLength = -1;
	private String urlString;

	/**
	 * For data that is already open: the stream must supply at least expectedLength bytes, or the
	 * read ends in an error.
	 */
	public BufferedDataReader(InputStream input, int expectedLength) {
		this.input = input;
		this.expectedLength = expectedLength;
	}

	public BufferedDataReader(@NonNls String urlString) {
		this.urlString = urlString;
	}

	/**
	 * Writes to the given file instead of a new temporary one.
	 */
	public BufferedDataReader(@NonNls String urlString, File targetFile) {
		this.urlString = urlString;
		this.targetFile = targetFile;
	}

	public byte[] getData() {
		return data;
	}

	protected boolean isTestUpdate() {
		return false;
	}

	/**
	 * Clears the stored update path first, so a run that fails or is cancelled leaves no path
	 * behind. A URL, when one is set, replaces any stream and length passed to the constructor.
	 */
	@Override
	public void execute() throws DataException {
		// delete old settings
		Config.putValue(UpdateFile.getUpdateFileKey(isTestUpdate()), null);

		if(targetFile == null) {
			try {
				targetFile = Files.createTempFile("update",".zip").toFile();
			} catch (IOException e) {
				throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
			}

			if(!targetFile.canRead()) {
				throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
			}
		}

		if(urlString!=null) {
			URL url;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e1) {
				throw new DataException(e1);
			}

			try {
				URLConnection con = TlsConnectionHelper.openConnection(url, false);
				// URLConnection reports minus one when the server sends no length, which leads to
				// the IllegalStateException below.
				expectedLength = con.getContentLength();
				input = con.getInputStream();
			} catch (IOException e1) {
				throw new DataException(e1);
			}
		}

		if(input == null || expectedLength == -1) {
			throw new IllegalStateException("Parameter not set");
		}

		try {
			DataInputStream dataInput = new DataInputStream(input);
			data = new byte[expectedLength];

			int totalRead = 0;
			// Each pass reads at most this many bytes; the last pass shrinks to the remainder,
			// e.g. 150000 bytes are read as 64000, 64000 and 22000.
			int blockSize = 64000;
			int retries = 0;

			long startTime = System.currentTimeMillis();
			int targetPercentage = 90;
			long previousEta = -1;
			int currentPercentage = -1;

			while (totalRead < expectedLength) {
				checkCanceled();

				// get an even bunch of bytes
				int nextRead = blockSize;
				if (totalRead + nextRead > expectedLength) {
					nextRead = expectedLength - totalRead;
				}

				try {
					dataInput.readFully(data, totalRead, nextRead);

					totalRead += nextRead;
				} catch (SocketTimeoutException e) {
					// The counter is never reset during one download, so up to seven timeouts in
					// total are retried and the eighth fails.
					if (retries++ <= 6) {
						continue;
					}
					throw new DataException(Messages.getString("checkupdatedia.er.download"));
				} catch (EOFException e) {
					throw new DataException(Messages.getString("checkupdatedia.er.download"));
				}
				// Progress is scaled to 90 so that saving can report 99; it is kept at least 1,
				// which also stops the estimate below from dividing by zero.
				int percentage = totalRead * targetPercentage / expectedLength;
				if (percentage <= 0) {
					percentage = 1;
				}

				long current = System.currentTimeMillis();

				// handle wraparound of millis
				if (current < startTime) {
					startTime = current;
				}

				long duration = current - startTime;

				// update the estimate only when it dropped, or grew by more than 5 seconds to a multiple of 5
				currentPercentage = Math.max(percentage, currentPercentage);
				// The elapsed time is projected to the full 90: after 10 s at 45 the whole takes
				// 20 s, so about 10 s remain.
				long eta = (startTime + duration * targetPercentage / currentPercentage - current) / 1000;
				// The first estimate is always shown; after that, 30 following 20 is shown, while
				// 23 is skipped.
				if (previousEta != -1 && eta >= previousEta && !(eta > previousEta + 5 && eta % 5 == 0)) {
					continue;
				}
				previousEta = eta;
				String message = Messages.getString("checkupdatedia.in.downloading",
						Stuff.formatFileSize(expectedLength));
				String detailedMessage;
				if (eta >= 10) {
					detailedMessage = Messages.getString("checkupdatedia.downloading",
							Stuff.formatFileSize(totalRead), Stuff.formatSeconds(eta));
				} else {
					detailedMessage = Messages.getString("checkupdatedia.downloading.some.seconds",
							Stuff.formatFileSize(totalRead));
				}

				fireProgress(currentPercentage, message, detailedMessage);
			}

			// A body that begins with "error" is a message from the server, and its text from the
			// seventh byte on is reported.
			if (data.length >= 5 && Messages.equalsLoosely(new String(data, 0, 5), "error")) {
				String errorMsg = new String(data, 6, data.length - 6);
				throw new DataException("Fehler beim Update: " + errorMsg);
			}

			// The first four bytes must be the ZIP signature "PK", 3, 4.
			if (data.length < 4 || data[0] != 'P' || data[1] != 'K' || data[2] != 0x03
					|| data[3] != 0x04) {
				throw new DataException("Fehler 47 beim Laden der Updatedatei");
			}

			final FileOutputStream out = new FileOutputStream(targetFile);
			out.write(data);
			out.close();
			fireProgress(99, Messages.getString("checkupdatedia.in.downloading",
					Stuff.formatFileSize(expectedLength)), Messages.getString("checkupdatedia.file.saved"));
			// The path is stored only after the file has been written in full.
			Config
					.setValue(UpdateFile.getUpdateFileKey(isTestUpdate()), targetFile.getAbsolutePath());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "", e);
			throw new DataException(Messages.getString("checkupdatedia.er.auto.update.failed"), e);
		}
	}

	@Override
	public String getName() {
		return Messages.getString("checkupdatedia.ti.download.update");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	public void showUpdateReceived() {
		JOptionPane.showMessageDialog(null, getUpdateReceivedText(),
				Messages.getString("checkupdatedia.ti.update.received"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static String getUpdateReceivedText() {
		return Messages.getString("checkupdatedia.in.update.received");
	}

	/**
	 * Same as {@link #getUpdateReceivedText()}.
	 */
	public static String getText() {
		return getUpdateReceivedText();
	}

	/**
	 * Tells the user that the download is complete, see {@link #showUpdateReceived()}.
	 */
	public void complete() {
		showUpdateReceived();
	}

	/**
	 * The path of the file the data was written to.
	 */
	public String getFilePath() {
		// Gives the target file's path as given, not made absolute like the stored one.
		return targetFile.getPath();
	}

}

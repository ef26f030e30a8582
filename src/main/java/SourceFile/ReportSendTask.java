/*
 * Zips a list of files into a temporary archive and rejects it above a size limit. It then uploads
 * the archive together with user, recipient, subject and form fields, and shows the returned
 * answer in a dialog. configure must be called before execute. execute reports progress from 1 to
 * 50 while zipping and from 51 to 99 while uploading.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Zips the given (reco) files and uploads the archive.
 */
public class ReportSendTask extends ActionTask {

	private final static Logger LOGGER = Logger.getLogger(
			ReportSendTask.class.getName());

	private String fileBaseName, recipient, subject, user;

	private List<File> files;

	private File targetDir;

	private HashMap<String, String> formFields;

	public ReportSendTask() {
	}

	public void configure(String fileBaseName, List<File> files,
			File targetDir, String user, String recipient,
			String subject, List<String> formFields) {
		this.fileBaseName = fileBaseName;
		this.files = files;
		this.targetDir = targetDir;
		this.recipient = recipient;
		this.subject = subject;
		this.user = user;

		// Form fields come as alternating keys and values, so an odd count throws. For example,
		// ["a","1","b","2"] gives {a=1, b=2}, and a repeated key keeps its last value. A null or
		// empty list leaves the map as it was.
		if (formFields != null && !formFields.isEmpty()) {
			if (formFields.size() % 2 != 0) {
				throw new IllegalArgumentException("Some key has no value.");
			}
			this.formFields = new HashMap<>(
					formFields.size() / 2 + 2);
			for (int i = 0; i < formFields.size(); i += 2) {
				String key = formFields.get(i);
				String value = formFields.get(i + 1);
				this.formFields.put(key, value);
			}
		}
	}

	@Override
	public void execute() throws DataException {

		File tempFile;
		try {
			tempFile = TempFiles.createTempFile(fileBaseName, "zip");
		} catch (IOException e) {
			throw new DataException(e);
		}
		ZipUtil.zipFilesWithBase(tempFile, files
				.toArray(new File[files.size()]), targetDir,
				this, 1, 50);
		// The list is dropped once zipped, so execute needs configure again before it can run a
		// second time.
		files = null;
		// 40 MB
		if (tempFile.length() > 41943040L) {
			throw new DataException(Messages
					.getString("reco.sendfile.err.file.to.big"));
		}
		String answer = FileUploader.upload(tempFile, fileBaseName + ".zip",
				this, 51, 99, user, recipient, subject, formFields);
		SwingHelpers.showFrameDialog(Messages
				.getString("reco.sendfile.ti.answer"),
				answer,
				true, (JFrame) null);
		// A failed delete is only logged and does not fail the task.
		if (!tempFile.delete()) {
			LOGGER.log(Level.SEVERE, "Could not delete temp file "
					+ tempFile);
		}
	}

	@Override
	public String getName() {
		return Messages.getString("reco.sendfiles.ti");
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}

/*
 * Describes one file to attach: where it is, the name shown in the mail, and a content type looked
 * up once from the file.
 */
package SourceFile;

import java.io.File;

public class MailAttachment {

	private File file;
	private String fileName;
	private String contentType;

	public MailAttachment(File file) {
		this(file, file.getName());
	}

	public MailAttachment(File file, String fileName) {
		this.file = file;
		this.fileName = fileName;
		this.contentType = MimeTypes.getMimeType(file);
		// The fallback means getContentType never returns null, so MailSender always installs an
		// AttachmentTypeMap for it.
		if (contentType == null)
			contentType = "application/octet-stream";
	}

	public MailAttachment(ResultFile resFile) {
		this(resFile.getFile(), resFile.getFileName());
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}

}

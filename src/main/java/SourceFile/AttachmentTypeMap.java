/*
 * Supplies a fixed content type: both lookups ignore their argument and return the wrapped
 * attachment's type. The MailSender parameter is not stored.
 */
package SourceFile;

import java.io.File;

import javax.activation.FileTypeMap;

// reports the content type of the given attachment for every file
class AttachmentTypeMap extends FileTypeMap {

	final MailAttachment attachment;

	AttachmentTypeMap(MailSender mailSender, MailAttachment att) {
		super();
		attachment = att;
	}

	@Override
	public String getContentType(String f) {
		return attachment.getContentType();
	}

	@Override
	public String getContentType(File f) {
		return attachment.getContentType();
	}
}

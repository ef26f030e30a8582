package SourceFile;

import java.io.File;

/**
 * A file queued for later deletion, stamped with its queuing time.
 */
class PendingFileDeletion {
	final File file;
	final long deletedAt;

	PendingFileDeletion(File file) {
		this.file = file;
		deletedAt = System.currentTimeMillis();
	}
}

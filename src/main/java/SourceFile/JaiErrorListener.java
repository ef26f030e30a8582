/*
 * Logs each JAI imaging error at FINE level through MiddleSplitter's logger; the splitter argument
 * is ignored.
 */
package SourceFile;

import java.util.logging.Level;

import javax.media.jai.util.ImagingListener;

class JaiErrorListener implements ImagingListener {
	JaiErrorListener(MiddleSplitter splitter) {
	}

	public boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) {
		MiddleSplitter.logger.log(Level.FINE, message, thrown);
		return false;
	}
}

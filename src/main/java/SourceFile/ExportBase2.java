/*
 * Base for evaluation-set exports without listeners. The constructor hands the superclass an empty
 * listener array, later listeners are dropped, and both labels are empty. Source items are
 * whatever getDetailEntries returns, which is null unless a subclass overrides it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base for exports that have no listeners. On a demo licence, the default options block printing.
 */
public abstract class ExportBase2 extends EvaluationSet {

	protected ExportBase2() {
		// An empty array rather than null, so the superclass starts with no listeners.
		super(new AbstractReportListener[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PdfEncryptionSettings createDefaultOptions() {
		// Example: on a demo licence the PDF options forbid printing; otherwise no print
		// restriction is set.
		return new PdfEncryptionSettings(Initializer.isDemoLicence() ? PrintOption.NO_PRINTING : PrintOption.NONE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(final AbstractReportListener listener) {
	    // Method Stub
	}

	/**
	 * Returns the detail entries; none by default.
	 * @return the entries, or null.
	 */
	public ArrayList<TeacherCourseKey> getDetailEntries() {
		return null;
	}

	@Override
	public String getShortLabel() {
		return "";
	}

	@Override
	public String getLongLabel() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection getSourceItems() {
		// Null unless a subclass overrides getDetailEntries.
		return getDetailEntries();
	}

}

/*
 * A PrintConfig whose generate hands all its arguments unchanged to the inherited createPrintJob;
 * the solution-sample flag goes to the superclass constructor.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.util.List;

class MatrixPrintJob extends PrintConfig {

	public MatrixPrintJob(final boolean solutionSample) {
		super(solutionSample);
	}

	@Override
	public ActionTask generate(final OutputMode outputMode, final File file, final CancelListener listener,
			final List<Course> list, final PrintOption level, final boolean individual) {
		return createPrintJob(outputMode, file, listener, list, level, individual);
	}
}

/*
 * Print configuration for the fixed answer sheet layout. The solution flag goes to the base class,
 * and generate passes every argument unchanged to the inherited createPrintJob.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.io.File;
import java.util.List;

class FixedAnswerSheetFactory extends PrintConfig {
    public FixedAnswerSheetFactory(boolean printSolution) {
        super(printSolution);
    }

    @Override
    public ActionTask generate(OutputMode printMode, File cfgfile,
                                     CancelListener canceledListener, List<Course> variants, PrintOption lockLevel, boolean allowFix) {
        return createPrintJob(printMode, cfgfile, canceledListener, variants, lockLevel, allowFix);
    }
}

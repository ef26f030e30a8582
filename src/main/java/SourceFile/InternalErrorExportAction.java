/*
 * Export spec for internal error entries: a lazily created single instance that turns the selected
 * entries and an optional output path setting into an InternalErrorsZipTask. It declares no
 * columns, hints, validations or file name of its own.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class InternalErrorExportAction implements ExportSpec<InternalErrorEntry> {

    private static final Logger LOG = Logger.getLogger(ErrorLogPage.class.getName());

    private static InternalErrorExportAction instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ExportSpec<InternalErrorEntry> getInstance() {
        if (instance == null) {
            instance = new InternalErrorExportAction();
        }
        return instance;
    }

    @Override
    public String getName() {
        return "export_internal_error";
    }

    @Override
    public String getFolderName() {
        return "Interne Fehler exportieren";
    }

    @Override
    public String getFileExtension() {
        return Initializer.isTestMode()
                ? "export_all_errors"
                : "tb_export_internal_error";
    }

    @Override
    public String getHint(final ProjectContext context, final List<InternalErrorEntry> selection) {
        return null;
    }

    @Override
    public String getFileName(final ProjectContext context, final List<InternalErrorEntry> selection, final TextStore reportContext) {
        // There is no preset file name; the output location comes only from the path setting that
        // createTask reads.
        return null;
    }

    @Override
    public ActionTask createTask(final ProjectContext context, final List<InternalErrorEntry> selection, final TextStore reportContext) {
        // An empty or unset path setting yields a null file, which makes the task write to a
        // temporary file instead.
        File outputFile = Stuff.isEmpty(InternalErrorExportSettings.OUTPUT_FILEPATH.readValue(reportContext))
                ? null
                : new File(InternalErrorExportSettings.OUTPUT_FILEPATH.readValue(reportContext));
        return new InternalErrorsZipTask(selection, outputFile);
    }

    @Override
    public HashMap<Setting2, ValidationResult> getValidations(final ProjectContext context, final List<InternalErrorEntry> selection, final TextStore reportContext) {
        return null;
    }

    @Override
    public List<Setting2> getColumns(final ProjectContext context, final List<InternalErrorEntry> selection) {
        // Returns a new empty list on each call rather than null.
        return new LinkedList<>();
    }
}

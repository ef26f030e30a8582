package SourceFile;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Describes one export format for a list of selected items. Given a project context, it supplies
 * its name, the export task, the file name, a hint, the columns and their validation results, plus
 * the file extension and folder name.
 */
public interface ResultExporter<T> {

    String getName();

    ActionTask createTask(ProjectContext ctx, List<T> selection, TextStore opts);

    String getFileName(ProjectContext ctx, List<T> selection, TextStore opts);

    String getHint(ProjectContext ctx, List<T> selection);

    /**
     * Returns null unless an implementation overrides it.
     */
    default FileResult getExportFiles(ProjectContext ctx, List<T> selection, TextStore opts) {
        return null;
    }

    List<Setting2> getColumns(ProjectContext ctx, List<T> selection);

    HashMap<Setting2, ValidationResult> getValidations(ProjectContext ctx, List<T> selection, TextStore opts);

    String getFileExtension();

    String getFolderName();

    /**
     * Returns null unless an implementation overrides it.
     */
    default Collection<String> getWarnings() {
        return null;
    }
}

package SourceFile;

/**
 * An export format offered for a list of selected items, as {@link ResultExporter} describes
 * it; the exporters and the export dialogs know it under this name.
 *
 * @param <T> type of the selected items
 */
public interface ExportSpec<T> extends ResultExporter<T> {
}

/*
 * Callback that loadIdsWithHandler runs per row, after filling the entity.
 */
package SourceFile;

public interface RowHandler {
	void handleRow(ResultSetWrapper row);
}

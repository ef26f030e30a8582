/*
 * Wraps a caller-supplied course-to-status map as a RowCollector, keeping the map as passed; clear
 * and addRow leave it unchanged.
 */
package SourceFile;

import java.util.Map;

public class AccessStatusMap implements RowCollector  {

	Map<Course, AccessDataStatus> statuses;

	public AccessStatusMap(Map<Course, AccessDataStatus> initialMapping) {
		this.statuses = initialMapping;
	}

	@Override
	public void clear() {
	}

	@Override
	public void addRow(ResultSetWrapper dataset) {
	}
}

/*
 * Serves a CourseType only by removing its vatyplock rows when deleteRows is called with a
 * connection. Loading and saving do nothing and report success.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

public class VatypLockRelease extends LoadableEntity<CourseType, Object> {
	private static final Logger LOG = Logger
			.getLogger(VatypLockRelease.class.getName());

	protected VatypLockRelease(final CourseType course) {
		super(course);
	}

	@Override
	protected boolean loadData(Object param) {
		return true;
	}

	@Override
	protected boolean saveData() {
		return true;
	}

	@Override
	protected void deleteRows(Connection connection)
			throws SQLException {
		// Deletes every lock row for this type's id on the caller's connection without committing.
		try (PreparedStatement stmt = connection
				.prepareStatement("DELETE FROM vatyplock WHERE vatypid=?")) {
			stmt.setInt(1, entity.getId());
			stmt.executeUpdate();
		}
	}
}

/*
 * Loads the server jobs that belong to one evaluation by selecting the ids of serverjob rows whose
 * evalid matches the entity's id, then resolving each id through ServerJob.loadFromDB2; saving and
 * row deletion do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

public class JobsByEvaluationLoader extends LoadableEntity<Evaluation, List<ServerJob>> {
	private final List<ServerJob> jobs = new LinkedList<>();

	/**
	 * Triggers loading first, then hands out a copy, so changes a caller makes to the returned
	 * list never reach the held list.
	 */
	public List<ServerJob> getJobs() {
		load();
		return new LinkedList<>(jobs);
	}

	protected JobsByEvaluationLoader(Evaluation entity) {
		super(entity);
	}

	@Override
	protected boolean loadData(List<ServerJob> jobs) {
		// Clearing first makes a repeated load replace the list instead of appending duplicates.
		this.jobs.clear();
		try(AbstractQuery st = loaderCache.prepareStatement(
				"SELECT id FROM serverjob WHERE evalid=?")) {
			st.setIntParam(1, entity.getId());

			ResultSetWrapper rs = st.executeQuery();
			while(rs.next()) {
				this.jobs.add(ServerJob.loadFromDB2(rs.getInt("id")));
			}
			return true;
		}
	}

	@Override
	protected boolean saveData() {
		return true;
	}

	@Override
	protected void deleteRows(Connection con) {

	}
}

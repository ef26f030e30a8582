/*
 * Read-only table of participants' statuses. mergeColumns first moves every available column into
 * the result list and then refills the available list with status columns. These are chosen by
 * survey type, participant type and course count.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticipantStatusTableModel extends ParticipantTableModel2 {

	public ParticipantStatusTableModel() {
		setEditable(false);
	}

	/**
	 * Course limit used by mergeColumns: with fewer than 10 courses, each course gets its own
	 * status columns.
	 */
	protected int buildColumns() {
		return 10;
	}

	/**
	 * Redraws the rows, e.g. once the statuses of the participants have been loaded.
	 */
	public void refreshRows() {
		fireTableDataChanged();
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelParticipantStatus";
	}

	@Override
	protected void mergeColumns(ArrayList<TableColumn2<?>> resultList, ArrayList<TableColumn2<?>> allAvailable) {
		resultList.addAll(allAvailable);
		allAvailable.clear();

		Evaluation database = Application.getDatabase();

		ParticipantType type = database.getParticipantType();

		// For survey types where isUniqueOnePerParticipant holds, only the linked survey status
		// column is offered, plus its e-mail column when the participant type requires e-mail. The
		// course-count logic below is skipped.
		if (database.getSurveyType().isUniqueOnePerParticipant()) {
			allAvailable.add(new LinkedSurveyStatusColumn(this));
			if (type.requiresEmail()) {
				allAvailable.add(new LinkedSurveyStatusEmailColumn(this));
			}
			return;
		}

		// Example: with 4 courses, one status column per course is built; with 12, a single
		// response count column stands for all of them.
		if (isOverCapacity(database, buildColumns())) {
			allAvailable.addAll(buildParticipantRows(database.getCourses(), type.requiresEmail()));
		} else {
			if (type.requiresEmail()) {
				allAvailable.add(new EmailStatusColumn2(this));
			}

			allAvailable.add(new ResponseCountColumn(this));
		}
	}

	private List<TableColumn2<?>> buildParticipantRows(List<Course> courses, boolean addEmail) {
		List<TableColumn2<?>> lines = new ArrayList<>();
		HashMap<String, Integer> names = new HashMap<>();
		if (addEmail) {
			lines.add(new EmailStatusColumn2(this));
		}
		// Same-named courses are numbered. A single course gets 0; with several courses, the first
		// use of a name gets 1 and repeats count up, so names A, A, B give 1, 2, 1. Each lambda
		// captures its own loop course.
		for (Course course : courses) {
			String courseName = course.getCourseName();
			Integer id = names.get(courseName);
			if (id == null) {
				if (courses.size() == 1) {
					id = 0;
				} else {
					id = 1;
				}
			}
			names.put(courseName, id + 1);

			lines.add(new ParticipationStatusColumn2(this, () -> course, id));
			if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
				lines.add(new QuestionnaireIdColumn2(this, () -> course, id));
			}
		}
		return lines;
	}

	/**
	 * Prüft, ob weniger Lehrveranstaltungen als der angegebene Grenzwert vorhanden sind
	 */
	public static boolean isOverCapacity(Evaluation database, int fixedPartCount) {
		int courseCount = database.getCourses().size();
		return courseCount < fixedPartCount;
	}
}

/*
 * Text column for one course of the e-mail log, showing each entry's message for that course.
 */
package SourceFile;

public class ParticipantEmailColumn extends TableColumn2 {
	private final Course course;
	private final int occurrence;
	final AnonymousParticipantEmailLogModel owner;

	public ParticipantEmailColumn(AnonymousParticipantEmailLogModel owner, Course course, int occurrence) {
		this.owner = owner;
		this.course = course;
		this.occurrence = occurrence;
	}

	public String getValueFor(int row) {
		return owner.entries.get(row).getMessage(course);
	}

	/**
	 * Occurrence 1 uses the course name alone; occurrence 2 of a course named Kurs gives Kurs (2).
	 */
	@Override
	public String getName3() {
		String base = course.getName15();
		if(occurrence == 1) return base;
		return base + " (" + occurrence + ")";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getValueFor(row);
	}
}

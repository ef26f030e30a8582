/*
 * Course combo box offering every course of the current database project; it keeps a reference to
 * its owning step.
 */
package SourceFile;

import java.util.Collection;

class AccessViewParticipantList extends ValueComboBox<Course> {
	final AccessViewChooseStep owner;

	AccessViewParticipantList(AccessViewChooseStep owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Collection<Course> calculateWidth() {
		return Application.getDatabase().getCourses();
	}
}

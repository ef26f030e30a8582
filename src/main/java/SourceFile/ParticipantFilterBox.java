/*
 * Course combo box for ChooseParticipantsStep. It offers every course in the database, and the
 * chosen course drives the participation status and questionnaire ID columns.
 */
package SourceFile;

import java.util.Collection;

class ParticipantFilterBox extends ValueComboBox<Course>
{
	final ChooseParticipantsStep owner;

	ParticipantFilterBox(ChooseParticipantsStep owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	protected Collection<Course> calculateWidth()
	{
		return Application.getDatabase().getCourses();
	}
}

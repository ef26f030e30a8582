/*
 * Column "Person-Name" holding the translated formal name of the evaluated person. findPerson is
 * shared with PersonIdQuestion and tries, in order, the subject's model, the participation's first
 * appointment and the survey's lecturer. resolveValue uses only the subject's model. It writes no
 * syntax or description, and producesColumn reports false.
 */
package SourceFile;

import java.util.List;

@SuppressWarnings({"SuspiciousMethodCalls", "SuspiciousMethodCalls"})
class PersonNameQuestion extends ExportColumn
{
	PersonNameQuestion(final TextFormatter textFormatter)
	{
		super(textFormatter, "", "");
	}

	/**
	 * not needed here
	 * @param buf -
	 */
	@Override
	protected void writeSyntaxLine(final LineBuffer buf)
	{
	}

	/**
	 * not needed here
	 */
	@Override
	protected String describeQuestion()
	{
		return null;
	}

	@Override
	protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
	{
	}

	@Override
	public String getVariableName()
	{
		return "Person-Name";
	}

	@Override
	protected String getNote()
	{
		// The note is the fixed variable name.
		return getVariableName();
	}

	@Override
	public String valueFor(final SurveyParticipation sp, DataSourceType type, final ModelHolder subject)
	{
		Person p = findPerson(sp, subject);
		if(p != null)
		{
			final String name = p.getFormalName();
       		return translateOrEmpty(name, true);
		}

        return "";
	}

    static Person findPerson(SurveyParticipation sp, ModelHolder subject){
        Person person = null;
        // A null subject is allowed and simply skips the first source.
        if (subject!=null)
            person = subject.getModel();
        if (person == null) {
            person = sp.getFirstAppointment();
        }
        if (person == null) {
            person = sp.getSurvey().getLecturer();
        }
        return person;
    }

    @Override
    public String resolveValue(BaseEvalData countProvider, Course course, ModelHolder subject) {
        Person model = subject.getModel();
        // Unlike findPerson there is no fallback, so a subject without a model gives an empty
        // string.
        if (model!=null)
            return translateOrEmpty(model.getFormalName(), true);

        return "";
    }

    @Override
    protected boolean producesColumn(){return false;}
}

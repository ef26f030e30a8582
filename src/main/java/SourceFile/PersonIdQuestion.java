/*
 * Column "personid" holding the numeric id of the evaluated person. Its syntax declares it as
 * f8.0, with a value label for every person in the given collection. valueFor finds the person
 * through PersonNameQuestion.findPerson, and resolveValue uses only the subject's model.
 * producesColumn reports false.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

class PersonIdQuestion extends ExportColumn{

    private final Collection<Person> persons;

    PersonIdQuestion(final TextFormatter formatter, final Collection<Person> persons)
    {
        super(formatter, "", "");
        this.persons = persons;
    }


    @Override
    protected void writeSyntaxLine(final LineBuffer buf)
    {
        buf.append("personid f8.0 ");

    }

    @Override
    protected String describeQuestion()
    {
        return null;
    }


    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {
        buf.newLine();
		buf.append("var lab personid 'Person' .");
		buf.newLine();
		buf.append("format personid(f8) .") ;
        buf.newLine();
        buf.append("val lab personid ");
        // Each person becomes an "id 'label'" pair, using lookupCode on the display name, in the
        // collection's iteration order.
        for(Person p : persons)
           buf.append(p.getId()+ " " +lookupCode(p.getDisplayName())+" ");
		buf.append(".");
		buf.newLine();
    }

    @Override
    public String getVariableName()
    {
        return "personid";
    }

    @Override
    protected String getNote()
    {
        return "personid";
    }

    @Override
    protected boolean producesColumn(){return false;}

    @Override
    public String valueFor(SurveyParticipation sp, DataSourceType type, final ModelHolder subject)
    {
        Person p = PersonNameQuestion.findPerson(sp, subject);
        // No person found in the fallback chain gives an empty cell.
        if(p != null)
            return String.valueOf(p.getId());
        else
            return "";
    }

    @Override
    public String resolveValue(BaseEvalData countProvider, Course course, ModelHolder subject) {
        Person model = subject.getModel();
        // No fallback here: without a model the value is empty.
        if (model!=null) {
            return "" + model.getId();
        }
        return "";
    }
}

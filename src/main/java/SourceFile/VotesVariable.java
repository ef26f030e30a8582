/*
 * Supplies a per-course count under the note "votes". It writes no syntax, codebook text, variable
 * name or per-participant value, and producesColumn returns false. Only resolveValue yields data,
 * taken from evalData.countOf for the course.
 */
package SourceFile;

import java.util.List;

class VotesVariable extends ExportColumn {

    protected VotesVariable(TextFormatter exportContext) {
        super(exportContext,"","");
    }

    @Override
    protected void writeSyntaxLine(LineBuffer syntaxWriter) {

    }

    @Override
    protected String describeQuestion() {
        return null;
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer syntaxWriter, List<String> labels) {

    }

    @Override
    public String getVariableName() {
        return null;
    }

    @Override
    protected String getNote() {
        return "votes";
    }

    @Override
    public String resolveValue(BaseEvalData evalData, Course course, ModelHolder evaluation) {
        // Unlike the per-person variant, only the course is passed to the count.
        return Integer.toString(evalData.countOf(course));
    }

    @Override
    public String valueFor(SurveyParticipation sourceRecord, DataSourceType dataSet, ModelHolder universe) {
        return "";
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }
}

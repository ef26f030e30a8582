/*
 * Supplies a per-course vote total under the note "votesforperson". It writes no syntax, codebook
 * text, variable name or per-participant value, and producesColumn returns false. Only
 * resolveValue yields data, taken from evalData.totalVotes for the course and the evaluation's
 * model.
 */
package SourceFile;

import java.util.List;

class VotesForPersonVariable extends ExportColumn {

    protected VotesForPersonVariable(TextFormatter exportContext) {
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
        return "votesforperson";
    }

    @Override
    public String resolveValue(BaseEvalData evalData, Course course, ModelHolder evaluation) {
        // The total is converted to a decimal string with no further formatting.
        return Integer.toString(evalData.totalVotes(course, evaluation.getModel()));
    }

    @Override
    public String valueFor(SurveyParticipation sourceRecord, DataSourceType dataSet, ModelHolder context) {
        return "";
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }
}

/*
 * Exports how many answers a participant selected on a multiple-choice question. valueFor counts
 * the ids returned by findAnswerList and writes "0" when there are none. The percent flag is
 * passed wherever other columns pass their numbered flag: to the header, to the prefix choice and
 * to buildQuestionText. withTotal switches to a name built from the question text and a fixed
 * count label.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;

public class SelectedAnswerCountVariable extends ExportColumn {
    private final boolean percent;
    private final boolean withTotal;
    private final Frage model;
    private final QuestionItem2 question;

    protected SelectedAnswerCountVariable(TextFormatter exportContext, String prefix, String suffix, QuestionItem2 question, boolean percent, boolean withTotal) {
        super(exportContext,prefix,suffix);
        this.percent = percent;
        this.withTotal = withTotal;
        this.question = question;
        this.model = question.question();
    }

    @Override
    public String describeQuestion() {
        StringBuilder sb=new StringBuilder();
        // The header gets percent as its numbered argument and false for its percent argument; a
        // single "0" code line follows.
        appendMultipleChoiceHeader(sb,question, model,percent,false);
        sb.append("0");
        sb.append(" -- Anzahl gewählter Antworten");
        return sb.toString();
    }

    @Override
    protected void writeSyntaxLine(LineBuffer syntaxWriter) {
        // Declared two digits wide without decimals.
        syntaxWriter.append(getVariableName() + " f2.0 ");
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer syntaxWriter, List<String> labels) {
        syntaxWriter.newLine();
        String name = getVariableName();
        syntaxWriter.append("var lab " + name + "  " + lookupCode(appendSuffix(model.getLabel(LANGUAGE),"SelectedAnswerCount")) + " .");
        syntaxWriter.newLine();
        syntaxWriter.append("format " + name + "(f2.0) .");
        syntaxWriter.newLine();
    }

    @Override
    protected String getNote() {
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation sourceRecord, DataSourceType dataSet, ModelHolder context) {
        List<String> ans = findAnswerList(sourceRecord, context, question, dataSet);
        // A null list and an empty list both give "0".
        return ans==null?"0":String.valueOf(ans.size());
    }

    @Override
    public String getVariableName() {
        // The withTotal form appends the count label and the group description, adds the prefix
        // only when percent is set, and translates the result.
        if (withTotal) {
            String label = question.getText() +"; Anzahl gewählter Antworten";
            String all = label +describeGroup(question);
            if ( percent )
                all = prefix +all;
            return translateOrEmpty(all,true);
        } else
            return buildQuestionText(question, percent,true);
    }
}

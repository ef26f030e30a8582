/*
 * Exports one answer of a multiple-choice question as an indicator column. The answer is
 * identified by answerNumber and by a code string, which defaults to
 * model.formatAnswerIndexCanonical(answerNumber) when none is given. The code string names the
 * column, suffixes the variable label and is matched against imported raw codes; code() renders it
 * through getAnswerText for numbered display. valueFor writes "1" when the participant's ids
 * contain answerNumber and "0" when withOther is set and other answers exist. A hidden column with
 * neither case writes "-42", and any other column writes "". On import, "1" or a matching code
 * stores a rating for answerNumber.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;

class TextAnswerVariable extends ExportColumn {

    final QuestionItem2 question;
    private final Frage model;
    private final int answerNumber;
    final String code;
    private final boolean withPercent;
    final boolean numbered;
    private final boolean combined;
    private final boolean hidden;
    private final boolean withOther;
    private final boolean withHeader;
    private final boolean withFooter;

    public TextAnswerVariable(TextFormatter exportContext, QuestionItem2 question, String prefix, String suffix, boolean withPercent, int answerNumber, boolean numbered, boolean combined, boolean hidden, boolean withOther, boolean withHeader, boolean withFooter) {
        // Passing null makes the other constructor derive the code from the answer number.
        this(exportContext,question, prefix, suffix,withPercent,answerNumber, numbered, combined, hidden, withOther, withHeader, withFooter,null);
    }

    TextAnswerVariable(TextFormatter exportContext, QuestionItem2 question, String prefix, String suffix, boolean withPercent, int answerNumber, boolean numbered, boolean combined, boolean hidden, boolean withOther, boolean withHeader, boolean withFooter, String code) {
        super(exportContext,prefix,suffix);
        this.question = question;
        this.answerNumber = answerNumber;
        this.withPercent = withPercent;
        this.numbered = numbered;
        this.combined = combined;
        this.hidden = hidden;
        this.withOther = withOther;
        this.withHeader = withHeader;
        this.withFooter = withFooter;
        this.model = question.question();
        if ( code!=null )
            this.code = code;
        else
            this.code = model.formatAnswerIndexCanonical(answerNumber);
    }

    @Override
    public String describeQuestion() {
        StringBuilder sb=new StringBuilder();
        if ( withHeader )
            appendMultipleChoiceHeader(sb,question, model,numbered, withPercent);
        if ( numbered )
            sb.append("_");
        sb.append(code());
        sb.append(" -- ");
        // Translated with the numbered flag fixed to true, whatever this column's numbered setting
        // is.
        sb.append(translateOrEmpty(code,true));
        if ( withPercent ) {
            // The weight is always printed as 0.
            sb.append(" -- 0");
        }
        if ( withFooter )
            appendCrossedOptions(sb,hidden,withOther,withPercent);
        return sb.toString();
    }

    String code() {
        return ExportColumn.getAnswerText(model, code, numbered);
    }

    @Override
    protected void writeSyntaxLine(LineBuffer syntaxWriter) {
        syntaxWriter.append(getVariableName() + " f8.0 ");
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer syntaxWriter, List<String> labels) {
        syntaxWriter.newLine();
        String name = getVariableName();
        syntaxWriter.append("var lab " + name + "  " + lookupCode(appendSuffix(model.getLabel(LANGUAGE),code)) + " .");
        syntaxWriter.newLine();
        syntaxWriter.append("format " + name + "(f8.0) .");
        syntaxWriter.newLine();
    }

    @Override
    protected String getSeparator() {
        return ":";
    }

    @Override
    protected void writeRSyntax(RSyntaxWriter rSyntaxWriter) {
        String variableName=getVariableName();
        if (hidden)
            rSyntaxWriter.writeNoAnswer(variableName);
        rSyntaxWriter.writeLabel(variableName, appendSuffix(model.getLabel(LANGUAGE),code));
        rSyntaxWriter.newLine();
    }

    @Override
    public String getVariableName() {
        if (combined) {
            // Combined names put the group description before the code, joined with "; ", and add
            // the prefix only when numbered.
            String name = question.getText() +describeGroup(question) +"; " +code;
            if ( numbered )
                name = prefix +name;
            return translateOrEmpty(name,true);
        } else
            return buildQuestionText(question, numbered,true) +"_" +code();
    }

    @Override
    public String getDisplayText() {
        return buildQuestionText(question, true,true) +"_" +code();
    }

    @Override
    protected String getNote() {
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation answer, DataSourceType dataSet, ModelHolder allData) {
        List<String> answerItems = answerIds(answer, allData, dataSet);
        // With answerNumber 3, ids ["3"] give "1", and ids ["1"] give "0" when withOther is set.
        // Otherwise the column gives "-42" if hidden and "" if not.
        if ( answerItems!=null && answerItems.contains(Integer.toString(answerNumber)) )
            return "1";
        else if ( withOther && answerItems!=null && !answerItems.isEmpty()  )
            return "0";
        else if ( hidden)
            return "-42";
        return "";
    }

    @Override
    protected QuestionItem2 getSourceItem() {
        return question;
    }

    List<String> answerIds(SurveyParticipation record, ModelHolder evalData, DataSourceType dataSet) {
        return findAnswerList(record, evalData, question, dataSet);
    }

    @Override
    public boolean isSkipped(ImportRecord exportRecord, String importedRawCode, Person importedForPerson) {
        // Skipped when the code is valid, is "0" or "1", or collates equal to the code or its
        // numbered text.
        return isValidAnswer(importedRawCode) || importedRawCode.equals("0") || importedRawCode.equals("1") || Messages.equalsCollated(importedRawCode, code) || Messages.equalsCollated(importedRawCode, getAnswerText(model, code, true));
    }


    @Override
    public void prepareExport(ImportRecord exportRecord, String importedRawCode, Course importedForCourse, Person importedForPerson) {
        // Only "1" or a code match stores a rating, keyed by getDisplayText, holding the answer
        // number as a string.
        if ( isValidAnswer(importedRawCode) || importedRawCode.equals("0") ) {
        } else {
            if ( importedRawCode.equals("1") || Messages.equalsCollated(importedRawCode, code) || Messages.equalsCollated(importedRawCode,getAnswerText(model, code, true)) ) {
                exportRecord.addRating(getDisplayText(), new VoteRepository(Integer.toString(answerNumber), importedForCourse, importedForPerson, model));
            }
        }
    }
}

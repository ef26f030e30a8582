/*
 * Exports one answer of a multiple-choice question as a 0/1 indicator column, chosen by
 * answerNumber: a 1-based position among the model's values, or -99 for the refuse answer.
 * canonicalAnswer resolves that number to its canonical text, which feeds the column name, the
 * codebook line, the syntax labels and import matching. valueFor writes "1" when the participant's
 * answer ids contain the number, and "0" when withOther is set and some other answer exists. A
 * hidden column with neither case writes "-42"; any other column writes an empty cell. On import,
 * "1" or a matching answer text adds a rating for this answer number, while "0" and codes accepted
 * by isValidAnswer add nothing.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.List;

class ScaledAnswerVariable extends ExportColumn  {
    final QuestionItem2 question;
    private final Frage model;
    private final int answerNumber;
    private final boolean withPercent;
    private final boolean scaled;
    final boolean numbered;
    private final boolean combined;
    private final boolean hidden;
    private final boolean withOther;
    private final boolean withHeader;
    private final boolean withFooter;

    public ScaledAnswerVariable(TextFormatter exportContext, QuestionItem2 question, String prefix, String suffix, boolean withPercent, boolean scaled, int answerNumber, boolean numbered, boolean combined, boolean hidden, boolean withOther, boolean withHeader, boolean withFooter) {
        super(exportContext,prefix,suffix);
        this.question = question;
        this.scaled = scaled;
        this.answerNumber = answerNumber;
        this.withPercent = withPercent;
        this.numbered = numbered;
        this.combined = combined;
        this.hidden = hidden;
        this.withOther = withOther;
        this.withHeader = withHeader;
        this.withFooter = withFooter;
        this.model = question.question();
    }

    String formatCode(String canonicalAnswer) {
        // When numbered and MissingValueCodes flags answerNumber, the code is the fixed text
        // "minus99" instead of the model's answer text.
        if ( numbered && MissingValueCodes.isMissingValue(answerNumber) )
            return "minus99";
        else
            return ExportColumn.getAnswerText(model, canonicalAnswer, numbered);
    }

    @Override
    public String describeQuestion() {
        StringBuilder sb=new StringBuilder();
        // The header and footer are written only when their flags are set; otherwise the text is
        // just this answer's line.
        if ( withHeader )
            appendMultipleChoiceHeader(sb,question, model,numbered, withPercent);
        if ( numbered )
            sb.append("_");
        String canonical=canonicalAnswer();
        sb.append(formatCode(canonical));
        sb.append(" -- ");
        sb.append(translateOrEmpty(canonical, numbered));
        if ( withPercent ) {
            sb.append(" -- ");
            // Uses the same weighting as the single-select column: index 4 with scale 2, unscaled,
            // prints formatDecimal(2.0); a missing index prints 0.
            Integer answerIndex = model.getAnswerIndex(canonical);
            if ( answerIndex==null )
                answerIndex=0;
            double scale = model.getWeightMult();
            if ( scaled || scale==1 )
                sb.append(answerIndex);
            else
                sb.append(Stuff.formatDecimal((answerIndex.intValue() / scale)));
        }
        if ( withFooter )
            appendCrossedOptions(sb,hidden,withOther, withPercent);
        return sb.toString();
    }

    // -99 stands for the refuse answer, other numbers are 1-based answer positions
    private String canonicalAnswer() {
        // For a positive number n this reads list element n - 1, so 1 maps to the first value.
        // Zero, or a number larger than the list, throws IndexOutOfBoundsException.
        if ( answerNumber==-99 ) {
            return answerText(Language.CANONICAL_LANGUAGE);
        } else {
            return answerLabels(Language.CANONICAL_LANGUAGE).get(answerNumber - 1);
        }
    }

    List<String> answerLabels(Language language) {
        return model.getValues(language);
    }

    String answerText(Language language) {
        return model.getRefuseValue(language);
    }

    @Override
    protected void writeSyntaxLine(LineBuffer syntaxWriter) {
        syntaxWriter.append(getVariableName() + " f8.0 ");
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer syntaxWriter, List<String> labels) {
        syntaxWriter.newLine();
        String name = getVariableName();
        // The variable label is the question label with this answer's canonical text appended as a
        // suffix.
        syntaxWriter.append("var lab " + name + "  " + lookupCode(appendSuffix(model.getLabel(LANGUAGE),canonicalAnswer())) + " .");
        syntaxWriter.newLine();
        syntaxWriter.append("format " + name + "(f8.0) .");
        syntaxWriter.newLine();
    }

    @Override
    protected void writeRSyntax(RSyntaxWriter rSyntaxWriter) {
        String variableName=getVariableName();
        // This local shadows the field, but getSourceItem returns that same field.
        QuestionItem2 question = getSourceItem();
        if (hidden)
            rSyntaxWriter.writeNoAnswer(variableName);
        rSyntaxWriter.writeLabel(variableName, appendSuffix(model.getLabel(LANGUAGE), canonicalAnswer()));
        rSyntaxWriter.newLine();
    }

    @Override
    public String getVariableName() {
        if (combined) {
            // Combined names join the question text and the answer with "; ", then add the group
            // description and, when numbered, the prefix.
            String label = question.getText() +"; " + canonicalAnswer();
            String all = label +describeGroup(question);
            if ( numbered )
                all = prefix +all;
            return translateOrEmpty(all,true);
        } else
            return buildQuestionText(question, numbered,true) +"_" + formatCode(canonicalAnswer());
    }

    @Override
    public String getDisplayText() {
        // Always built in numbered form, and used as the rating key in prepareExport.
        return buildQuestionText(question, true,true) +"_" +formatCode(canonicalAnswer());
    }

    @Override
    protected String getNote() {
        if ( !numbered )
            return getVariableName();
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation answer, DataSourceType dataSet, ModelHolder allData) {
        List<String> answerItems = answerIds(answer, allData, dataSet);
        // With answerNumber 2, ids ["2","5"] give "1" and ["5"] with withOther give "0". ["5"]
        // without withOther gives "-42" if hidden and "" otherwise.
        if ( answerItems!=null && answerItems.contains(Integer.toString(answerNumber)) )
            return "1";
        else if ( withOther && answerItems!=null && !answerItems.isEmpty()  )
            return "0";
        else if ( hidden)
            return "-42";
        return "";
    }

    List<String> answerIds(SurveyParticipation record, ModelHolder evalData, DataSourceType dataSet) {
        return findAnswerList(record, evalData, question, dataSet);
    }

    @Override
    protected QuestionItem2 getSourceItem() {
        return question;
    }

    @Override
    public boolean isSkipped(ImportRecord exportRecord, String importedRawCode, Person importedForPerson) {
        // Not skipped when the code is neither valid, "0", "1", nor collated equal to this
        // answer's canonical or numbered text.
        if ( !(isValidAnswer(importedRawCode)) && !importedRawCode.equals("0") && !importedRawCode.equals("1") && !Messages.equalsCollated(importedRawCode,canonicalAnswer()) && !Messages.equalsCollated(importedRawCode,getAnswerText(model, canonicalAnswer(), true)) )
            return false;
        // For the refuse column, a code that is not valid and not "0" is skipped only while the
        // record has no answer for this model yet.
        if ( answerNumber==-99 && !isValidAnswer(importedRawCode) && !importedRawCode.equals("0") )
            return !exportRecord.hasAnswer(model, importedForPerson);
        return true;
    }

    @Override
    public void prepareExport(ImportRecord exportRecord, String importedRawCode, Course importedForCourse, Person importedForPerson) {
        // "0" and valid codes add nothing; only "1" or a matching answer text stores a rating
        // keyed by getDisplayText.
        if ( isValidAnswer(importedRawCode) || importedRawCode.equals("0") ) {
        } else {
            if ( importedRawCode.equals("1") || Messages.equalsCollated(importedRawCode, canonicalAnswer()) || Messages.equalsCollated(importedRawCode,getAnswerText(model, canonicalAnswer(), true)) ) {
                exportRecord.addRating(getDisplayText(), new VoteRepository(Integer.toString(answerNumber), importedForCourse, importedForPerson, model));
            }
        }
    }

}

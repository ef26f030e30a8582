/*
 * Exports one single-selection multiple-choice question as one coded column, reading every answer
 * list from the Frage that the constructor takes from the question. describeQuestion builds
 * codebook text listing each answer code with its translated text and, when withPercent is set, a
 * weight value. writeSyntaxWithLabels and writeRSyntax build label and format syntax from the same
 * regular, other and refuse answer lists. valueFor turns a participation's stored answer ids into
 * one cell, and resolveValue formats an aggregated average. isSkipped and prepareExport map an
 * imported raw code back to an answer and add it to an ImportRecord as a rating.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

class MultiChoiceVariable extends ExportColumn  {
    final QuestionItem2 question;
    private final Frage model;
    private final boolean withPercent;
    /**
     * Passed on to getAnswerText, translateOrEmpty and buildQuestionText, so it changes how codes
     * and names are rendered; when true it also hides the scale-factor line and adds the prefix to
     * combined names.
     */
    final boolean numbered;
    private final boolean scaled;
    private final boolean combined;
    private final boolean hidden;
    /**
     * Used only by resolveValue to render the average.
     */
    private DecimalFormat format;

    public MultiChoiceVariable(TextFormatter exportContext, QuestionItem2 question, boolean withPercent, boolean scaled, String prefix, String suffix, boolean numbered, boolean combined, boolean hidden, DecimalFormat format) {
        super(exportContext,prefix,suffix);
        this.question = question;
        this.withPercent = withPercent;
        this.scaled = scaled;
        this.numbered = numbered;
        this.combined = combined;
        this.hidden = hidden;
        // Cached once, so every later method reads the same question model.
        this.model = question.question();
        this.format = format;
    }

    @Override
    public String describeQuestion() {
        StringBuilder sb=new StringBuilder();
        sb.append("\n");
        sb.append(getVariableName());
        sb.append(" -- ");
        sb.append(translateOrEmpty(question.getText(),numbered));
        sb.append(": \n");
        sb.append("Typ: Multiple-Choice Frage, Einfachauswahl.");
        // When the column is neither scaled nor weighted by 1, each index is divided by this
        // multiplier: index 3 with m = 2 prints formatDecimal(1.5). The Scalefactor line casts to
        // int, so m = 2.5 prints 2.
        double m = model.getWeightMult();
        if ( !numbered && withPercent ) {
            sb.append("\nScalefactor: ");
            sb.append((int)m);
        }
        for (String anw : singleAnswers()) {
            sb.append("\n");
            sb.append(formatCode(anw));
            sb.append(" -- ");
            sb.append(translateOrEmpty(anw, true));
            if ( withPercent ) {
                sb.append(" -- ");
                // A missing index becomes 0, which also keeps the intValue() call below from
                // unboxing null.
                Integer anwIndex=Objects.requireNonNullElse(model.getAnswerIndex(anw),0);
                if ( scaled || m==1 )
                    sb.append(anwIndex);
                else
                    sb.append(Stuff.formatDecimal((anwIndex.intValue() / m)));
            }
        }
        // Null when the model has no other answers; other answers are always listed with weight 0.
        List<String> others = otherAnswers();
        if ( others!=null ) {
            for (String anw : others) {
                sb.append("\n");
                sb.append(formatCode(anw));
                sb.append(" -- ");
                sb.append(translateOrEmpty(anw, true));
                if ( withPercent ) {
                    sb.append(" -- 0");
                }
            }
        }
        // The refuse answer, if the model has one, comes after the other answers and also gets
        // weight 0.
        String sRefuse = otherAnswer();
        if ( sRefuse!=null ) {
            sb.append("\n");
            sb.append(formatCode(sRefuse));
            sb.append(" -- ");
            sb.append(translateOrEmpty(sRefuse, true));
            if ( withPercent ) {
                sb.append(" -- 0");
            }
        }
        // Documents the -42 code that valueFor writes for hidden questions left empty.
        if ( hidden) {
            sb.append("\n");
            sb.append("-42");
            sb.append(" -- \"nicht beantwortet\"");
            if ( withPercent )
                sb.append(" -- 0");
        }
        return sb.toString();
    }

    List<String> singleAnswers() {
        return model.getValues(LANGUAGE);
    }

    List<String> otherAnswers() {
        if ( model.hasOther() ) {
            return model.getOtherValues(LANGUAGE);
        }
        return null;
    }

    String otherAnswer() {
        if ( model.hasRefuse() ) {
            return model.getRefuseValue(LANGUAGE);
        }
        return null;
    }

    String formatCode(String canonicalAnswer) {
        return ExportColumn.getAnswerText(model, canonicalAnswer, numbered);
    }

    @Override
    protected void writeSyntaxLine(LineBuffer syntaxWriter) {
        // Declares the column as an eight-digit integer without decimals.
        syntaxWriter.append(getVariableName() + " f8.0 ");
    }

    @Override
    protected void writeSyntaxWithLabels(@NonNls LineBuffer syntaxWriter, List<String> labels) {
        syntaxWriter.newLine();
        String name = getVariableName();
        syntaxWriter.append("var lab " + name + "  " + lookupCode(model.getLabel(LANGUAGE)) + " .");
        syntaxWriter.newLine();
        syntaxWriter.append("format " + name + "(f8.0) .");
        syntaxWriter.newLine();
        // Copied into a new list so that adding the other answers never changes the list returned
        // by the model.
        List<String> ans=new LinkedList<>(singleAnswers());
        List<String> others = otherAnswers();
        if ( others!=null )
            ans.addAll(others);
        // Value labels cover regular and other answers only; the refuse value is not added here.
        syntaxWriter.append("val lab " + name + " ");
        for (String anw : ans) {
            syntaxWriter.append(lookupCode(getAnswerText(model, anw, numbered)) + " " + lookupCode(anw) + " ");
        }
        syntaxWriter.append(".");
        syntaxWriter.newLine();
    }

    @Override
    protected void writeRSyntax(RSyntaxWriter rSyntaxWriter) {
        String variableName=getVariableName();
        if (hidden)
            rSyntaxWriter.writeNoAnswer(variableName);
        List<String> stored=new ArrayList<>();
        stored.addAll(model.getValues(LANGUAGE));
        stored.addAll(model.getOtherValues(LANGUAGE));
        List<String> labels=new ArrayList<>();
        // Turns true as soon as any answer has an attribute code. From then on the labels list can
        // mix quoted attribute codes with canonical display values.
        boolean isNumeric=false;
        for (String en : stored) {
            // an attribute code, if present, is used as the label instead of the display value
            String preferedCode = model.getAttribute(en);
            if (preferedCode!=null) {
                labels.add(RSyntaxWriter.quote(preferedCode));
                isNumeric=true;
            } else
                labels.add(model.toCanonicalDisplayValue(en));
        }
        // In the labelled branch the refuse value is appended to stored together with its own
        // label, either its attribute code or "-99". This keeps one label for each stored value.
        if (isNumeric) {
            if (model.hasRefuse()) {
                String refuse = model.getRefuseValue(LANGUAGE);
                stored.add(refuse);
                String preferedCode = model.getAttribute(refuse);
                if (preferedCode!=null)
                    labels.add(RSyntaxWriter.quote(preferedCode));
                else
                    labels.add("-99");
            }
            rSyntaxWriter.writeFactorWithLabels(variableName,labels,stored);
        } else if (model.hasRefuse()) {
            rSyntaxWriter.writeFactorWithOther(variableName, stored,model.getRefuseValue(LANGUAGE));
        } else {
            rSyntaxWriter.writeFactor(variableName, stored);
        }
        rSyntaxWriter.writeLabel(variableName, question.getText());
        rSyntaxWriter.newLine();
    }

    @Override
    public String getVariableName() {
        return variableName(true);
    }

    @Override
    public String resolveValue(BaseEvalData evalData, Course course, ModelHolder evaluation) {
        // An average of exactly 0.0 is treated like NaN and gives an empty cell rather than a
        // formatted zero.
        final double average = evalData.average(course, evaluation.getModel(), model, false,true);
        if ( average==0.0 || Double.isNaN(average) )
            return "";
        else
            return format.format(average);
    }

    /**
     * In combined mode the name is the question text plus, optionally, the group description and,
     * when numbered, the prefix, then translated. Otherwise buildQuestionText builds it.
     */
    private String variableName(boolean includeSubsection) {
        if (combined) {
            String name = question.getText();
            if ( includeSubsection )
                name =name +describeGroup(question);
            if ( numbered )
                name = prefix +name;
            return translateOrEmpty(name,true);
        }
        return buildQuestionText(question, numbered, includeSubsection);
    }

    @Override
    protected String getNote() {
        // Returns the name without its subsection part and with the first prefix match removed,
        // but only for unnumbered questions or questions with range answers.
        if ( !numbered || model.hasRangeAnswers() )
            return variableName(false).replaceFirst(prefix,"");
        else
            return null;
    }

    @Override
    public String valueFor(SurveyParticipation answer, DataSourceType dataSet, ModelHolder allData) {
        List<String> answerItems = answerIds(answer, allData, dataSet);
        if ( answerItems==null || answerItems.isEmpty() ) {
            if (hidden)
                return "-42";
            else
                return "";
        } else {
            // Picks the first stored id without a colon and ignores ids that contain one. For
            // ["3:x", "2"] it picks "2"; if every id has a colon, the method throws.
            String noColon = null;
            for (String anw: answerItems) {
                if (!anw.contains(":")) {
                    noColon = anw;
                    break;
                }
            }
            if (noColon ==null)
                throw new IllegalStateException("No answer matching id found");
            // Combined columns get the translated answer text; other columns get the formatted
            // answer code.
            if (combined)
                return translateOrEmpty(answerText(noColon), true);
            else
                return formatCode(answerText(noColon));
        }
    }

    String answerText(String canonicalAnswer) {
        return model.fromStoredCanonical(canonicalAnswer);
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
        // Returns true when isValidAnswer accepts the code, when the model can read the code as a
        // stored canonical value, or when it collates equal to any answer id or that id's numbered
        // text. Otherwise it returns false.
        if ( isValidAnswer(importedRawCode) ) {
            return true;
        } else {
            try {
                String t = model.fromStoredCanonical(importedRawCode);
                return true;
            } catch (QuestionException ignored) {
                for (String anwId : allAnswerIds()) {
                    if (Messages.equalsCollated(importedRawCode, anwId) ||
                            Messages.equalsCollated(importedRawCode, getAnswerText(model, anwId, true)) ) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public void prepareExport(ImportRecord exportRecord, String importedRawCode, Course importedForCourse, Person importedForPerson) {
        // Uses the same three cases as isSkipped. A valid code adds nothing, and a stored
        // canonical code is recorded as given. A matched id is recorded as its canonical display
        // value, and a code that matches nothing throws.
        if ( isValidAnswer(importedRawCode) ) {
        } else {
            try {
                String t = model.fromStoredCanonical(importedRawCode);
                exportRecord.addRating(getDisplayText(), new VoteRepository(importedRawCode,importedForCourse, importedForPerson,model));
            } catch (QuestionException ignored) {
                for (String anwId : allAnswerIds()) {
                    if (Messages.equalsCollated(importedRawCode, anwId) ||
                            Messages.equalsCollated(importedRawCode, getAnswerText(model, anwId, true)) ) {
                        exportRecord.addRating(getDisplayText(), new VoteRepository(model.toCanonicalDisplayValue(anwId),importedForCourse, importedForPerson, model));
                        return;
                    }
                }
                throw new IllegalStateException("programming error in RawColMcQuestSingleSel.insertImportedRawData()");
            }
        }
    }

    private List<String> allAnswerIds() {
        // Order is regular values, then refuse, then other values; the first collated match in the
        // loops above wins.
        List<String> allAnswers=new ArrayList<>(model.getValues(LANGUAGE));
        if ( model.hasRefuse() ) {
            allAnswers.add(model.getRefuseValue(LANGUAGE));
        }
        if ( model.hasOther() ) {
            allAnswers.addAll(model.getOtherValues(LANGUAGE));
        }
        return allAnswers;
    }
}

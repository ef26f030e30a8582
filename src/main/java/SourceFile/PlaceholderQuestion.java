/*
 * Exports a placeholder question either as one column or, when a group number is given, as one
 * column for one placeholder of its input mask. For each participation, valueFor loads the stored
 * comment text for the question and a resolved person. It converts that text from the canonical
 * mask to the export language's mask, then returns either the whole formatted text or only the
 * requested group. The class also writes the label and format syntax lines, the R variable and a
 * German description block. On import it decides which values to skip and how refused or free
 * answers are recorded.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.List;

import org.jetbrains.annotations.NonNls;

class PlaceholderQuestion extends ExportColumn {

    private final QuestionItem2 item;
    private final Frage question;
    /**
     * Placeholder group to export, counted from 1; -1 means the whole formatted value goes into
     * one column.
     */
    private final int group;
    private final boolean labelled;
    /**
     * When set, missing values are written as -42 instead of an empty string, and the description
     * and R syntax mention that code.
     */
    private final boolean showNotAnswered;
    /**
     * Passed to translateOrEmpty for the item text in describeQuestion only.
     */
    private final boolean translated;
    /**
     * Applied to the extracted comment text before it is returned; it is separate from the data
     * formatter handed to the superclass.
     */
    private final TextFormatter textFormatter;

    /**
     * Builds an ungrouped column; the group is fixed at -1.
     */
    public PlaceholderQuestion( TextFormatter dataFormatter, TextFormatter textFormatter, QuestionItem2 item,
                                String variablePrefix, String variableSuffix, boolean labelled, boolean showNotAnswered,
                                boolean translated ) {

        super( dataFormatter, variablePrefix, variableSuffix);
        this.textFormatter = textFormatter;
        this.item = item;
        this.labelled = labelled;
        this.showNotAnswered = showNotAnswered;
        this.translated = translated;
        group = -1;
        question = item.question();

    }

    /**
     * Builds a column for one placeholder group; group must equal a placeholder's 1-based position
     * in the language's mask for valueFor to find it.
     */
    public PlaceholderQuestion( TextFormatter dataFormatter, TextFormatter textFormatter, QuestionItem2 item,
                                String variablePrefix, String variableSuffix,int group, boolean labelled,
                                boolean showNotAnswered, boolean translated ) {

        super( dataFormatter, variablePrefix, variableSuffix);
        this.textFormatter = textFormatter;
        this.item = item;
        this.group = group;
        this.labelled = labelled;
        this.showNotAnswered = showNotAnswered;
        this.translated = translated;
        question = item.question();

    }

    @Override
    public String describeQuestion() {

        String format = question.getFormatString( LANGUAGE);
        StringBuilder result = new StringBuilder();

        result.append( "\n" );
        result.append( getVariableName() );
        result.append( " -- " );
        result.append( translateOrEmpty( new StringBuilder( item.getText() ).toString(), translated ) );
        result.append( ": \n" );
        result.append( "Typ: Platzhalterfrage.\n" );
        result.append( "Formatierung: " );
        result.append( format );
        result.append( "\n" );
        result.append( "Ausgabe in den Rohdaten: " );

        // Grouped columns are described as one value per hash group and name their group;
        // ungrouped ones are described as a single formatted value.
        if( group != -1 ) {
            result.append( NumberColumnFormat.ONE_PER_HASHGROUP.toString() );
            result.append( "\n" );
            result.append( "Gruppe: " );
            result.append( groupLabel() );
        }
        else {
            result.append( NumberColumnFormat.FORMATTED.toString() );
        }

        result.append( "\n" );

        // -99 is the refusal code; valueFor returns it for refused answers when the column is not
        // labelled.
        if( question.hasRefuse() ) {
            result.append( "\n" );
            result.append( "Verweigerungsantwort: " );
            result.append( question.getRefuseValue( LANGUAGE ) );
            result.append( " - " );
            result.append( "-99" );
        }

        if( showNotAnswered ) {
            result.append( "\n" );
            result.append( "Nicht beantwortet: " );
            result.append( "-42" );
        }

        return result.toString();

    }

    @Override
    protected void writeSyntaxLine(@NonNls LineBuffer buf ) {

        // Appends name and column spec plus a trailing space without a line break, leaving the
        // line open for the next variable.
        buf.append( getVariableName() + " " + getColumnSpec() + " " );

    }

    @Override
    protected void writeSyntaxWithLabels(@NonNls LineBuffer buf, List<String> suffix ) {

        buf.newLine();
        String name = getVariableName();
        // The label is looked up for the item text plus the group suffix, for example the text
        // followed by " Gruppe 2" for group 2.
        buf.append( "var lab " + name + "  "
                + lookupCode( this.item.getText() + groupLabel() ) + " ." );
        buf.newLine();
        buf.append( "format " + name + "(" + getColumnSpec() + ") ." );
        buf.newLine();

    }

    @Override
    protected void writeRSyntax( RSyntaxWriter writer ) {

        writer.writeVariable( this, showNotAnswered );

    }

    /**
     * Returns " Gruppe " plus the number for grouped columns and an empty string otherwise.
     */
    @NonNls
    private String groupLabel() {

        String result = "";

        if( group != -1 ) {
            result = " Gruppe " + group;
        }

        return result;

    }

    @Override
    public String getVariableName() {

        return buildLabel( true );

    }

    /**
     * For group 3 the display text is the question text followed by "_3".
     */
    @Override
    public String getDisplayText() {

        String questionText = buildQuestionText( item, true, true );

        if( group == -1 ) {
            return questionText;
        }
        else {
            return questionText + "_" + group;
        }

    }

    @Override
    public String resolveValue( BaseEvalData voteCountProvider, Course aCourse, ModelHolder answerObject ) {

        return "";
    }

    /**
     * Labelled columns take the item text, append " (n)" for group n and, when truncate is set,
     * the group description, then prefix and translate the result. Unlabelled columns fall back to
     * the display text. getVariableName always passes true.
     */
    private String buildLabel( boolean truncate ) {

        if( labelled) {
            String label = item.getText();
            if( group != -1 ) {
                label += " (" + group + ")";
            }
            if( truncate ) {
                label += describeGroup(item);
            }
            label = translateOrEmpty(prefix + label, true);
            return label;
        }
        else {
            return getDisplayText();
        }

    }

    @Override
    protected String getNote() {

        return null;
    }

    @Override
    public String valueFor(SurveyParticipation part, DataSourceType mode, ModelHolder answerObject) {

        // A refusal is recognised only when the question allows one and the first stored answer is
        // "-99"; labelled columns then show the translated refusal text.
        List<String> answers = findAnswerList( part, answerObject, item, mode );

        if( question.hasRefuse() && answers != null
                && !answers.isEmpty() && answers.get(0).equals("-99") ) {

            if( labelled) {
                return translateOrEmpty( question.getRefuseValue( LANGUAGE ), true );
            }
            else {
                return "-99";
            }
        }

        String comment = null;
        Person tutor = null;

        // Text answers take the participation's second appointment as the person, and other items
        // resolve the person from the answer group. Without a person no comment is loaded, and the
        // not-answered result follows.
        if( item.isTextAnswer() ) {
            tutor = part.getSecondAppointment();
        }
        else {
            tutor = resolveAnswerGroup( part, answerObject, item );
        }
        if( tutor != null ) {
            comment = Comment.loadText( part.getId(), question.getRecordId()
                    .intValue(), 0, tutor.getId().intValue(), mode );
        }

        if( !Stuff.isEmpty( comment ) ) {

            // The stored text follows the canonical-language mask and is converted to the export
            // language's mask before use.
            String fromFormat = question.getFormatString( Language.CANONICAL_LANGUAGE );
            String toFormat = question.getFormatString( LANGUAGE );
            comment = InputMaskFormatter.reformat( comment, fromFormat, toFormat);

            if( group == -1) {
                comment = InputMaskFormatter.insertLiterals(comment, toFormat);
                comment = textFormatter.format( comment, false);
                return comment;
            }
            else {
                // Walks the mask parts, removing each part's unescaped length from the front of
                // the text until the wanted placeholder is reached, then takes as many characters
                // as that part is long. For example, with parts placeholder, literal, placeholder
                // and group 2, the first placeholder raises the counter to 2. Both earlier parts
                // are stripped before the second placeholder's text is cut out and trimmed.
                StringBuilder work = new StringBuilder( comment );
                List<String> parts = InputMaskFormatter.splitFormat( toFormat );
                boolean found = false;
                int placeholderCount = 1;
                for( int i = 0; i < parts.size(); i++ ) {
                    String currentPart = parts.get( i );
                    if( InputMaskFormatter.isPlaceholderPart(currentPart) ) {
                        if( placeholderCount == group) {
                            comment = work.substring( 0, currentPart.length() );
                            comment = comment.trim();
                            comment = textFormatter.format( comment, false);
                            found = true;
                            break;
                        }
                        else {
                            placeholderCount++;
                        }
                    }
                    int removeLength = InputMaskFormatter.unescape( currentPart ).length();
                    work.delete( 0, removeLength );
                }
                // If no placeholder has the group's number, execution falls through to the
                // not-answered value.
                if( found ) {
                    return comment;
                }
            }
        }

        if( !showNotAnswered ) {
            comment = "";
        }
        else {
            comment = "-42";
        }

        return comment;

    }

    @Override
    protected QuestionItem2 getSourceItem() {

        return this.item;
    }

    /**
     * Values for which isValidAnswer holds are left alone. Missing or refused values are recorded
     * as a -99 rating, and anything else is stored as comment text under the display text.
     */
    @Override
    public void prepareExport( ImportRecord importer, String value, Course aCourse, Person tutor ) {

        if( isValidAnswer( value)) {
            return;
        }

        if( isMissingOrRefused( question, value)) {
            importer.addRating(getDisplayText(), new VoteRepository("-99", aCourse, tutor, question ));
            return;
        }

        importer.addOption(getDisplayText(), new CommentData(value, aCourse, tutor, question, 0 ));

    }

    /**
     * Returns true for values passing isValidAnswer or counting as missing or refused. A question
     * flagged for German IBANs rejects values that fail the IBAN check; otherwise the value must
     * match the canonical-language mask.
     */
    @Override
    public boolean isSkipped( ImportRecord answer, String value, Person tutor ) {

        if( isValidAnswer( value)) {
            return true;
        }

        if( isMissingOrRefused( question, value)) {
            return true;
        }

        if(question.isIbanDe() && !InputMaskFormatter.isGermanIban(value)) {
            return false;
        }

        return InputMaskFormatter.matchesFormat( value, question.getFormatString( Language.CANONICAL_LANGUAGE ));
    }
}

/*
 * Gets selected survey records ready for the plausibility check dialog and arranges for the edits
 * to be written back. execute clears earlier results, builds a QuestionnaireModel from all
 * distinct questionnaires of the records' surveys, and calls preparePlausibilityData. That method
 * reloads votes and comments for the NORMAL and PLAUSI layers and flattens each question's answers
 * into one pipe-separated string per layer and row. The finished listener from the constructor
 * opens the dialog, whose submit listener enqueues ApplyPlausibilityChanges with the records, the
 * NORMAL strings as old values and changedValues as new ones. validateValue and its helpers check
 * a single edited string against its question.
 */
package SourceFile;

import lombok.SneakyThrows;
import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.IBANValidator;
import org.jetbrains.annotations.Nullable;

/**
 * Prepares the selected raw data sets for the plausibility check dialog and
 * applies the changes made there afterwards.
 */
public class PreparePlausibilityTask 
        extends ParameterizedAction<List<SurveyParticipation>>
{        
    /**
     * Assigned in execute and handed to the dialog's write-back task as its catalog.
     */
    public QuestionnaireModel plausibilityModel;
    
    /**
     * datasource -> displayed row number -> question -> string value
     */
    public final Map<DataSourceType, Map<Integer, Map<Integer, String>>> plausibilityResults = new HashMap<>();
    
    /**
     * row number displayed -> question -> string value
     */
    public final Map<Integer, Map<Integer, String>> changedValues = new HashMap<>();


    public PreparePlausibilityTask( RawDataPage2 rawDataPage )
    {
        super();
        // Runs after execute. execute removes this listener when preparation returns false, so no
        // dialog opens then.
        setFinishedListener(() ->
            {
                PlausibilityCheckDialog plausibilityCheckDialog = new PlausibilityCheckDialog( this );
                plausibilityCheckDialog.setSubmitListener(() ->
                {
                    // value is the record list refilled in place by preparePlausibilityData; its
                    // positions match the row numbers used as keys in plausibilityResults and
                    // changedValues.
                    ApplyPlausibilityChanges applyAction = new ApplyPlausibilityChanges( value,
                            plausibilityResults.get( DataSourceType.NORMAL ), changedValues, plausibilityModel );
                    applyAction.setFinishedListener( rawDataPage::onFinished );
                    ActionRunner.enqueueAction( applyAction );
                });
                ActionRunner.execute( plausibilityCheckDialog );
            });
    }
    
    
    /**
     * extract a free text for a user and question from raw data set
     */
    private static String findFreeText( Map<DataSourceType, List<Comment>> for1Sample, 
            DataSourceType type, int questionNo, int order, int appointmentNo )
    {
        // Returns the trimmed text of the first comment matching the question, order and
        // appointment. The result is "" when the record has no comments, the layer has none, or
        // nothing matches. Order 0 is used for free-text and wildcard questions, and the
        // other-answer index for choice questions.
        if (for1Sample != null && for1Sample.get( type ) != null)
            for (Comment comment: for1Sample.get( type ))
                if (questionNo == comment.getQuestionId() && order == comment.getOrder()
                        && appointmentNo == comment.getAppointment().getId())
                    return comment.getText().trim();
        return "";
    }


    @SneakyThrows
    public static boolean preparePlausibilityData(final List<SurveyParticipation> value, 
            QuestionnaireModel plausibilityModel, 
            Map<DataSourceType, Map<Integer, Map<Integer, String>>> plausibilityResults,
            final ProgressSlice progressSlice)
    {
        // Only the pro edition filters the records through VoteCountChecker.
        if (Initializer.isProEdition())
        {
            // constrain the set of records to those accepted by the checker
            VoteCountChecker checker = VoteCountChecker.forAnswers(value);
            if (checker != null)
            {
                // Rejected records are removed from the caller's list itself.
                value.removeIf( (record) -> !checker.filterAnswer( record ));
                StringBuilder sb = new StringBuilder();
                sb.insert(0, checker.buildMessage());
                // A non-empty message is shown in a dialog. If every record was removed, the
                // method returns false and the caller skips the check.
                if (!sb.isEmpty())
                {
                    // report the records that will not be checked; stop if none are left
                    boolean total = value.isEmpty();
                    GuiFactory.showModalDialog(  ( total ? "Daten nicht" : "Nicht alle Daten") 
                            + " plausibilisierbar", sb.toString());
                    if (total)
                        return false;
                }
            }
        }
        
        // Ids are taken before the list is cleared, because the list is then refilled from the
        // loaded votes.
        List<Integer> ids = StreamEx.of(value).map( SurveyParticipation::getId).toList();
                
        Map<Integer, Map<DataSourceType, List<Comment>>> freetextAnswers = new HashMap<Integer, Map<DataSourceType, List<Comment>>>();

        List<DataSourceType> types = List.of( DataSourceType.NORMAL, DataSourceType.PLAUSI );

        // Progress is split into the ranges 5–35 for loading votes, 35–55 for loading comments and
        // 55–100 for preparing the strings.
        ProgressSlice votesLoadSlice = progressSlice.subSlice(5, 35);
        value.clear();
        // The order of the loaded records decides the row numbers j used below.
        value.addAll(VoteRepository.loadVotesFor( new StringsCache(), ids, null, types, votesLoadSlice ));
        
        ProgressSlice comentsLoadSlice = progressSlice.subSlice(35, 55);
        int i = 1, nTypes = types.size();
        for (DataSourceType type : types)
        {
            comentsLoadSlice.reportProgress("Lade Freitextantworten für Schicht {0}/{1}", i++, nTypes);
            // Comments are grouped by their number and then by layer, and looked up later by
            // record id.
            List<Comment> allComments = Comment.loadForRawDataIds( ids, type );
            for (Comment comment : allComments)
                freetextAnswers.computeIfAbsent( comment.getNumber(), x -> new HashMap<>())
                        .computeIfAbsent( type, x -> new LinkedList<Comment>()).add( comment );
        }
        
        ProgressSlice plausiDataPreparingSlice = progressSlice.subSlice(55, 100);

        int count = value.size();
        int j = 0;
        for (SurveyParticipation voteCheckResult : value)
        {
            plausiDataPreparingSlice.reportProgress("Bereite Daten auf für Bogen {0}/{1}", j + 1, count);
            int recordId = voteCheckResult.getId();
        
            int appointmentNo = voteCheckResult.getFirstAppointment().getId();
            
            for (DataSourceType type: types)
            {
                Map<String, List<String>> checkResult = voteCheckResult.getAnswers(type);
                // Results are keyed by layer and then by the 0-based row position j, not by record
                // id.
                Map<Integer, String> sets = plausibilityResults.computeIfAbsent( type, x -> new HashMap<>() )
                        .computeIfAbsent( j, x -> new HashMap<>());
                for (AnswerGroup page: plausibilityModel.getPages())
                {
                    for (QuestionItem2 question: page.getAnswers())
                    {
                        Frage item = question.question();
                        int questionNo = item.getQuestionNo();
                        String alternativeId = SurveyParticipation.encodeKey(appointmentNo, questionNo);
                        // For a question with stored answers: a single missing-value code is kept
                        // as it is. For a choice question with other answers, each index in
                        // (answerCount, answerCount+otherCount] is followed by ":" and its free
                        // text. With 5 answers and 2 others, "6" becomes "6:text" while "3" stays
                        // unchanged.
                        if (checkResult.containsKey( alternativeId ))
                        {
                            List<String> answers = checkResult.get( alternativeId );
                            List<String> sanitizedAnswers = new LinkedList<String>();
                            // transform lists to a single line, quoting free texts where needed
                            if (answers.size() == 1 && MissingValueCodes.isMissingValue( answers.get( 0 ) ))
                                sanitizedAnswers.add(answers.get( 0 ));
                            else if (item.isChoice() && item.hasOtherAnswers())
                            {
                                int firstindex = item.getAnswerCount();
                                int last = item.getOtherAnswerCount();
                                for (int k = 0; k < answers.size(); k++)
                                {
                                    String answer = answers.get( k );
                                    Integer index = Stuff.parseInteger(answer);
                                    if (index != null && index > firstindex && index <= firstindex + last)
                                    {
                                        answer += ":" + findFreeText( freetextAnswers
                                                .get( recordId ), type, questionNo, index, appointmentNo );
                                        // A text containing | is wrapped in double quotes with
                                        // inner quotes doubled, so splitQuoted later reads it back
                                        // as one value; "6:a|b" becomes "\"6:a|b\"".
                                        if (answer.contains("|"))
                                            // we have to use quotation and escape quotation marks in freetext
                                            answer = "\"" + answer.replaceAll("\"", "\"\"") + "\"";
                                    }
                                    sanitizedAnswers.add( answer );
                                }
                            }
                            else if (item.isDate())
                                sanitizedAnswers.add( Stuff.formatDate( Stuff.parseDbDate( answers.get( 0 ) ) ) );
                            else if (item.isRanking())
                                sanitizedAnswers.addAll( RankingAnswerDecoder.decodeRankingAnswers(answers ));
                            else
                                sanitizedAnswers.addAll(answers);

                            // An empty answer list gives "" rather than no entry, so every
                            // question of the model has a value in every row.
                            if (!sanitizedAnswers.isEmpty())
                                sets.put( questionNo, StringUtils.join( sanitizedAnswers, "|" ) );
                            else
                                sets.put( questionNo, "" );                        
                        }
                        else
                        if (item.isFreetext() || item.isWildcard())
                            sets.put( questionNo, findFreeText( freetextAnswers.get( recordId ), type, 
                                    questionNo, 0, appointmentNo ));
                        else
                            sets.put( questionNo, "" );
                    }
                }
            }
            j++;
        }
        return true;
    }
    

    /** The records the task was applied to; preparePlausibilityData refills this list in place. */
    public List<SurveyParticipation> getRecords()
    {
        return value;
    }

    @Override
    public void execute()
    {
        // One progress slice covers the whole preparation, from 0 to 100.
        ProgressSlice slice = new ProgressSlice( this, 0, 100 );
        slice.reportStatus( "Daten plausibilisieren vorbereiten" );
        
        // Cleared so that a second run does not mix in rows from an earlier selection.
        changedValues.clear();
        plausibilityResults.clear();
        
        List<FragenkatalogQuestionCatalog> catalog = collectCatalogs(this.value);
        plausibilityModel = createModel(catalog);
        // Removing the listener when preparation returns false stops the dialog from opening.
        if ( !preparePlausibilityData(this.value, plausibilityModel, plausibilityResults, slice))
            setFinishedListener(null);
    }


    public static QuestionnaireModel createModel(
            List<FragenkatalogQuestionCatalog> catalog )
    {
        // Uses the plausibility layout and the canonical language for all question texts.
        return new QuestionnaireModel( catalog, new PlausibilityLayoutProvider(), Language.CANONICAL_LANGUAGE);
    }


    /**
     * Returns the distinct questionnaires of all distinct surveys of the records, or an empty list
     * when none exist.
     */
    private static List<FragenkatalogQuestionCatalog> collectCatalogs( List<SurveyParticipation> participations )
    {
        Set<Course> surveys = StreamEx.of( participations ).map( SurveyParticipation::getSurvey ).toSet();
        return StreamEx.of( surveys ).flatCollection( Course::getQuestionnaire ).distinct().toList();
    }

    
    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.SINGLE;
    }


    @Override
    public boolean cancelable()
    {
        return true;
    }
    
    @Override
    public String getName()
    {
        return "Daten plausibilisieren";
    }
    
    
    @Override
    public String getDescription()
    {
        return null;
    }
    
    @Override
    public String getImageIconName()
    {
        return "tb_plausibility_check";
    }
    
    /**
     * Returns null when the selection may be checked, or else the first failing reason, testing in
     * this order: empty selection, a pending or shown record, then no questionnaires.
     */
    @Override
    public String check( List<SurveyParticipation> selection )
    {
        if ( selection == null || selection.isEmpty() )
            return "Nichts ausgewählt";
        
        if ( StreamEx.of( selection ).anyMatch( SurveyParticipation::isPendingOrShown ) )
            return "Nur vollständig bewertete Datensätze können plausibilisiert werden.";
            
        if ( collectCatalogs( selection ).isEmpty())
            return "Nur möglich, wenn die gewählten Zeilen gemeinsame Kataloge haben.";
            
        return null;
    }

    /**
     * Returns null for an acceptable value, or an error text otherwise. Blank is always accepted,
     * -99 when refusal is allowed, -98 when a negative code is allowed, and free text is accepted
     * as it is. Wildcard values are checked as an IBAN with spaces removed (when one is required)
     * and then against the input mask. Choice, selection and ranking values go through
     * validateAnswers. Numbers and dates must lie within inclusive bounds, and any other question
     * type is rejected.
     */
    @Nullable
    public static String validateValue( Frage question, String answerValue )
    {
        if (Stuff.isBlank( answerValue, true ))
            return null;
        
        if (question.hasRefuse() && "-99".equals(answerValue))
            return null;
        if (question.hasNegativeCode() && "-98".equals(answerValue))
            return null;
        
        if (question.isFreetext())
            return null;
        else if (question.isWildcard())
        {
            if (question.isIbanRequired())
            {
                IBANValidator validator = IBANValidator.getInstance();
                if (!validator.isValid(answerValue.replaceAll( " ", "")))
                    return answerValue + " ist keine gültige DE-IBAN";
            }
            
            String format = question.getFormat( Language.CANONICAL_LANGUAGE );
            if (!InputMaskFormatter.matchesFormat( answerValue, format ))
                return answerValue + " passt nicht zum Format: " + format;
        }
        else if (question.isChoice() || question.isSelection())
        {
            String[] values = ApplyPlausibilityChanges.splitPipeValues( answerValue );
            
            // A single-answer question rejects input that splits into several values; for example,
            // "1|2" fails here.
            if (!question.isMultipleAllowed() && values.length > 1)
                return answerValue + " kann nicht gesetzt werden, da nur eine Antwort erlaubt ist.";
            
            return validateAnswers(question, values);
          }
        else if (question.isNumeric())
        {
            try
            {
                // The value is not trimmed, so " 3" or "1.5" fail to parse and give "Keine Zahl".
                int value = Integer.parseInt( answerValue );
                if (value > question.getMaximum())
                    return answerValue + " ist zu hoch, Maximum ist: " + question.getMaximum();
                if (value < question.getMinimum())
                    return answerValue + " ist zu niedrig, Minimum ist: " + question.getMinimum();
            }
            catch (NumberFormatException e)
            {
                return "Keine Zahl: " + answerValue;
            }
        } else if (question.isDate())
        {
            Date date = Stuff.parseDate( answerValue );
            if (date == null)
                return "Kein Datum: " + answerValue;
            // before and after are strict, so both the earliest and the latest date themselves are
            // accepted.
            if (date.before( question.getEarliestDate() ))
                return answerValue + " kann nicht gesetzt werden, da vor dem "
                            + Stuff.formatDate(question.getEarliestDate());
            if (date.after( question.getLatestDate() ))
                return answerValue + " kann nicht gesetzt werden, da nach dem "
                            + Stuff.formatDate(question.getLatestDate());
        }
        else if (question.isRanking())
        {
            String[] values = ApplyPlausibilityChanges.splitPipeValues( answerValue );
            String error = validateAnswers( question, values );
            if (error != null)
                return error;
            // The count is checked only after every single rank has passed validateAnswers.
            if (values.length > question.getMaxAnswers())
                return answerValue + " kann nicht gesetzt werden, da "
                            + "zu viele Antworten enthalten sind. Maximum: " + question.getMaxAnswers();
        }
        else 
            return "Nicht erlaubter Wert: " + answerValue;
        return null;
    }


    /**
     * Uses the question's code list when it has one. Otherwise it maps each answer, and any other
     * answers, through getCodePlan. -99 is added when refusal is allowed, and -98 only when a
     * negative code is allowed as well.
     */
    private static List<String> allowedAnswers( Frage question )
    {
        List<String> allowed;
        if ( question.hasCodeList() )
            allowed = question.getCodeList();
        else
        {
            allowed = StreamEx.of( question.getAnswers( Language.CANONICAL_LANGUAGE )).map(question::getCodePlan).toList();

            if ( question.hasOtherAnswers() )
                allowed.addAll( StreamEx.of( question.getOtherAnswers( Language.CANONICAL_LANGUAGE )).map(question::getCodePlan).toList());
        }
        
        if (question.hasRefuse())
        {
            allowed.add( "-99" );
            if (question.hasNegativeCode())
                allowed.add( "-98" );
        }
        return allowed;
    }


    /**
     * Returns the first problem found, or null. An other-answer index of a choice question must
     * carry ":text" and is reduced to the bare index before checking; with 5 answers and 2 others,
     * "6:abc" is checked as "6" while a bare "6" is rejected. Each value must then be allowed,
     * must not repeat, and a missing-value code is only valid on its own.
     */
    @Nullable
    private static String validateAnswers( Frage question, String[] values )
    {
        List<String> allowed = allowedAnswers( question );
        List<String> checked = new LinkedList<String>();
        for (String answerValue: values)
        {
            if (question.isChoice() && question.hasOtherAnswers()) 
            {
                int firstindex = question.getAnswerCount();
                int last = question.getOtherAnswerCount();
                Integer answer = Stuff.parseInteger( answerValue.replaceFirst( ":.*$", "" ) );
                if (answer != null && answer > firstindex && answer <= firstindex + last)
                {
                    if (answerValue.contains( ":"))
                        // reset to pure index rather than using the freetext part
                        answerValue = answerValue.replaceFirst( ":.*$", "" );
                    else 
                        return answerValue + " kann nicht gesetzt werden, da eine sonstige Antwort "
                            + "auch den Text beinhalten muss.";
                }
            }
            if (!allowed.contains( answerValue ))
                return answerValue + " kann nicht gesetzt werden, da dies keine gültige Antwort ist.";
            if (checked.contains( answerValue ))
                return answerValue + " kann nicht mehrfach als gegebene Antwort gesetzt werden.";
            if (MissingValueCodes.isMissingValue( answerValue ) && values.length > 1)
                return "Es kann nicht zugleich die Verweigerungsantwort "
                            + "und weitere Antworten gesetzt werden.";
            checked.add(answerValue);
        }
        
        return null;
    }
}

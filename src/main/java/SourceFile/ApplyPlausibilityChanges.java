/*
 * Writes edited plausibility answers into the PLAUSI layer of the database and then recalculates
 * formulas for the edited records. execute opens one connection and walks the changed rows, keyed
 * by position in rows and then by question. For each row it calls applyRow, which reformats every
 * edited answer according to its question kind and stores it either as votes or as comments. Once
 * all rows are written, sums are updated for the current user. The finally block closes the
 * connection together with any caught SQLException. The static helpers split pipe-separated answer
 * strings and take apart "index:text" values, and PreparePlausibilityTask reuses splitPipeValues
 * for validation.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;


import org.jetbrains.annotations.NotNull;

public class ApplyPlausibilityChanges extends ActionTask
{
    private static final Logger logger = Logger.getLogger( ApplyPlausibilityChanges.class.getName() );
 
    private final QuestionnaireModel catalog;
    private final List<SurveyParticipation> rows;
    /**
     * Edited answers as pipe-separated strings, keyed first by row position in rows and then by
     * question key.
     */
    private final Map<Integer, Map<Integer, String>> newValues;
    /**
     * Answers as they were before editing, in the same shape; applyRow compares them with the new
     * values to find unchanged entries.
     */
    private final Map<Integer, Map<Integer, String>> oldValues;
    
    public ApplyPlausibilityChanges( List<SurveyParticipation> rows,
            Map<Integer, Map<Integer, String>> oldValues, Map<Integer, Map<Integer, String>> newValues,
            QuestionnaireModel catalog )
    {
        this.catalog = catalog;
        this.rows = rows;
        this.newValues = newValues;
        this.oldValues = oldValues;
    }
    
    @Override
    public void execute()
    {
        // Progress counts only the changed rows, not every row in rows.
        final int total = newValues.size();
        int current = 0;
        SQLException ex = null;
        Connection con = null;
        
        try 
        {
            Integer userNo = Application.getDatabase().getCurrentUserNo();

            con = Initializer.getDbmsConfig().getConnection( ApplyPlausibilityChanges.class );
        
            for (Map.Entry<Integer, Map<Integer, String>>entry : newValues.entrySet())
            {
                Integer rowNo = entry.getKey();
                // Shadows the field and holds just this row's question-to-value map.
                Map<Integer, String> newValues = entry.getValue();
                current++;
                fireProgress( current, total, "Daten ändern", "Zeile " + current + " von " + total );
                // rowNo is used as a list index, so keys must be 0-based positions in rows, and
                // oldValues needs an entry for every changed row because applyRow reads from it
                // without a null check.
                applyRow( con, rows.get( rowNo ), oldValues.get( rowNo ), newValues );
            }
            // Sums are rebuilt once after all rows, on the same connection as the row writes.
            SumDataStore.updateSums( con, userNo, DataSourceType.PLAUSI );
        }
        catch ( SQLException e )
        {
            // Kept so that closeConnection receives the failure together with the connection.
            ex = e;
            logger.log( Level.SEVERE, "while applying changes in plausi layer", e );
        }
        finally
        {
            Initializer.getDbmsConfig().closeConnection( con, ex );
            // Formula recalculation sits in finally, so it also runs after an SQLException. It is
            // skipped when nothing changed or when the catalog has no visible items.
            if ( total > 0 && !catalog.getVisibleItems().isEmpty() )
            {
                List<Integer> affected = new LinkedList<Integer>();
                for (Map.Entry<Integer, Map<Integer, String>> entry2 : newValues.entrySet())
                {
                    Integer rowNo = entry2.getKey();
                    affected.add(rows.get( rowNo ).getId());
                }
                CodeplanFunctions.recalculateFormulas(affected, this);
            }
        }
    }

    
    /**
     * Writes the changed answers of one record into the plausi layer.
     */
    private void applyRow( Connection con, SurveyParticipation record, Map<Integer, String> oldResults,
            Map<Integer, String> newResults ) throws SQLException
    {
        int recordId = record.getId();
        int eventId = record.getEventId();
        int appointmentNo = record.getFirstAppointment().getId();
        
        // Clears the PLAUSI raw-data state first; the last step of this method writes it again
        // with false.
        VoteRepository.deleteRawDataState( con, recordId, DataSourceType.PLAUSI );
        
        for (Map.Entry<Integer, String> osEntry : newResults.entrySet())
        {
            QuestionFlags dataSurveyQuestion = catalog.getQuestionInfos().get( osEntry.getKey() );
            int questionId = dataSurveyQuestion.getId();
            List<String> values = splitAnswers( osEntry.getValue() );
            List<String> formatedValues = new LinkedList<String>();
            // Old answers are split with the same rules as the new ones, so the two lists can be
            // compared element by element further down.
            List<String> oldValues = splitAnswers( oldResults.get( questionId ) );
            String key = SurveyParticipation.encodeKey( appointmentNo, questionId );
            // Existing NORMAL-layer votes for this appointment and question; replaceAnswers gets
            // them as the previous state.
            List<String> existingVotes = record.getAnswers( DataSourceType.NORMAL).get(key);
            
            // A date answer keeps -99 unchanged. Any other first value is parsed and reformatted
            // as a database date. When the question text lacks "TT", only the first six characters
            // are kept and "01" is appended.
            if (dataSurveyQuestion.isDate())
            {
                if (!values.isEmpty() && "-99".equals(values.get( 0 )))
                    formatedValues.add( "-99" );
                else if (!values.isEmpty())
                {
                    String dateString = Stuff.formatDbDate( Stuff.parseDate( values.get( 0 ) ) );
                    // Monatsanswers
                    if (!dataSurveyQuestion.getText().contains("TT"))
                        dateString = dateString.substring( 0, 6 ) + "01";
                    formatedValues.add( dateString );
                }
            }
            else if (dataSurveyQuestion.isRanking()) 
            {
                if (!values.isEmpty() && "-99".equals(values.get( 0 )))
                    formatedValues.add( "-99" );
                else
                {
                    // Each rank is parsed as an integer, passed through decrement and paired with
                    // its 1-based position. For example, "3|1" becomes decrement(3)+":1" and
                    // decrement(1)+":2".
                    int order = 1;
                    for (String answer : values)
                        formatedValues.add(RankingAnswerDecoder.decrement(Integer.parseInt( answer )) + ":" + order++);
                }
            }
            else if (dataSurveyQuestion.isMchoice())
            {
                // Builds index-to-comment entries in three passes. New "index:text" values give
                // their text, old indexes missing from the new values get "", and values identical
                // to an old one get null. Example: old "5:abc" with new "5:abd" gives {5:"abd"},
                // with new "5:abc" gives {5:null}, and with no 5 gives {5:""}.
                Map<Integer, String> comments = new HashMap<Integer, String>();
                for (String value : values)
                {
                    Integer number = extractIndex(value);
                    if (number != null)
                        comments.put(number, stripIndex(value));
                }
                for (String value : oldValues)
                {
                    Integer number = extractIndex(value);
                    if (number != null && !comments.containsKey(number))
                        // put empty string (as marker that there was a value) but only if not there (thus containsKey)
                        comments.put(number, "");
                }
                for (String value : values)
                {
                    Integer number = extractIndex(value);
                    if (number != null && oldValues.contains(value))
                        // don't touch unchanged values
                        comments.put(number, null);
                }
                if (!comments.isEmpty())
                    Comment.replaceComments(con, eventId, appointmentNo, comments, questionId, recordId, DataSourceType.PLAUSI);
                // strip freetext and use stripped values
                for (String value : values)
                {
                    // Votes keep only the index, so "5:abc" is stored as "5" while its text went
                    // to the comments above.
                    if (value.matches("\\d+:.*$"))
                    {
                        // strip everything but the index from freetext values
                        String strippedValue = value.replaceFirst("^(\\d+):.*$", "$1");
                        formatedValues.add(strippedValue);
                    }
                    else 
                        formatedValues.add(value);
                }
            }
            else if (dataSurveyQuestion.isWildcard())
            {
                // Counts as refused only when the question allows refusal and the first value is
                // -99.
                boolean refused = !values.isEmpty() && dataSurveyQuestion.getHasRefuse() && "-99".equals(values.get( 0 ));
                if (refused)
                    formatedValues.add("-99");
                else if (!values.isEmpty())
                {
                    // format raw values
                    formatedValues.add(InputMaskFormatter.applyFormat(InputMaskFormatter.getAnswers(values.get( 0 ), 
                            dataSurveyQuestion.getText()), dataSurveyQuestion.getText()));
                }
                // Covers the refusal transitions. If it was refused and still is, -99 is written
                // as a vote and the first element becomes null, the same marker used for unchanged
                // comments. If the refusal was removed, the existing votes are replaced by
                // nothing. If it is newly refused, -99 becomes a vote and the list is cleared, so
                // the comment below is written as "".
                if (dataSurveyQuestion.getHasRefuse())
                {
                    boolean oldRefused = !oldValues.isEmpty() && "-99".equals(oldValues.get( 0 ));
                    if (oldRefused && refused)
                    {
                        VoteRepository.replaceAnswers( con, appointmentNo, formatedValues, existingVotes, 
                                questionId, recordId );
                        formatedValues.set(0, null);
                    }
                    else if (oldRefused)
                        VoteRepository.replaceAnswers( con, appointmentNo, List.of(), existingVotes, 
                                questionId, recordId );
                    else if (refused)
                    {
                        VoteRepository.replaceAnswers( con, appointmentNo, formatedValues, List.of(), 
                            questionId, recordId );
                        formatedValues.clear();
                    }
                }
            }
            else
                formatedValues.addAll( values );
            
            // Free-text and wildcard answers are stored as a single comment at order 0, and every
            // other kind as votes.
            if (dataSurveyQuestion.isFreetext() || dataSurveyQuestion.isWildcard())
            {
                Map<Integer, String> answers = new HashMap<>();
                // An unchanged value passes null, so the comment is left alone. Otherwise the
                // first value is written, or "" when the list is empty.
                if (formatedValues.equals(oldValues))
                    // don't touch unchanged values
                    answers.put(0, null);
                else 
                    // put empty string if no values 
                    answers.put(0, formatedValues.isEmpty() ? "" : formatedValues.get(0));
                Comment.replaceComments(con, eventId, appointmentNo, answers, questionId, recordId, DataSourceType.PLAUSI);
            }
            else
                VoteRepository.replaceAnswers( con, appointmentNo, formatedValues, existingVotes, questionId, recordId );
        }
        
        // Written after every question of the record has been stored, with false as the flag.
        VoteRepository.upsertRawDataState( con, recordId, DataSourceType.PLAUSI, false );            
    }

    /**
     * Returns the leading number of an "index:text" value, for example 12 for "12:abc", and null
     * when the value does not start with digits and a colon.
     */
    public static Integer extractIndex( String value )
    {
        Integer number = null;
        if (value.matches("\\d+:.*$"))
            number = Stuff.parseInteger( value.replaceFirst( "^(\\d+):.*$", "$1" ) );
        return number;
    }

    /**
     * Removes a leading "digits:" prefix, so "12:abc" becomes "abc"; other values are returned
     * unchanged.
     */
    public static String stripIndex(String value)
    {
        return value.replaceFirst("^\\d+:", "");
    }


    /**
     * Null or empty input gives an empty list. Otherwise the trimmed string is split on | while
     * respecting double quotes, blank parts are dropped and the rest are trimmed. For example, "
     * 1| |2 " becomes ["1","2"].
     */
    public static List<String> splitAnswers( String answers )
    {
        List<String> answerList = new ArrayList<>();
    
        if ( Stuff.isNullOrEmpty( answers ) )
            return answerList;
    
        String[] split = splitPipeValues(answers.trim());
        for ( String value: split )
            if (!Stuff.isBlank( value, true ))
                answerList.add( value.trim() );
    
        return answerList;
    }

    /**
     * Never returns an empty array: when splitQuoted yields nothing, the result is a single empty
     * string, so callers always see a length of at least 1.
     */
    @NotNull
    protected static String[] splitPipeValues( String answers )
    {
        String[] split = Stuff.splitQuoted( answers, '|', '"' );
        if (split.length == 0)
            split = new String[] { "" };
        return split;
    }


    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getName()
    {
        return "Daten ändern";
    }
}

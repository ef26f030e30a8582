/*
 * Rewrites stored answers of number questions in matrix layout. Each raw answer is re-based
 * according to whether its course's questionnaire XML lists the question under an EVALUATION ID
 * root or an EVALUATION VERSION root. It does nothing when the pre-marker property exists.
 * Otherwise it takes a cutoff time from the add_quest_type_backup property and walks each matching
 * question's raw rows recorded after that time. Corrected values are first written with an "x"
 * prefix and processed=false. If any row cannot be classified, an exception is thrown before the
 * final pass, which deletes bewertung rows and strips the prefix.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Korrigiert bei Zahlenwertfragen im Layout "Matrix" die Antworten, die von der falschen
 * Gruppe anders angezeigt werden, bei Fehlern bricht die Klasse ab.
 */
public class FixNumMatrixQAnswers extends Migration
{
    public static final Logger LOGGER = Logger.getLogger(FixNumMatrixQAnswers.class.getName());
    
    @Override
    public String getName()
    {
        return "fix_nummatrix_q_answers";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2017, Calendar.MARCH, 30, 8, 15).getTime();
    }

    @Override
    public String getDisplayName()
    {
        return "Zahlenwertfragen korrigieren";
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context)
    {
        try
        {
            // check for done
            if (executeQuery3(connection, dialect, "SELECT value FROM properties WHERE keyrep='pre.dbschema.mig."
                    + "fix_nummatrix_q_answers'").next())
                // migration already finished
                return;
            
            // determine time
            ResultSet rs = executeQuery3(connection, dialect, "SELECT value FROM properties WHERE keyrep="
                    + "'dbschema.mig.add_quest_type_backup'");
            // Without the backup property there is no cutoff, so the migration stops here.
            if (!rs.next()) throw new IllegalStateException("Could not determine update date for q3");
            Date d;
            {
                String s = rs.getString(1);
                // A database created fresh gets a cutoff of epoch zero, so every row with a
                // non-null timerep after 1970 is selected.
                if (s.equals("db-creater"))
                    d = new Date(0);
                else
                {
                    d = Stuff.parseTimestamp(s);
                    if (d == null) throw new IllegalArgumentException("Wrong timestamp format");
                }
            }
            // Parameter 2, the cutoff, is set once here; only parameter 1, the question id,
            // changes per loop pass.
            final PreparedStatement psQRaw1 = prepare(connection, dialect, "SELECT r.id,r.personid,r.antwort,rv."
                    + "veranstaltungid FROM rawdatavl rv, rawdata r  WHERE r.frageid=? AND r.id=rv.id AND rv."
                    + "durationseconds=-1 AND rv.timerep IS NOT NULL AND rv.timerep>?");
            psQRaw1.setTimestamp(2, new Timestamp(d.getTime()));
            // Matching on the old answer as well as the keys means a row is only rewritten if it
            // still holds the value that was read. Parameter 2 is fixed to false so each rewritten
            // answer is marked unprocessed.
            final PreparedStatement psUpdateQRaw1 = prepare(connection, dialect, "UPDATE rawdata SET antwort=?,"
                    + "processed=? WHERE id=? AND personid=? AND frageid=? AND antwort=?");
            psUpdateQRaw1.setBoolean(2, false);
            final PreparedStatement psCheckQnr = prepare(connection, dialect,
                    "SELECT veranstaltungid FROM questionnare WHERE xmlstring LIKE ?");
            // determine questions
            final PreparedStatement psFindQ = prepare(connection, dialect, "SELECT id,minval FROM frage WHERE typ=? "
                    + "AND id IN (SELECT id FROM frageatt WHERE attid=? AND att=?)");
            // Selects questions of the number type whose layout attribute equals the matrix key,
            // together with their minval.
            psFindQ.setInt(1, QuestionType2.NUMBER.getCode());
            psFindQ.setString(2, QuestionMetaKey.NUMBER_QUESTION_LAYOUT.getAttId());
            psFindQ.setString(3, NumberQuestionLayout.MATRIX.getKey());
            // Sorted so the error message lists raw ids in ascending order.
            final SortedSet<Integer> failedRawIds = new TreeSet<>();
            final Set<Integer> affectedQuestionIds = new HashSet<>();
            rs = psFindQ.executeQuery();
            while (rs.next())
            {
                // prepare data and check questionnaire
                final int questionId = rs.getInt("id");
                final int minVal = rs.getInt("minval");
                final List<Integer> evaluationVaIds = new ArrayList<>();
                final List<Integer> versionVaIds = new ArrayList<>();
                
                // Finds courses whose questionnaire has an EVALUATION ID root and mentions the
                // question. For question 42 the pattern is %EVALUATION ID="%MCQUESTION ID="42"%,
                // and the closing quote keeps 421 from matching.
                psCheckQnr.setString(1, "%EVALUATION ID=\"%MCQUESTION ID=\"" + questionId + "\"%");
                ResultSet rs2 = psCheckQnr.executeQuery();
                while (rs2.next())
                    evaluationVaIds.add(rs2.getInt("veranstaltungid"));
                
                // Same lookup for questionnaires whose root carries EVALUATION VERSION instead.
                psCheckQnr.setString(1, "%EVALUATION VERSION=\"%MCQUESTION ID=\"" + questionId + "\"%");
                rs2 = psCheckQnr.executeQuery();
                while (rs2.next())
                    versionVaIds.add(rs2.getInt("veranstaltungid"));
                
                // prepare UPDATE statement
                psUpdateQRaw1.setInt(5, questionId);

                // fix rawdatas
                psQRaw1.setInt(1, questionId);
                rs2 = psQRaw1.executeQuery();
                while (rs2.next())
                {
                    int rawId = rs2.getInt("id");
                    int vaId = rs2.getInt("veranstaltungid");
                    
                    // A row is only fixable when its course appears in exactly one of the two
                    // lists. Neither list or both lists leaves the offset ambiguous, so the row id
                    // is recorded as failed.
                    if (!evaluationVaIds.contains(vaId) && !versionVaIds.contains(vaId))
                        failedRawIds.add(rawId);
                    else if (evaluationVaIds.contains(vaId) && versionVaIds.contains(vaId))
                        failedRawIds.add(rawId);
                    else
                    {
                        int personId = rs2.getInt("personid");
                        String rawAnswer = rs2.getString("antwort");
                        
                        // calculate correct value
                        Integer val = Integer.parseInt(rawAnswer);
                        // The value -99 is written back unchanged apart from the prefix.
                        if (val != -99)
                        {
                            // Example: an evaluation-style answer 3 becomes 2. A
                            // questionnaire-style answer 7 with minval 5 becomes 2.
                            if (evaluationVaIds.contains(vaId))
                                // done by evaluation, we have to shift backward (to switch from 1,2,3 to 0,1,2)
                                val--;
                            else
                                // done by questionnare, we have to apply the minval
                                val = val - minVal;
                        }
                        
                        // The "x" prefix marks rewritten rows until the final pass trims it, for
                        // example "x2".
                        psUpdateQRaw1.setString(1, "x" + val);
                        psUpdateQRaw1.setInt(3, rawId);
                        psUpdateQRaw1.setInt(4, personId);
                        psUpdateQRaw1.setString(6, rawAnswer);
                        psUpdateQRaw1.executeUpdate();
                        
                        // A question counts as affected only after at least one of its rows was
                        // rewritten.
                        affectedQuestionIds.add(questionId);
                    }
                }
            }
            
            // Any unclassifiable row aborts before results are cleared, with a message such as
            // "...rawdatas 3,17".
            if (!failedRawIds.isEmpty())
                throw new IllegalStateException("Failed changing; reason are rawdatas " + StringUtils.join(failedRawIds,
                        ","));
            
            // clear possible results
            final PreparedStatement psClearKs = prepare(connection, dialect, "DELETE FROM bewertung WHERE klickfrageid="
                    + "?");
            // The dialect supplies the SQL that trims leading 'x' characters, turning "x2" back
            // into "2" for every answer of the question.
            final PreparedStatement psClearRaw = prepare(connection, dialect, "UPDATE rawdata SET antwort="
                    + dialect.trimLeading("antwort", 'x') + " WHERE frageid=?");
            for (Integer i : affectedQuestionIds)
            {
                psClearKs.setInt(1, i.intValue());
                psClearKs.executeUpdate();
                
                psClearRaw.setInt(1, i.intValue());
                psClearRaw.executeUpdate();
            }
        } catch (Throwable t)
        {
            // Lets checked exceptions such as SQLException leave migrate, which declares none.
            throw sneakyThrow(t);
        }
    }
    
    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original throwable is rethrown without a
        // ClassCastException. The return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}

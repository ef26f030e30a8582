/*
 * Adds a typ column to antwortrange and then moves scaled questions flagged with the
 * polarity-profile attribute onto answer ranges typed POLARITY. The column, its default and its
 * check constraint are created first, because every later insert and update writes typ. For each
 * distinct range id used by a flagged scaled question, one query decides the case. If unflagged
 * scaled questions share the range, the range is copied together with its antwortalt and
 * antwortrangei18n rows, and only the flagged questions are repointed to the copy. Otherwise the
 * range is retyped in place.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class AnswerRangeTypeMigration extends Migration {

    @Override
    public String getName() {
        return "addtyptoanswerrange";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,GregorianCalendar.DECEMBER,17,13,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        //1. add column typ to table antwortrange
        executeUpdate3(con, dialect,"ALTER TABLE antwortrange ADD COLUMN typ SMALLINT");
        // Inserts that omit typ get the SCALED id; only the two polarity paths below write
        // POLARITY explicitly.
        dialect.setColumnDefault(con, "antwortrange", "typ", "SMALLINT", AnswerRangeType.SCALED.getId());
        // Restricts typ to the values 0 through 3.
        executeUpdate3(con, dialect,"ALTER TABLE antwortrange ADD CONSTRAINT legal_range_typ CHECK((typ >= 0)AND(typ <= 3))");


        // Used only when flagged questions alone use a range: it retypes the existing row instead
        // of copying it.
        PreparedStatement scaleToPolarityStatement = prepare(con, dialect,
                "UPDATE antwortrange SET typ="+AnswerRangeType.POLARITY.getId()+" WHERE id=?");

        // Returns the range's columns only when at least one scaled question without the polarity
        // flag points at the range, so an empty result means flagged questions alone use it. Every
        // returned row joins the same r.id, so reading the first row is enough. min and max are
        // quoted so the database reads them as column names.
        PreparedStatement getPolarityForScaleStatement = prepare(con, dialect,
                "SELECT r.steps, \"min\", \"max\", r.title, r.optimum, r.lang, r.refusewidth "+
                        "FROM frage f, antwortrange r "+
                        "WHERE f.antwortrangeid=r.id AND f.typ="+QuestionType3.SCALED.getCode()+" "+
                        "AND f.antwortrangeid=?  AND f.id NOT IN (SELECT id FROM frageatt WHERE attid='"+QuestionMetaKey.POLARITY_PROFILE.getAttId()+"' AND att='t')");

        // The copy gets the POLARITY id as a literal; the other eight values come from the shared
        // range.
        PreparedStatement insertPolarityStatement = prepare(con, dialect,
                "INSERT INTO antwortrange (id,steps,\"min\",\"max\",title,optimum,lang,refusewidth,typ) "+
                        "VALUES (?,?,?,?,?,?,?,?,"+AnswerRangeType.POLARITY.getId()+")");

        PreparedStatement getDistinctAnswerStatement = prepare(con, dialect, "SELECT * FROM antwortalt WHERE antwortrangeid=?");

        PreparedStatement insertDistinctAnswerStatement = prepare(con, dialect,
                "INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)");

        PreparedStatement getI18nAnswerStatement = prepare(con, dialect, "SELECT * FROM antwortrangei18n WHERE antwortrangeid=?");

        PreparedStatement insertI18nAnswerStatement = prepare(con, dialect,
                "INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)");

        // Lists the flagged scaled questions on a given range; these are the ones moved to the
        // copy.
        PreparedStatement getPolarityQuestions = prepare(con, dialect,
                "SELECT f.id FROM frage f, frageatt fa "+
                        "WHERE f.id=fa.id AND f.antwortrangeid=? AND f.typ="+QuestionType3.SCALED.getCode()+" "+
                        "AND fa.attid='"+QuestionMetaKey.POLARITY_PROFILE.getAttId()+"' AND fa.att='t'");

        PreparedStatement reassignPolarityQuestion = prepare(con, dialect,
                "UPDATE frage SET antwortrangeid=? WHERE id=?");

        // A range id appears once per flagged question, so the same id can repeat in this result.
        ResultSet scaleRangeIds = executeQuery3(con, dialect, "SELECT antwortrangeid FROM frage f, frageatt fa "+
                "WHERE f.id=fa.id AND f.typ="+QuestionType3.SCALED.getCode()+" "+
                "AND fa.attid='"+QuestionMetaKey.POLARITY_PROFILE.getAttId()+"' AND fa.att='t'");
        // Range ids already handled; without this set, a range shared by two flagged questions
        // would be copied twice.
        Set<Integer> done = new HashSet<>();

        while(scaleRangeIds.next()) {
            int oldScalarId = scaleRangeIds.getInt(1);
            if(done.contains(oldScalarId))continue;
            done.add(oldScalarId);

            //1. Determine the old polarity answer range
            //1.1 Fill in the range values
            getPolarityForScaleStatement.setInt(1, oldScalarId);
            ResultSet polarityRangeResultSet = getPolarityForScaleStatement.executeQuery();
            // Example: range 7 is used by flagged questions 1 and 2 and by unflagged question 3,
            // so this branch runs. A copy with a new id is made, 1 and 2 move to it, and 3 keeps
            // range 7. If only 1 and 2 used range 7, the else branch would retype range 7 itself.
            if(polarityRangeResultSet.next()) {
                // The id is drawn from antwortrangeseq because the insert supplies id explicitly.
                int nextId = dialect.nextSequenceValueOn(con, "antwortrangeseq");
                insertPolarityStatement.setInt(1, nextId);
                insertPolarityStatement.setInt(2, polarityRangeResultSet.getInt("steps"));
                insertPolarityStatement.setString(3, polarityRangeResultSet.getString("min"));
                insertPolarityStatement.setString(4, polarityRangeResultSet.getString("max"));
                insertPolarityStatement.setString(5, polarityRangeResultSet.getString("title"));
                insertPolarityStatement.setInt(6, polarityRangeResultSet.getInt("optimum"));
                insertPolarityStatement.setString(7, polarityRangeResultSet.getString("lang"));
                insertPolarityStatement.setInt(8, polarityRangeResultSet.getInt("refusewidth"));
                insertPolarityStatement.executeUpdate();

                //1.2 Fill in the antwortalt
                getDistinctAnswerStatement.setInt(1, oldScalarId);
                ResultSet distinctAnswerResultSet = getDistinctAnswerStatement.executeQuery();
                while(distinctAnswerResultSet.next()){
                    insertDistinctAnswerStatement.setInt(1, nextId);
                    insertDistinctAnswerStatement.setString(2, distinctAnswerResultSet.getString("lang"));
                    insertDistinctAnswerStatement.setString(3, distinctAnswerResultSet.getString("text"));
                    insertDistinctAnswerStatement.setInt(4, distinctAnswerResultSet.getInt("type"));
                    insertDistinctAnswerStatement.executeUpdate();
                }

                //1.3 Fill in the antwortrangei18n
                getI18nAnswerStatement.setInt(1, oldScalarId);
                ResultSet i18nAnswerResultSet = getI18nAnswerStatement.executeQuery();
                while(i18nAnswerResultSet.next()){
                    insertI18nAnswerStatement.setInt(1, nextId);
                    insertI18nAnswerStatement.setString(2, i18nAnswerResultSet.getString("lang"));
                    insertI18nAnswerStatement.setString(3, i18nAnswerResultSet.getString("title"));
                    insertI18nAnswerStatement.setString(4, i18nAnswerResultSet.getString("min"));
                    insertI18nAnswerStatement.setString(5, i18nAnswerResultSet.getString("max"));
                    insertI18nAnswerStatement.executeUpdate();
                }

                //1.4 Update the scaled question to the new polarity answer range
                getPolarityQuestions.setInt(1, oldScalarId);
                ResultSet polarityQuestionsResultSet = getPolarityQuestions.executeQuery();
                while(polarityQuestionsResultSet.next()){
                    int questionId = polarityQuestionsResultSet.getInt(1);
                    reassignPolarityQuestion.setInt(1, nextId);
                    reassignPolarityQuestion.setInt(2, questionId);
                    reassignPolarityQuestion.executeUpdate();
                }

            } else {
                //This answer range is only used by polarity questions - change the type
                scaleToPolarityStatement.setInt(1,oldScalarId);
                scaleToPolarityStatement.executeUpdate();
            }
        }

    }
}

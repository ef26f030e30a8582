package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Wendet bei Textantworten von Fragen, deren Format Ziffern enthält, dieses Format an: übernommen werden
 * nur die Zeichen der Antwort an den mit {@code #} markierten Stellen, z.B. "1abc233" mit Format "1###233".
 */
public class NumberFormatDigitInfix extends Migration
{
    @Override
    public String getName()
    {
        return "numberformatdigitinfix";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2013, Calendar.DECEMBER, 7, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException
    {
        final PreparedStatement psFormats = prepare(connection, dialect, "SELECT id, att FROM frageatt WHERE attid=?");
        // Answers that already appear as type-0 entries in istmoeglich are left unchanged.
        final PreparedStatement psBadAnswers = prepare(connection, dialect,
                "SELECT id, personid, antwort FROM rawdata WHERE frageid=? "
                + "  AND antwort NOT IN (SELECT antwort FROM istmoeglich WHERE type=0 AND frageid=?)");
        final PreparedStatement psUpdateRaw = prepare(connection, dialect,
                "UPDATE rawdata SET antwort=? WHERE id=? AND personid=? AND frageid=?");
        psFormats.setString(1, QuestionMetaKey.FORMAT_STRING.getAttId());
        
        ResultSet rs = psFormats.executeQuery();
        while (rs.next())
        {
            // direct iteration over formatstrings
            String format = Strings.getCore(rs.getString(2));
            
            // Only formats containing at least one digit are applied; formats made only of # are
            // left alone.
            if (format != null && format.matches(".*\\d.*"))
            {
                // numbers are in the format, we might not worry about all the text answers we directly apply the format
                int questionId = rs.getInt(1);
                
                psBadAnswers.setInt(1, questionId);
                psBadAnswers.setInt(2, questionId);
                ResultSet rs2 = psBadAnswers.executeQuery();
                
                psUpdateRaw.setInt(4, questionId);
                
                while (rs2.next())
                {
                    int rawId = rs2.getInt(1);
                    int personId = rs2.getInt(2);
                    
                    String rawAnswer = rs2.getString(3);

                    psUpdateRaw.setString(1, applyNumberFormat(rawAnswer, format));
                    psUpdateRaw.setInt(2, rawId);
                    psUpdateRaw.setInt(3, personId);
                    psUpdateRaw.executeUpdate();
                }
            }
        }
    }
    
    public static String applyNumberFormat(String rawText, String format)
    {
        // Keeps only digits and #, e.g. "1-###-233" becomes "1###233".
        String countNumbers = format.replaceAll("[^\\d#]", "");
        // The answer is aligned to the right end of the format. Example: "1abc233" against
        // "1###233" has offset 0 and yields "abc", while a shorter answer "bc233" gives offset 2.
        // An answer longer than the format gives a negative offset and charAt throws.
        int offset = countNumbers.length() - rawText.length();
        
        StringBuilder sb = new StringBuilder();
        for (int j = offset; j < countNumbers.length(); j++)
            if (countNumbers.charAt(j) == '#')
                sb.append(rawText.charAt(j - offset));
        
        // Digits are stored as a number, so leading zeros are dropped; other characters at the
        // # positions are stored as they are.
        try
        {
            return String.valueOf(Integer.parseInt(sb.toString()));
        }
        catch (NumberFormatException e)
        {
            return sb.toString();
        }
    }
}

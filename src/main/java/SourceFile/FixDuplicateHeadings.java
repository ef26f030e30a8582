/*
 * On question databases only, removes repeated headings: among type 4 questions with reihenfolge
 * 1, the first row seen in each questionblockid is kept and every later one is deleted together
 * with its frageatt rows. The select must finish collecting ids before any delete runs.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

public class FixDuplicateHeadings extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(FixDuplicateHeadings.class.getName());

	@Override
	public String getName()
	{
		return "fix_duplicate_vignette_headings";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2018, Calendar.APRIL, 3, 16, 45).getTime();
	}

	@Override
	public String getDisplayName()
	{
		return "Mehrfache Überschriften einer Vignette verhindern.";
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		if (!Initializer.isQuestionDatabase(connection))
			return;
		
		// Alle Fragen von Typ 4 mit Reihenfolge 1 heraussuchen. Gibt es im selben QuestionBlock schon eine solche Frage,
		// dann werden die weiteren samt ihrer Attributzeilen gelöscht.
        ResultSet rs = prepare(connection, dialect,
                "SELECT id, questionblockid, reihenfolge FROM frage WHERE typ = 4 AND reihenfolge = 1 ORDER BY questionblockid, reihenfolge").executeQuery();
		
        List<Integer> toDelete = new ArrayList<Integer>();
        
        // Rows are sorted by questionblockid, so repeats are adjacent; -1 makes the first row
        // never count as a repeat. E.g. blocks 5, 5, 5, 8 mark the second and third rows of block
        // 5.
        int lastId = -1;
        while (rs.next())
		{
        	int questionBlockId = rs.getInt("questionblockid");
        	
        	// Within one block the query fixes no order among rows, as all share reihenfolge 1, so
        	// the database decides which one is kept.
        	if (questionBlockId == lastId)
        	{
        		toDelete.add(rs.getInt("id"));
        	}
        	lastId = questionBlockId;
		}

        PreparedStatement deleteAttributes = prepare(connection, dialect, "DELETE FROM frageatt where id = ?");
        PreparedStatement deleteQuestion = prepare(connection, dialect, "DELETE FROM frage where id = ?");

        // Attribute rows are deleted before the question row that they belong to.
        for (Integer questionId : toDelete)
        {
        	deleteById(deleteAttributes, questionId.intValue());
        	deleteById(deleteQuestion, questionId.intValue());
		}
	}

	/**
	 * Binds the id to the first parameter and executes; used for both delete statements despite
	 * the parameter name.
	 */
	private void deleteById(PreparedStatement deleteAttributes, int questionId) throws SQLException
	{
		deleteAttributes.setInt(1, questionId);
		deleteAttributes.executeUpdate();
	}

}

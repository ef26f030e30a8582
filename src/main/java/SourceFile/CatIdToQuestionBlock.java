/*
 * Moves the link from catalog to question block out of fragenkatalog.topblockid into a new
 * questionblock.catid column. First, every block reachable from a catalog's top block through
 * parentid gets that catalog's id, one level at a time in migrateChildBlocks. Next, blocks still
 * holding a NULL catid are deleted together with their questions and the rows tied to them, pass
 * after pass. Only after that is catid constrained and indexed and topblockid dropped, while
 * progress is counted in i against the block total c.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Baut catid in questionblock ein.
 */
public class CatIdToQuestionBlock extends Migration
{
	private final static Logger logger = Logger.getLogger(CatIdToQuestionBlock.class.getName());

	@Override
	@NonNls
	public String getName()
	{
		return "catid_to_questionblock";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2016,Calendar.APRIL,17,11,0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		// i counts blocks handled so far, whether assigned or deleted, and c is the block total
		// taken as 100 percent.
		int i = 0, c;

		// The count is read before any block is deleted, so it covers every block that either
		// phase can touch.
		ResultSet rsCount = executeQuery3(connection, dialect, "SELECT COUNT(*) FROM questionblock");
		rsCount.next();

		c = rsCount.getInt(1);

		executeUpdate3(connection, dialect, "ALTER TABLE questionblock ADD COLUMN catid INT");

		PreparedStatement psFindChildren = prepare(connection, dialect, "SELECT id FROM questionblock WHERE parentid=?");
		PreparedStatement psUpdate = prepare(connection, dialect, "UPDATE questionblock SET catid=? WHERE id=?");

		ResultSet rsColumn = executeQuery3(connection, dialect, "SELECT id, topblockid FROM fragenkatalog");
		while(rsColumn.next()) {
			reportProgress(migrationContext,i,c);

			Integer catId = rsColumn.getInt(1);
			Integer topBlockId = rsColumn.getInt(2);

			// Parameter 1 keeps this catalog id while migrateChildBlocks rebinds only parameter 2,
			// so every block below the top block gets the same catid.
			psUpdate.setInt(1,catId);
			psUpdate.setInt(2,topBlockId);
			psUpdate.executeUpdate();

			i++;

			// The walk starts with the top block as its only parent, and the returned counter
			// carries on into the next catalog.
			i= migrateChildBlocks(psFindChildren,psUpdate, Collections.singletonList(topBlockId),i,c, migrationContext);
		}

		PreparedStatement psGetBlocks = prepare(connection, dialect, "SELECT id FROM questionblock WHERE parentid=?");
		PreparedStatement psDeleteBlock = prepare(connection, dialect, "DELETE FROM questionblock WHERE id=?");
		PreparedStatement psDeleteAtt = prepare(connection, dialect, "DELETE FROM questionblockatt WHERE id=?");
		PreparedStatement psDeleteIstMoeglich = prepare(connection, dialect,
			"DELETE FROM istmoeglich WHERE frageid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFrageAtt = prepare(connection, dialect,
			"DELETE FROM frageatt WHERE id IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFrageI18n = prepare(connection, dialect,
			"DELETE FROM fragei18n WHERE frageid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteQuestionImage = prepare(connection, dialect,
			"DELETE FROM questionimage WHERE frageid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFilterAnswer = prepare(connection, dialect,
			"DELETE FROM filteranswer WHERE questionid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFilterQuestion = prepare(connection, dialect,
			"DELETE FROM filterquestion WHERE questionid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFilterAnswerBlock = prepare(connection, dialect,
			"DELETE FROM filteranswer WHERE questionblockid=?");
		PreparedStatement psDeleteFilterQuestionBlock = prepare(connection, dialect,
			"DELETE FROM filterquestion WHERE questionblockid=?");
		PreparedStatement psDeleteIndikatorOnFragen = prepare(connection, dialect,
			"DELETE FROM indikatortofragen WHERE frageid IN ( SELECT id FROM frage WHERE questionblockid=? )");
		PreparedStatement psDeleteFrage = prepare(connection, dialect,
			"DELETE FROM frage WHERE questionblockid=?");

		// Blöcke ohne Katalog löschen, solange noch welche gefunden werden
		int done = 1;
		// A block is deleted only once it has no children, so a parent can outlive a pass: for an
		// orphan A with child B, if A is read before B, A only loses its questions and goes on the
		// next pass.
		while(done != 0) {
			done = 0;

			rsColumn = executeQuery3(connection, dialect,
				"SELECT id FROM questionblock WHERE catid IS NULL");
			while(rsColumn.next()) {
				reportProgress(migrationContext,i,c);

				done = 1;

				Integer topBlockId = rsColumn.getInt(1);

				psDeleteAtt.setInt(1,topBlockId);
				psDeleteAtt.executeUpdate();

				psDeleteIstMoeglich.setInt(1, topBlockId);
				psDeleteIstMoeglich.executeUpdate();

				psDeleteFrageAtt.setInt(1, topBlockId);
				psDeleteFrageAtt.executeUpdate();

				psDeleteFrageI18n.setInt(1, topBlockId);
				psDeleteFrageI18n.executeUpdate();

				psDeleteQuestionImage.setInt(1, topBlockId);
				psDeleteQuestionImage.executeUpdate();

				psDeleteFilterAnswer.setInt(1, topBlockId);
				psDeleteFilterAnswer.executeUpdate();

				psDeleteFilterQuestion.setInt(1, topBlockId);
				psDeleteFilterQuestion.executeUpdate();

				psDeleteFilterAnswerBlock.setInt(1, topBlockId);
				psDeleteFilterAnswerBlock.executeUpdate();

				psDeleteFilterQuestionBlock.setInt(1, topBlockId);
				psDeleteFilterQuestionBlock.executeUpdate();

				psDeleteIndikatorOnFragen.setInt(1, topBlockId);
				psDeleteIndikatorOnFragen.executeUpdate();

				// Questions are deleted after the statements above because their subqueries find
				// the block's questions through frage.questionblockid; deleting frage first would
				// leave those rows behind.
				psDeleteFrage.setInt(1, topBlockId);
				psDeleteFrage.executeUpdate();

				psGetBlocks.setInt(1,topBlockId);
				if(!psGetBlocks.executeQuery().next()) {

					psDeleteBlock.setInt(1, topBlockId);
					psDeleteBlock.executeUpdate();

					i++;
				}
			}
		}

		// Every block still present now has a catid taken from a fragenkatalog id, which is why
		// the foreign key can be added after the cleanup.
		dialect.setDefaultZero(connection, "questionblock", "catid", "INT");

		executeUpdate3(connection, dialect,
			"ALTER TABLE questionblock ADD CONSTRAINT questionblock_fragenkatalog_ref " +
				"FOREIGN KEY (catid) REFERENCES fragenkatalog");

		executeUpdate3(connection, dialect,
			"CREATE INDEX questionblock_catid_index ON questionblock (catid)");

		// topblockid is needed only by the first phase, so the column and this constraint are
		// removed at the very end.
		executeUpdate3(connection, dialect,
			"ALTER TABLE fragenkatalog DROP CONSTRAINT fragenkatalog_questionblock_ref");

		executeUpdate3(connection, dialect,
			"ALTER TABLE fragenkatalog DROP COLUMN topblockid");
	}

	/**
	 * Last logged percentage, rounded down to a multiple of 5; it starts at 0 and is used only
	 * when no migration context is given.
	 */
	private int lastPercent;

	private void reportProgress(MigrationContext migrationContext, int i, int c)
	{
		// Example: 37 of 120 blocks gives 30, since 3700 / 120 = 30.8 is truncated.
		int p = (int)((double)i * 100. / (double)c);

		if(migrationContext != null) {
			migrationContext.setProgress("Bearbeite Fragebl\u00F6cke", p);
		}
		else {
			// Without a migration context, a log line is written only after at least 5 more percent, and the
			// logged value is capped at 100.
			if(p >= lastPercent + 5) {
				p = Math.min(p,100);
				logger.log(Level.INFO, "Bearbeite Fragebl\u00F6cke. " + p + "% bearbeitet.");
				// Rounding down keeps the 5-step grid: logging 12 sets lastPercent to 10, so the
				// next line comes at 15 or more, not 17.
				lastPercent = 5 * (p / 5);
			}
		}
	}

	/**
	 * @param psFindChildren statement
	 * @param psUpdate statement
	 * @param parentIds ids
	 * @param i current
	 * @param c max
	 * @param migrationContext migration context
	 * @return position
	 */
	private int migrateChildBlocks(PreparedStatement psFindChildren, PreparedStatement psUpdate, List<Integer> parentIds, int i, int c,
								   MigrationContext migrationContext) throws SQLException
	{
		// The walk goes one generation at a time and stops at the first empty one: with top T,
		// children X and Y and grandchild Z, calls on [T], [X, Y] and [Z] raise i by 3.
		List<Integer> children = new ArrayList<>();

		for(Integer parentId : parentIds) {
			psFindChildren.setInt(1, parentId);

			ResultSet rs = psFindChildren.executeQuery();
			while(rs.next()) {
				reportProgress(migrationContext,i,c);

				Integer childId = rs.getInt(1);

				children.add(childId);

				psUpdate.setInt(2, childId);
				psUpdate.executeUpdate();

				i++;
			}
		}

		if(!children.isEmpty()) {
			i = migrateChildBlocks(psFindChildren,psUpdate, children, i,c,migrationContext);
		}

		return i;
	}
}

/*
 * Gives every answer range exactly one owning catalog. It adds a fragenkatalogid column, finds out
 * through their questions which catalogs use each range, and splits a shared range into one copy
 * per catalog. One pass over frage builds three in-memory maps that drive the rest: range to
 * catalogs, catalog to question ids, and question to range. Each copy gets a new id from
 * antwortrangeseq, its own copies of the alternatives and i18n rows, and the questions that should
 * use it. Ranges that no question uses and that lack a valid catalog are then deleted.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * adds a catalog reference (fragenkatalogid) to antwortrange
 */
public class AnswerRangeCatalogRefMigration extends Migration {

	
	final public static Logger logger = Logger.getLogger(AnswerRangeCatalogRefMigration.class.getName());
	@Override
	public String getName() {
		return "addcatreftoanswerrange";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015,Calendar.DECEMBER,26,13,0).getTime();
	}

	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
		// The column starts without a value on existing rows; the dialect's setDefaultZero call
		// waits until the very end, after every kept range has been assigned a catalog.
		executeUpdate3(db, dialect, "ALTER TABLE antwortrange ADD COLUMN fragenkatalogid INT");
		
		// Maps a range id to the distinct catalogs whose questions use it. A set is used so that a
		// catalog with many questions on the same range counts once. The keys also serve later as
		// the test for whether a range is in use at all.
		final Map<Integer,Set<Integer>> rangesCatalogs = new HashMap<Integer,Set<Integer>>();
		// Maps a catalog id to its question ids that carry a range; this is how the questions to
		// repoint onto a copy are found.
		final Map<Integer,List<Integer>> catalogsQuestions = new HashMap<Integer,List<Integer>>();
		// Maps a question id to its current range id, so that only questions that used the range
		// being split are moved to the copy.
		final Map<Integer,Integer> questionAnswerRanges = new HashMap<Integer,Integer>();
		
		
		// Only questions that have a range take part. A range that no question references never
		// becomes a key in rangesCatalogs and is a deletion candidate below.
		ResultSet rs = executeQuery3(db,dialect,"SELECT id, questionblockid, antwortrangeid FROM frage WHERE antwortrangeid IS NOT NULL");
		while(rs.next()){
			int questionId = rs.getInt(1);
			int blockId = rs.getInt(2);
			int rangeId = rs.getInt(3);
			int catalogId = findCatalogId(db, dialect, blockId);
			// A result of 0 from findCatalogId is treated as no catalog. Such a question is logged
			// and left out of all three maps, so it does not count as a user of its range.
			if(catalogId==0){
				logger.log(Level.SEVERE,"Could not find catalog for blockid="+blockId);
				continue;
			}
			if(rangesCatalogs.get(rangeId)==null)
				rangesCatalogs.put(rangeId, new HashSet<Integer>());
			rangesCatalogs.get(rangeId).add(catalogId);
			
			if(catalogsQuestions.get(catalogId)==null)
				catalogsQuestions.put(catalogId, new ArrayList<Integer>());
			catalogsQuestions.get(catalogId).add(questionId);
			
			questionAnswerRanges.put(questionId, rangeId);
		}
		final PreparedStatement insertRange = prepare(db,dialect,"INSERT INTO antwortrange (id,steps,\"min\",\"max\",title,optimum,lang,refusewidth,typ,fragenkatalogid) VALUES (?,?,?,?,?,?,?,?,?,?)");
		final PreparedStatement selectAlternatives = prepare(db,dialect,"SELECT * FROM antwortalt WHERE antwortrangeid=?");
		final PreparedStatement insertAlternative = prepare(db,dialect,"INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)");
		final PreparedStatement selectRange18n = prepare(db,dialect,"SELECT * FROM antwortrangei18n WHERE antwortrangeid=?");
		final PreparedStatement insertRange18n = prepare(db,dialect,"INSERT INTO antwortrangei18n (antwortrangeid,lang,title,\"min\",\"max\") VALUES (?,?,?,?,?)");
		final PreparedStatement updateRangeCatalog = prepare(db,dialect,"UPDATE antwortrange SET fragenkatalogid=? WHERE id=?");
		final PreparedStatement updateQuestionRange = prepare(db,dialect,"UPDATE frage SET antwortrangeid=? WHERE id=?");
		final PreparedStatement selectRange = prepare(db,dialect,"SELECT * FROM antwortrange WHERE id=?");
		
		// Worked case: range 7 is used by questions in catalogs 3 and 5. It keeps id 7 for
		// whichever catalog the set yields first, say 3. Catalog 5 gets a copy with a new id, and
		// catalog 5's questions that pointed at 7 move to that copy.
		for(Integer rangeId : rangesCatalogs.keySet()){
			// The set is copied into a list so catalogs can be taken by index. The order comes
			// from HashSet iteration and is not sorted.
			List<Integer> catalogs =new ArrayList<Integer>(rangesCatalogs.get(rangeId));			
			
			// the existing range keeps the first catalog
			updateRangeCatalog.setInt(1, catalogs.get(0));
			updateRangeCatalog.setInt(2, rangeId);
			updateRangeCatalog.executeUpdate();
			
			// load old template
			if(catalogs.size()==1)
				continue;
			// The original row is read once and serves as the template for every copy. In JDBC,
			// getInt on a NULL column returns 0, so null numeric fields are copied as 0.
			selectRange.setInt(1, rangeId);
			ResultSet rs2= selectRange.executeQuery();
			if(!rs2.next()){
				logger.log(Level.SEVERE,"could not get record for answer range id:"+rangeId);
				continue;
			}
			// copy
			for (int i = 1; i < catalogs.size(); i++) {
				int catalogId = catalogs.get(i);
				// The new id is drawn before the insert so that the same value can key the copied
				// alternatives, the i18n rows and the question updates.
				int newId = dialect.nextSequenceValueOn(db, "antwortrangeseq");
				insertRange.setInt(1, newId);
				insertRange.setInt(2, rs2.getInt("steps"));
				insertRange.setString(3, rs2.getString("min"));
				insertRange.setString(4, rs2.getString("max"));
				insertRange.setString(5, rs2.getString("title"));
				insertRange.setInt(6, rs2.getInt("optimum"));
				insertRange.setString(7, rs2.getString("lang"));
				insertRange.setInt(8, rs2.getInt("refusewidth"));
				insertRange.setInt(9, rs2.getInt("typ"));
				insertRange.setInt(10, catalogId);
				insertRange.executeUpdate();
				
				// Alternatives and i18n rows are re-read from the original range for each copy, so
				// every copy gets its own full set bound to newId.
				selectAlternatives.setInt(1, rangeId);
				for(ResultSet alts = selectAlternatives.executeQuery();alts.next();){
					insertAlternative.setInt(1, newId);
					insertAlternative.setString(2, alts.getString("lang"));
					insertAlternative.setString(3, alts.getString("text"));
					insertAlternative.setInt(4, alts.getInt("type"));
					insertAlternative.executeUpdate();
				}
				
				selectRange18n.setInt(1, rangeId);
				for(ResultSet ranges18n = selectRange18n.executeQuery();ranges18n.next();){
					insertRange18n.setInt(1, newId);
					insertRange18n.setString(2, ranges18n.getString("lang"));
					insertRange18n.setString(3, ranges18n.getString("title"));
					insertRange18n.setString(4, ranges18n.getString("min"));
					insertRange18n.setString(5, ranges18n.getString("max"));
					insertRange18n.executeUpdate();
				}
				
				// This list is never null here, because every catalog in rangesCatalogs also got a
				// question list in the same loop. The equals check skips questions of this catalog
				// that use a different range.
				for (Integer questionId : catalogsQuestions.get(catalogId)) {
					if(questionAnswerRanges.get(questionId).equals(rangeId)){
						updateQuestionRange.setInt(1, newId);
						updateQuestionRange.setInt(2, questionId);
						updateQuestionRange.executeUpdate();
					}
				}
			}
		}
		
		// remove dead ranges without a valid catalog reference
		final PreparedStatement deleteAlternatives = prepare(db,dialect,"DELETE FROM antwortalt WHERE antwortrangeid=?");
		final PreparedStatement deleteRange18n = prepare(db,dialect,"DELETE FROM antwortrangei18n WHERE antwortrangeid=?");
		final PreparedStatement deleteRange = prepare(db,dialect,"DELETE FROM antwortrange WHERE id=?");
		// Selects ranges with no usable catalog: NULL, 0, or an id that is not in fragenkatalog.
		ResultSet rs3 = executeQuery3(db, dialect, "SELECT * FROM antwortrange WHERE fragenkatalogid IS NULL OR fragenkatalogid=0 OR fragenkatalogid NOT IN (SELECT id FROM fragenkatalog)");
		while(rs3.next()){
			int antwortrangeId = rs3.getInt("id");
			int catalogId = rs3.getInt("fragenkatalogid");
			// A range that is not in rangesCatalogs has no question pointing at it. It is removed
			// together with its alternatives and i18n rows, children first. A range that is still
			// in use is only logged, since deleting it would leave questions referring to it.
			if(rangesCatalogs.get(antwortrangeId)==null){
				
				logger.log(Level.FINE,"removing dead answer range with id:"+antwortrangeId+" and catalog reference: "+catalogId);
				deleteAlternatives.setInt(1, antwortrangeId);
				deleteAlternatives.executeUpdate();
				deleteRange18n.setInt(1, antwortrangeId);
				deleteRange18n.executeUpdate();
				deleteRange.setInt(1, antwortrangeId);
				deleteRange.executeUpdate();
			}else
				logger.log(Level.SEVERE,"no correct catalog reference ("+catalogId+")set for answer range with id:"+antwortrangeId);
		}
		dialect.setDefaultZero(db,"antwortrange","fragenkatalogid","INT");
	}
	


}

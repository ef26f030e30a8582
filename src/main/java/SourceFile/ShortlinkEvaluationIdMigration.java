/*
 * Adds an evaluationid column to shortlink and fills it in three passes. The first follows a
 * link's token to its auth domain and on to an evaluation. The second reads an evaluation id out
 * of the URL infix of links that have no token. The third assigns every row still unset to a
 * single fallback evaluation. Only after every row has a value does it call the dialect's
 * setDefaultZero and add the foreign key to evaluation.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Add evaluationId to shortlink
 */
public class ShortlinkEvaluationIdMigration extends Migration {
	@Override
	public String getName() {
		return "addevalidtoshortlink";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2013,Calendar.SEPTEMBER,21,14,0).getTime();
	}

	@SuppressWarnings("SqlResolve")
	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {

		// This must run first, because it adds the evaluationid column that the later passes
		// update.
		assignEvaluationsByToken(db,dialect);
		assignEvaluationsByUrlInfix(db,dialect);

		// assign all remaining shortlinks to a fallback evaluation
		Integer evaluation2assign = null;
		// The first choice is the root area's evaluation tied to the global evaluation named
		// unpubcatalogs. Otherwise an evaluation without a global evaluation is used, but only if
		// exactly one row comes back.
		PreparedStatement ps = prepare(db, dialect, "SELECT id FROM evaluation WHERE fachid=? AND globalevalid= ( SELECT id FROM globalevaluation WHERE name='unpubcatalogs' )");
		ps.setInt(1,Area2.ROOT_ID);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			evaluation2assign = rs.getInt(1);
		} else {
			rs = executeQuery3(db,dialect,dialect.limitOne("SELECT id FROM evaluation WHERE globalevalid IS NULL"));
			if(rs.next()){
				evaluation2assign = rs.getInt(1);
				if(rs.next())
					evaluation2assign = null;
			}
		}
		// Without a fallback the migration stops here, before the remaining rows are set and
		// before the constraint is added.
		if(evaluation2assign==null)
			throw new IllegalStateException("Weird database");
		ps = prepare(db, dialect, "UPDATE shortlink SET evaluationid=? WHERE evaluationid IS NULL");
		ps.setInt(1,evaluation2assign);
		ps.executeUpdate();
		(dialect).setDefaultZero(db,"shortlink", "evaluationid", "INTEGER");
		executeUpdate3(db,dialect,"ALTER TABLE shortlink ADD CONSTRAINT shortlink_evaluation_ref FOREIGN KEY (evaluationid) REFERENCES evaluation");
	}

	private void assignEvaluationsByUrlInfix(Connection db, SqlDialect dialect) throws SQLException {
		PreparedStatement psFindEvaluation = prepare(db, dialect, "SELECT id FROM evaluation WHERE id=?");
		PreparedStatement psSetEvaluation = prepare(db, dialect, "UPDATE shortlink SET evaluationid=? WHERE urlinfix=?");
		// matches() requires the whole infix to be the quoted prefix followed only by digits. For
		// example, ?service=pex/QuestorLogin&sp=42 yields 42, which is used only if evaluation 42
		// exists.
		Pattern pattern = Pattern.compile(Pattern.quote("?service=pex/QuestorLogin&sp=")+"(\\d+)");
		for(ResultSet rs = executeQuery3(db, dialect,"SELECT DISTINCT(urlinfix) FROM shortlink WHERE token IS NULL");rs.next();){
			String urlinfix = rs.getString(1);
			Matcher m = pattern.matcher(urlinfix);
			if(m.matches()){
				int evaluationId = Integer.parseInt(m.group(1));
				psFindEvaluation.setInt(1,evaluationId);
				if(psFindEvaluation.executeQuery().next()){
					psSetEvaluation.setInt(1,evaluationId);
					psSetEvaluation.setString(2,urlinfix);
					psSetEvaluation.executeUpdate();
				}
			}
		}
	}

	private void assignEvaluationsByToken(Connection db, SqlDialect dialect) throws SQLException {
		// add evaluationId column
		executeUpdate3(db, dialect, "ALTER TABLE shortlink ADD COLUMN evaluationid INTEGER");

		PreparedStatement psFindDomainByToken = prepare(db, dialect, "SELECT authdomainid FROM token WHERE textrep=?");
		PreparedStatement psFindEvalByDomain = prepare(db, dialect, "SELECT evalid FROM eval2domain WHERE authdomainid=?");
		PreparedStatement psFindVaByDomain = prepare(db, dialect, dialect.limitOne("SELECT veranstaltungid FROM va2domain WHERE authdomainid=?"));
		PreparedStatement psFindEvalByVa = prepare(db,dialect, "SELECT evalid FROM veranstaltung WHERE id=?");
		PreparedStatement psSetEvaluation = prepare(db,dialect, "UPDATE shortlink SET evaluationid=? WHERE token=?");

		// Each lookup takes only the first row of its query: the domain's evaluation from
		// eval2domain, or failing that the evalid of the veranstaltung row linked through
		// va2domain. Tokens with no match keep a null evaluationid for the later passes.
		for(ResultSet rs = executeQuery3(db, dialect, "SELECT DISTINCT(token) FROM shortlink");rs.next();){
			String token = rs.getString(1);
			psFindDomainByToken.setString(1,token);
			ResultSet rDomain = psFindDomainByToken.executeQuery();
			Integer evaluationId = null;
			if(rDomain.next()){
				int domainId = rDomain.getInt(1);
				psFindEvalByDomain.setInt(1,domainId);
				ResultSet rs2EvalByDomain =psFindEvalByDomain.executeQuery();
				if(rs2EvalByDomain.next()){
					evaluationId = rs2EvalByDomain.getInt(1);
				}else{
					psFindVaByDomain.setInt(1,domainId);
					ResultSet rs2VaByDomain = psFindVaByDomain.executeQuery();
					if(rs2VaByDomain.next()){
						psFindEvalByVa.setInt(1,rs2VaByDomain.getInt(1));
						ResultSet rs2EvalByVa = psFindEvalByVa.executeQuery();
						if(rs2EvalByVa.next())
							evaluationId =rs2EvalByVa.getInt(1);
					}
				}
			}
			if(evaluationId!=null){
				psSetEvaluation.setInt(1,evaluationId);
				psSetEvaluation.setString(2,token);
				psSetEvaluation.executeUpdate();
			}
		}
	}


}

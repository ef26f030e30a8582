/*
 * Deletes an evaluation and its dependent rows from the open database, as a parameterized action
 * whose value is the Evaluation. execute locks the evaluation's area when the application is
 * available, runs deleteEvaluationData on one connection and commits. Its finally block closes the
 * connection, runs the collected catalog delete tasks, reloads the area's evaluations, releases
 * the evaluation unless suppressed and drops the lock. The static deleteEvaluationData nulls
 * participant tokens, then handles auth domains and portal accounts, runs the primary statements,
 * collects catalog tasks and runs the secondary plus extension statements, reporting progress in
 * the bands 2–3, 5–40, 40–60 and 60–99.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * business action to delete an Evaluation from the currently open database.
 */
public class DeleteEvaluationJob extends ParameterizedAction
{

	private static final Logger log=Logger.getLogger(DeleteEvaluationJob.class.getName());

	/**
	 * When true, execute skips releasing the Evaluation after the deletion. It defaults to false.
	 */
	private boolean reloadSuppressed;

	/**
	 * Each statement takes the evaluation id as its only parameter, which runStatements binds at
	 * index 1. Order matters: rawdata, scans, rawdataperson and rawdatastate are deleted through
	 * subqueries on rawdatavl, so they must run before rawdatavl itself is cleared. The
	 * veranstaltung rows that most subqueries go through survive until the secondary list.
	 */
	@NonNls
	private static final String[] primaryDeleteStatements={
		"DELETE FROM serverjoblog where jobid IN (SELECT id FROM serverjob WHERE evalid=?)",
		"DELETE FROM va2domain where veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM eval2domain WHERE evalid=?",
		
		"DELETE FROM indikatorvalue WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM bewertungstate WHERE evalid=?",
		
		"DELETE FROM bewertung WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		
		"DELETE FROM kommentar WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM imagecomment WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM rawdata WHERE id in (SELECT id from rawdatavl where veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
		"DELETE FROM scans WHERE rawid in (SELECT id from rawdatavl where veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
		"DELETE FROM rawdataperson WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
		"DELETE FROM rawdatastate WHERE rawid IN (SELECT id from rawdatavl where veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
		"DELETE FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		
		"DELETE FROM defaultcatalog WHERE vatyp in (SELECT id FROM vatyp WHERE evalid=?)", 
		"DELETE FROM vatokatalog WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM linkedcatalogs where evalid=?",
		"DELETE FROM va2degree WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)"
	};

	/**
	 * Children go before the parents that their subqueries select through, for example
	 * questionnaireatt before questionnare, fridaexamexport before fridaexam and vatyp, and
	 * categoryatt before category. The list ends with the evaluation row itself. The participant
	 * delete matches projectid against the evaluation id.
	 */
	@NonNls
	private static final String[] secondaryDeleteStatements={
		"DELETE FROM veranstaltunglanguages WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM istdozent WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM isttutor WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM vaatt WHERE id IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		
		"DELETE FROM stampfield WHERE evalid=?",
		
		"DELETE FROM questionnaireatt WHERE id IN (SELECT id FROM questionnare WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
		"DELETE FROM questionnare WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM participantsurveyevent WHERE surveyid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM participantsurveyparked WHERE surveyid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		"DELETE FROM participant WHERE projectid=?",
		
		"DELETE FROM personmaillog WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
		
		"DELETE FROM veranstaltung WHERE evalid=?",
		
		"DELETE FROM fridaexamexport WHERE examid IN (SELECT id FROM fridaexam WHERE evaluationid=?)",
		"DELETE FROM fridaexamexport WHERE examid IN (SELECT id FROM fridaexam WHERE vatypid IN (SELECT id FROM vatyp WHERE evalid=?))",
		"DELETE FROM fridaexam WHERE evaluationid=?",
		"DELETE FROM fridaexam WHERE vatypid IN (SELECT id FROM vatyp WHERE evalid=?)",
		
		"DELETE FROM vatyplock WHERE vatypid IN (SELECT id FROM vatyp WHERE evalid=?)",
		"DELETE FROM vatypatt WHERE id IN (SELECT id FROM vatyp WHERE evalid=?)",
		"DELETE FROM vatyp WHERE evalid=?",
		
		"DELETE FROM categoryatt WHERE id IN (SELECT id FROM category WHERE evalid=?)",
		"DELETE FROM category WHERE evalid=?",
		
		"DELETE FROM resultparam where evalid=?",
		"DELETE FROM auth where evalid=?",
		"DELETE FROM tombola where evalid=?",
		"DELETE FROM evalpagetowebbox where evalid=?",
		"DELETE FROM gewinn WHERE evalid=?",
		
		"DELETE FROM mailtemplate WHERE evalid=?",
	
		"DELETE FROM evaluationatt where id=?",
		
		"DELETE FROM evalimage where evalid=?",
		"DELETE FROM evaluationlanguages WHERE evaluationid=?",
		
		"DELETE FROM degreeatt WHERE id IN (SELECT id FROM degree WHERE evalid=?)",
		"DELETE FROM degree WHERE evalid=?",
		
		"DELETE FROM serverjob WHERE evalid=?",
		"DELETE FROM evaluation where id=?",
	};
	
	
	@Override
	public String getDescription()
	{
		return null;
	} 

	/**
	 * locks the area, deletes the evaluation data and releases the lock again.
	 */
	@Override
	public void execute() throws DetailedException
	{

		
		// value must be an Evaluation; any other type fails the cast here, before a lock is taken.
		Area2 area=((Evaluation) value).getArea();
		// Without a running application no lock is taken, and none is released in the finally
		// block.
		if (Application.isAvailable())
		{
			try
			{
				// A LockException leaves execute here, before the try block, so the lock release
				// in finally never runs for a lock that was not acquired.
				LockDao.tryLockArea(Application.getUser(), Initializer.getClientId(), area.getNumber(), 120, false);
			}
			catch (LockException e)
			{
				String errorMessage;
				// The message depends on the error code. Another user's lock names that user,
				// looked up by the id carried in the exception. An SQL failure is also logged with
				// its cause, and any other code gets a generic text.
				if (e.getCode()==LockErrorCode.LOCKED_BY_OTHER_USER)
				{
					User lockOwner=User.getById(e.getNumber());
					String lockOwnerInfo=lockOwner.getShortInfo();
					errorMessage=Messages.getString("eval.er.couldnotlock.area.in.use", lockOwnerInfo, area.getName6());									
				}
				else if (e.getCode()==LockErrorCode.SQLEXCEPTION)
				{
					errorMessage=Messages.getString("eval.er.couldnotlock.technical", area.getName6());
					log.log(Level.SEVERE, "SQLException while locking DB: ", e.getSqlException());
				}
				else 
				{
					errorMessage=Messages.getString("eval.er.couldnotlock.generic", area.getName6());
				}							
				throw new DetailedException(Messages.getString("delete.eval.er.couldnotlock.ti"), errorMessage);
			}
		}
		
		Connection connection=null;
		Database databaseConfig=Initializer.getDbmsConfig();
		// Handed to closeConnection to signal whether the work failed; it stays null on success.
		SQLException ex=null;
		// Catalog delete tasks from deleteEvaluationData. An SQLException from the deletion or
		// from commit resets this to null, so the tasks run only after a successful commit.
		AfterDelete afterDelete=null;
		// The title is read before deletion, for the progress text and the error message.
		String name=((Evaluation) value).getTitle();
		
		try
		{
			connection=databaseConfig.getConnection(getClass());
			// This job serves as its own progress reporter; the area id is used to match portal
			// accounts.
			afterDelete=deleteEvaluationData(connection, ((Evaluation) value).getEvaluationId(), area.getId(), this, Messages.getString("delete.eval.pr.title", name));
			// The commit follows every statement and the catalog-task collection; a failure in any
			// of them skips it.
			connection.commit();
			
		}
		catch (SQLException e)
		{
			log.log(Level.SEVERE, "while commiting ", e);
			ex=e;
			afterDelete=null;
			throw new DetailedException(Messages.getString("delete.eval.er.couldnotdelete", name), e);									
			
		}
		finally
		{
			// The connection is closed first, then the catalog tasks run, then the area reloads,
			// the evaluation is released and the lock is dropped. All steps except the catalog
			// tasks also run after an SQLException.
			databaseConfig.closeConnection(connection, ex);
			if (afterDelete!=null)
			{
				afterDelete.execute();
			}
			area.reloadEvaluations();
			if (!reloadSuppressed)
			{
				((Evaluation) value).release();
			}
			if (Application.isAvailable())
			{
				LockDao.releaseLock(Application.getUser(), Initializer.getClientId(), area.getNumber());
			}
		}
	}	


	/**
	 * deletes all associated data for an evaluation
	 *
	 *@throws SQLException  if a error occurrs
	 */
	public static AfterDelete deleteEvaluationData(Connection connection, Integer evaluationId, Integer areaId, ProgressReporter2 pr, String prtitle) throws SQLException
	{
		AfterDelete afterDelete;
		
		// Tokens of the evaluation's participants (projectid equals the evaluation id) are nulled
		// first, in band 2–3.
		runStatements(connection, Collections.singletonList("UPDATE participant SET token=NULL WHERE projectid=?"), 2, 3, prtitle, evaluationId, pr);
		// Progress is fixed at 3 while the auth-domain and portal-account steps run, since they
		// report nothing.
		if (pr!=null) pr.fireProgress(3, prtitle, prtitle);
		
		// This must run before the primary list: it reads eval2domain and counts va2domain rows,
		// and the primary list deletes both for this evaluation.
		deleteAuthDomains(connection, evaluationId);
		deletePortalAccounts(connection, evaluationId, areaId);
		
		runStatements(connection, Arrays.asList(primaryDeleteStatements), 5, 40, prtitle, evaluationId, pr);
		// Catalog tasks are collected between the two lists, in band 40–60, and returned to the
		// caller to run later.
		afterDelete=collectCatalogTasks(connection, 40, 60, evaluationId, pr);
		
		ArrayList<String> sqls=new ArrayList<>();
		Collections.addAll(sqls, secondaryDeleteStatements);
		// Extensions may append statements for Evaluation; runStatements binds the evaluation id
		// to parameter 1 of each.
		Initializer.getExtensions().registerAll(sqls, Evaluation.class);
		
		
		// Band 60–99; the evaluation row is the last thing deleted.
		runStatements(connection, sqls, 60, 99, prtitle, evaluationId, pr);
		return afterDelete;
	}
	
	
	/**
	 * erases portal accounts of a survey. Used if QuestorPro is connected.
	 */
	private static void deletePortalAccounts(Connection connection, Integer evaluationId, Integer areaId) throws SQLException
	{
		// Runs only on a QuestorPro connection; otherwise nothing is deleted.
		if (!Initializer.isQuestorProConnection(connection)) return;
		
		// Accounts are matched by area id and by a login that starts with the value
		// PortalAccount.loadFromDB2 returns for the evaluation; the appended % makes LIKE a prefix
		// match.
		String prefix=PortalAccount.loadFromDB2(evaluationId)+"%";
		
		// Attribute rows go first, selected through the accounts that are deleted next.
		PreparedStatement pstmt=connection.prepareStatement("DELETE FROM portalaccountatt WHERE id in (SELECT id FROM portalaccount WHERE fachid=? AND login LIKE ?)");
		pstmt.setInt(1, areaId);
		pstmt.setString(2, prefix);
		pstmt.execute();
		
		pstmt=connection.prepareStatement("DELETE FROM portalaccount WHERE fachid=? AND login LIKE ?");
		pstmt.setInt(1, areaId);
		pstmt.setString(2, prefix);
		pstmt.execute();
		
	}

	/**
	 *
	 * Execute a list of SQL statements, tracking progress.
	 * 
	 * @param connection DBMS connection
	 * @param sqls statement templates
	 * @param from start progress
	 * @param to end progress
	 * @param name progress text, such as evaluation name
	 * @param evaluationId DBMS ID
	 * @param pr progress reporter for GUI
	 * @throws SQLException on database errors.
	 */
	private static void runStatements(Connection connection, final List<String> sqls, final int from,
									final int to, String name, Integer evaluationId, ProgressReporter2 pr) throws SQLException
	{
		int i=0;
		
		for (String s:sqls)
		{
			// Progress is reported before each statement as step i of sqls.size() within from..to;
			// for the 17 primary statements, step 0 of 17 marks the start of band 5–40.
			if (pr!=null) pr.fireProgress(i++, sqls.size(), from, to, name, name);
			// Each statement is prepared, run and closed on its own. The first SQLException stops
			// the loop and propagates, so later statements do not run.
			try (PreparedStatement pstmt=connection.prepareStatement(s))
			{
				pstmt.setInt(1, evaluationId);
				log.log(Level.FINE, s);
				pstmt.executeUpdate();
			}
		}
	}

	/**
	 *
	 * Collect an Handler for deleting catalogs
	 * 
	 * @param connection DBMS connection
	 * @param from start progress
	 * @param to end progress
	 * @param evaluationId DBMS ID
	 * @param pr progress reporter for GUI
	 * @throws SQLException on database errors.
	 */
	private static AfterDelete collectCatalogTasks(Connection connection, int from, int to, Integer evaluationId, ProgressReporter2 pr) throws SQLException
	{
		PreparedStatement pstmt;

		List<Integer> ids;
		List<String> names;
		List<AfterDelete> tasks;
		String m1;
		
		// All ids and names are read and the statement is closed before any catalog is loaded.
		try (PreparedStatement p=connection.prepareStatement("SELECT id, name FROM fragenkatalog WHERE evalid=?"))
		{
			pstmt=p;
			pstmt.setInt(1, evaluationId);
			try (ResultSet rs=pstmt.executeQuery())
			{
	
				tasks=new ArrayList<>();
				
				ids=new ArrayList<>();
				names=new ArrayList<>();
				while (rs.next()) {
					ids.add(rs.getInt(1));
					names.add(rs.getString(2));
				}
			}
		}

		
		for (int i=0; i<ids.size(); ++i)
		{
			// The progress text is the catalog message cut to 45 characters.
			m1=Stuff.truncate(Messages.getString("delete.eval.pr.catalog", names.get(i)), 45);
			if (pr!=null) pr.fireProgress(i, ids.size(), from, to, m1, m1);
			tasks.add(FragenkatalogQuestionCatalog.loadFromDB2(ids.get(i)).createDeleteTask(connection));
			
		}
		// With no catalogs the CompositeHandler holds an empty list.
		return new CompositeHandler(tasks);
	}


	/**
	 * Removes the evaluation's token-use and shortlink rows, then detaches its auth domain. The
	 * domain and its tokens are deleted only when no other link to it remains.
	 */
	private static void deleteAuthDomains(Connection connection, Integer evaluationId) throws SQLException
	{
		// remove token-used relations
		try (PreparedStatement pstmt=connection.prepareStatement("DELETE FROM wurdebenutzt WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)"))
		{
			pstmt.setInt(1, evaluationId);
			pstmt.executeUpdate();
		}
		
		try (PreparedStatement pstmt=connection.prepareStatement("DELETE FROM shortlink WHERE evaluationid=?"))
		{
			pstmt.setInt(1, evaluationId);
			pstmt.executeUpdate();
		}


		// remove authdomain if unused
		
		try (PreparedStatement pstmt=connection.prepareStatement("SELECT authdomainid FROM eval2domain WHERE evalid=?"))
		{
			pstmt.setInt(1, evaluationId);
			try (ResultSet rs=pstmt.executeQuery())
			{
				// Only the first eval2domain row is handled; any further rows for this evaluation
				// are removed by the primary list's eval2domain delete.
				if (rs.next())
				{
					int authDomainId=rs.getInt(1);
					int rest=0;
					log.log(Level.FINE, "authdomian id "+authDomainId+" found.");

					try (PreparedStatement p=connection.prepareStatement("DELETE FROM eval2domain WHERE evalid=? AND authdomainid=?"))
					{
						p.setInt(1, evaluationId);
						p.setInt(2, authDomainId);
						p.executeUpdate();
					}
					
					// Uses are counted across eval2domain and va2domain. At this point va2domain
					// still holds this evaluation's own course links, so those keep the domain
					// alive. For example, one other evaluation plus two own courses gives rest=3,
					// and nothing is deleted.
					try (PreparedStatement p=connection.prepareStatement("SELECT COUNT(*) FROM eval2domain WHERE authdomainid=?"))
					{
						p.setInt(1, authDomainId);
						try (ResultSet rs2=p.executeQuery())
						{
							// COUNT(*) returns exactly one row, so the result of next() is not
							// checked.
							rs2.next();
							rest=rs2.getInt(1);
						}
					}
					try (PreparedStatement p=connection.prepareStatement("SELECT COUNT(*) FROM va2domain WHERE authdomainid=?"))
					{
						p.setInt(1, authDomainId);
						try (ResultSet rs3=p.executeQuery())
						{
							rs3.next();
							rest+=rs3.getInt(1);
						}
					}

					log.log(Level.FINE, "still "+rest+" uses of authdomain");
					
					if (rest==0)
					{
						log.log(Level.FINE, "deleting from token, authdomain");
						// Dependents go before the tokens: token-use, shortlink and mail-log rows
						// are matched by token text, then tokens whose universal names a domain
						// token, then the domain's tokens, and finally the domain.
						try (PreparedStatement p=connection.prepareStatement("DELETE FROM wurdebenutzt WHERE token in (SELECT textrep FROM token WHERE authdomainid=?)"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}

						try (PreparedStatement p=connection.prepareStatement("DELETE FROM shortlink WHERE token in (SELECT textrep FROM token WHERE authdomainid=?)"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}

						try (PreparedStatement p=connection.prepareStatement("DELETE FROM tokenmaillog WHERE token in (SELECT textrep FROM token WHERE authdomainid=?)"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}

						try (PreparedStatement p=connection.prepareStatement("DELETE FROM token WHERE universal in (SELECT textrep FROM token WHERE authdomainid=?)"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}
						
						try (PreparedStatement p=connection.prepareStatement("DELETE FROM token WHERE authdomainid=?"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}
						
						try (PreparedStatement p=connection.prepareStatement("DELETE FROM authdomain WHERE id=?"))
						{
							p.setInt(1, authDomainId);
							p.executeUpdate();
						}
											
					}
					
				}
			}
		}																
	}


	
	@Override
	public String getName()
	{
		return Messages.getString("delete.eval.name");
	}
	
	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	/**
	 * hook for subclasses to refuse the deletion; returns null if the evaluation may be deleted.
	 */
	public String checkDeletable(Evaluation eval)
	{
		return null;
	}
	
	/**
	 * disable auto-release after active deletion.
	 */
	public void setReloadSuppressed(boolean reloadSuppressed)
	{
		this.reloadSuppressed=reloadSuppressed;
	}

	/**
	 * Casts the selected object to Evaluation and delegates, so a subclass can refuse by
	 * overriding checkDeletable.
	 */
	@Override
	public String check(final Object o)
	{
		return checkDeletable((Evaluation) o);
	}
	
}

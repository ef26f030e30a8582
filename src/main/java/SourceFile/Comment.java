/*
 * Represents one free-text answer row of the kommentar table and moves it between memory and the
 * database. A row is identified by raw data record, question, answer, person code and layer.
 * Instances come from a shared keyed store in NOT_LOADED state; getters call reload to fill
 * CommentData from a single-row query, while the bulk loaders fill data directly and mark
 * instances LOADED. Layers stack: each query admits layers up to a DataSourceType weight, and
 * readFiltered keeps only the highest layer per answer, treating empty text as a removal. Static
 * writers use a caller's Connection; instance reads and writes use the shared Database.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.IntStreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Comment implements Deletable, Switchable, SurveyItem, KeyedEntity<CommentKey2>
{
	private static final Logger logger;
	
	/**
	 * Shared Database behind reload, isClosed, delete and every static loader; insert and
	 * replaceComments instead write through the Connection passed in.
	 */
	private static final Database	database = Initializer.getDbmsConfig();
	
	/**
	 * Identity of the row; it becomes null when reload finds no matching row or after delete, and
	 * toString then returns null.
	 */
	CommentKey2 	key;
	/**
	 * Guarded by this. NOT_LOADED makes the next getter query the database, LOADED and MODIFIED
	 * let getters read data as it is, and only MODIFIED makes isClosed write back.
	 */
	LoadState		state;

	/**
	 * Column values, filled either by reload or by readFiltered; getData hands out this same
	 * object for direct access.
	 */
	private CommentData				data	= new CommentData();

	/**
	 * Every lookup by key goes through this store; CommentFactory supplies new instances with the
	 * key set and state NOT_LOADED.
	 */
	private static KeyedEntityStore<CommentKey2, Comment>	cache = CacheFactory.create(new CommentFactory());
	
	Comment()
	{
	}
	
	public CommentKey2	getKey4()
	{
		return key;
	}
	
	@Override
	public void	close()
	{
		// Drops the loaded state so the next getter re-reads the row; a MODIFIED comment closed
		// this way is no longer written back by isClosed.
		synchronized (this) { state = LoadState.NOT_LOADED; }
	}

	@Override
	public boolean isSwitchedOn()
	{
		synchronized (this) { 
			// True once loaded or modified; reload relies on this to skip the database.
			return state != LoadState.NOT_LOADED; 
		}
	}
	
	/**
	 * Called by readFiltered after it fills data, so later getters skip the single-row reload.
	 */
	public void	markLoaded()
	{
		synchronized (this) { state = LoadState.LOADED; }
	}

	public static Comment 	forKey(CommentKey2 key)
	{
		return cache.find(key);
	}

	/**
	 * Builds the key in the order rawDataId, questionId, answerId, personCode, layer.
	 */
	public static Comment	forIds(int rawDataId, int questionId, int answerId, int personCode, int layer)
	{
		return cache.find(new CommentKey2(rawDataId, questionId, answerId, personCode, layer));
	}
	
	@Override
	public boolean isClosed()
	{
		synchronized (this)
		{
			// Only a MODIFIED comment is written; in any other state the method returns false
			// without touching the database.
			if (state != LoadState.MODIFIED)
				return false;
			
			// Writes text, course id and clearance to the row matching all five key parts; the key
			// columns themselves are never changed here. getText and getSurvey do not re-read,
			// because reload returns early for MODIFIED.
			try (AbstractQuery query = database.query("UPDATE kommentar SET textrep=?, veranstaltungid=?, clearance=? WHERE rawdataid=? AND frageid=? AND antwortid=? AND person=? AND layer=?"))
			{
				query.setString(1, getText());
				query.setIntParam(2, getSurvey().getId());
				
				// Clearance is stored as 1 or SQL NULL, never 0.
				if (getClearance())
					query.setIntParam(3, 1);
				else
					query.setNull(3, Types.INTEGER);				
				
				query.setIntParam(4, key.rawDataId);
				query.setIntParam(5, key.questionId);
				query.setIntParam(6, key.answerId);
				query.setIntParam(7, key.personCode);
				query.setIntParam(8, key.layer);
			
				// Exactly one row must match; otherwise false is returned and the state stays
				// MODIFIED, so a later call tries again.
				if (query.executeUpdate() != 1)
					return false;
				
				state = LoadState.LOADED;
			}
		}
		
		return true;
	}
	
	/**
	 * Fills data from the single row matching the key, unless the comment is already loaded or
	 * modified.
	 */
	private synchronized void reload()
	{
		if (isSwitchedOn())
			return;
		
		if (key == null)
		{
			logger.log(Level.SEVERE, "attempt to reload null");
			return;
		}
		try (AbstractQuery query =database.query("SELECT * FROM kommentar WHERE rawdataid=? AND frageid=? AND antwortid=? AND person=? AND layer=?"))
		{
			query.setIntParam(1, key.rawDataId);
			query.setIntParam(2, key.questionId);
			query.setIntParam(3, key.answerId);
			query.setIntParam(4, key.personCode);
			query.setIntParam(5, key.layer);
			ResultSetWrapper resultSet = query.executeQuery();
			// No row found: the key is cleared so getLoadedKey and toString report the comment as
			// gone, while state stays NOT_LOADED.
			if (!resultSet.next())
			{
				logger.log(Level.FINE, "not in db: kommentar " + key.toString());
				key = null;
				return;
			}
			
	    	data.rawDataId = resultSet.getInt("rawdataid");
	    	data.question = Frage.loadFromDB2(resultSet.getInt("frageid"));
	    	data.answerId = resultSet.getInt("antwortid");
	    	data.person = Person.getById(resultSet.getInt("person"));
	    	data.layer	= resultSet.getInt("layer");
	    	data.evaluation = Course.loadById(resultSet.getInt("veranstaltungid"));
	    	data.text = resultSet.getString("textrep");
	    	// Any non-zero clearance becomes TRUE, everything else FALSE.
	    	data.clearance = (resultSet.getInt("clearance") != 0) ? Boolean.TRUE : Boolean.FALSE;
	    	
			state = LoadState.LOADED;
		}
	}

    /**
     * Inserts one row from data through the caller's connection, storing the source type's weight
     * as the layer. Clearance false or null goes in as SQL NULL. Throws SQLException unless
     * exactly one row is affected, so the batch callers below stop at the first failure.
     */
    public static void	insert(Connection con, CommentData data, DataSourceType sourceType) throws SQLException
    {
    	try (PreparedStatement stmt = con.prepareStatement("INSERT INTO kommentar (veranstaltungid,person,frageid,textrep,rawdataid,clearance,antwortid,layer) VALUES (?,?,?,?,?,?,?,?)"))
    	{
	     	stmt.setInt(1, data.getEvaluation().getId());
	    	stmt.setInt(2, data.getPerson().getId());
	    	stmt.setInt(3, data.getQuestion().getId());
	    	stmt.setString(4, data.getText());
	    	stmt.setInt(5, data.getRawDataId());
	    	if (data.clearance == null || !data.clearance)
	    		stmt.setNull(6, Types.INTEGER);
	    	else
	    		stmt.setInt(6, 1);
	    	
	    	stmt.setInt(7, data.getAnswerId());
	    	stmt.setInt(8, sourceType.getWeight());
	    	if (stmt.executeUpdate() != 1)
	    		throw new SQLException("couldn't insert (affected rows != 1)");
    	}
    }
	
	public static void	insertAll(Connection con, Collection<CommentData> commentDatas) throws SQLException
	{
		for (CommentData data: commentDatas)
		{
			// Every row goes to the NORMAL layer.
			insert(con, data, DataSourceType.NORMAL);
		}
	}

	public static void	insertAllForRawData(Connection con, Collection<CommentData> commentDatas, Integer rawDataId) throws SQLException
	{
		for (CommentData data: commentDatas)
		{
			// Overwrites rawDataId on each passed object before inserting, so the caller's
			// CommentData instances keep the new id afterwards.
			data.rawDataId = rawDataId;
			insert(con, data, DataSourceType.NORMAL);
		}
	}
	
	/**
	 * Uses the same layer filtering as the list loaders. A comment whose topmost visible layer has
	 * empty text therefore counts as absent, and rows from raw data carrying a token are ignored.
	 */
	public static boolean	hasComment(Course course, Person person, Frage question, boolean clearanceOnly, DataSourceType sourceType)
	{
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv WHERE rv.token IS NULL AND k.rawdataid=rv.id AND k.veranstaltungid=? AND k.person=? AND k.frageid=? AND k.layer<=?"
				+ (clearanceOnly ? " AND CLEARANCE=1" : "")))
		{
			query.setIntParam(1, course.getId().intValue());
			query.setIntParam(2, person.getId().intValue());
			query.setIntParam(3, question.getId().intValue());
			query.setIntParam(4, sourceType.getWeight());
			
			List<Comment> comments = readAll(query.executeQuery());
			return !comments.isEmpty();
		}
	}
	
	public static void	saveReason(Connection con, Course evaluation, int questionId, int rawDataId, String text) throws SQLException
	{
		Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
		
		Map<Integer, String> answerTextById = new HashMap<>();

		// The reason is stored as a single comment with answer id 0 under the lecturer's person
		// code on the KLAUS_REASON layer. replaceComments removes any earlier reason on that layer
		// first.
		answerTextById.put(0, text);
		
		replaceComments(con, evaluation.getIdChecked(), evaluation.getLecturer().getId(), answerTextById, questionId, rawDataId, DataSourceType.KLAUS_REASON);
	}
	
	/**
	 * Deletes every row of one layer for a raw data record, question, person and course, then
	 * inserts one row per map entry with non-null text, using the map key as answer id. For
	 * example, {1:"a", 2:null} leaves a single row for answer 1. Other layers are untouched, so
	 * lower layers stay visible underneath. A null map only deletes, and inserted rows leave
	 * clearance unset.
	 */
	public static void replaceComments(Connection con, int evaluationId, int personCode, Map<Integer, String> answerTextById, int questionId, int rawDataId, DataSourceType type) throws SQLException
	{
		int sourceTypeWeight = type.getWeight();
		
		final String deleteCommentsSql = "DELETE FROM kommentar " +
				"WHERE rawdataid=? AND frageid=? AND person=? AND veranstaltungid=? AND layer=?";
		final String insertCommentSql = "INSERT INTO kommentar (rawdataid, frageid, person, veranstaltungid, layer, textrep, antwortid) VALUES (?,?,?,?,?,?,?)";
		
		try (PreparedStatement deleteCommentsStatement = con.prepareStatement(deleteCommentsSql); PreparedStatement insertCommentStatement = con.prepareStatement(insertCommentSql)) {
			deleteCommentsStatement.setInt(1, rawDataId);
			deleteCommentsStatement.setInt(2, questionId);
			deleteCommentsStatement.setInt(3, personCode);
			deleteCommentsStatement.setInt(4, evaluationId);
			deleteCommentsStatement.setInt(5, sourceTypeWeight);
			
			deleteCommentsStatement.executeUpdate();
			
			if (answerTextById != null)
			{
				insertCommentStatement.setInt(1, rawDataId);
				insertCommentStatement.setInt(2, questionId);
				insertCommentStatement.setInt(3, personCode);
				insertCommentStatement.setInt(4, evaluationId);
				insertCommentStatement.setInt(5, sourceTypeWeight);
				
				for (Map.Entry<Integer, String> entry: answerTextById.entrySet())
				{
					String commentText = entry.getValue();
					if (commentText != null)
					{
						insertCommentStatement.setString(6, commentText);
						insertCommentStatement.setInt(7, entry.getKey());
						insertCommentStatement.executeUpdate();
					}
				}
			}
		}
	}
	
	/**
	 * Reads data without reloading, so the result is null until reload or readFiltered has filled
	 * it.
	 */
	@Nullable
	public Integer getLayer()
	{
		return data.layer;
	}
	
	/**
	 * Triggers reload, so a missing row shows up as a null key.
	 */
	public CommentKey2	getLoadedKey()
	{
		reload();
		return key;
	}
	
	@Override
	public Course getSurvey()
	{
		reload();
		return data.evaluation;
	}
	@Override
	public Person getAppointment()
	{
		reload();
		return data.person;
	}
	
	@Override
	public Frage getQuestion()
	{
		reload();
		return data.question;
	}
	
	/**
	 * Answers from the key without loading the row.
	 */
	@Override
	public Integer getNumber()
	{
		return key.rawDataId;
	}

	/**
	 * Same as {@link #getNumber()}: the id of the raw data record the comment belongs to.
	 */
	public Integer getRecordId()
	{
		return getNumber();
	}

	/**
	 * The answer id serves as the order.
	 */
	@Override
	public Integer getOrder()
	{
		return key.answerId;
	}
	
	public Integer getQuestionId()
	{
		return key.questionId;
	}	

	@Override
	public String getText()
	{
		reload();
		return data.text;
	}
	
	/**
	 * Collects comments from every course of the given evaluation, skipping raw data with a token
	 * and layers above the source type's weight.
	 */
	public static List<Comment> loadForEvaluation(Evaluation evaluation, DataSourceType sourceType)
	{
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv, veranstaltung v WHERE rv.token IS NULL AND k.rawdataid=rv.id AND k.veranstaltungid=v.id AND v.evalid=? AND k.layer<=?"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			return readAll(resultSet);
		}		
	}
	
	/**
	 * Finds comments still awaiting categorization. It first keys comments on free-text and
	 * multiple-choice questions flagged with category questions. Then every number-question answer
	 * in the evaluation that names the question and answer it categorizes removes the matching
	 * entry. What remains are comments with no categorizing answer in their own raw data record.
	 */
	private static void	collectCategorized(Evaluation evaluation, Map<CommentKey2, CategorizedKey> freeTextOut, Map<CommentKey2, CategorizedKey> choiceOut)
	{
		Map<Integer, Boolean>	freeTextProps = new HashMap<>();

		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv, veranstaltung v, frageatt fa, frage f "
				+ "  WHERE k.veranstaltungid=v.id "
				+ "    AND k.rawdataid=rv.id "
				+ "    AND rv.token IS NULL "
				+ "    AND v.evalid=? "
				+ "    AND f.typ=? "
				+ "    AND f.id=fa.id "
				+ "    AND fa.id=k.frageid "
				+ "    AND fa.attid=? "
				+ "    AND fa.att=?"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, QuestionType3.FREETEXT.getCode());
			query.setString(3, QuestionMetaKey.HAS_CATEGORY_QUESTIONS.getAttId());
			query.setString(4, "t");
			
			// Free-text comments use answer 0, matching the 0 used for free text on the
			// categorizing side below.
			for (Comment comment: readAll(query.executeQuery()))
				freeTextOut.put(comment.getLoadedKey(), new CategorizedKey(comment.getQuestionId(), 0, comment.getNumber()));
		}
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv, veranstaltung v, frageatt fa, frage f "
				+ "  WHERE k.veranstaltungid=v.id "
				+ "    AND k.rawdataid=rv.id "
				+ "    AND rv.token IS NULL "
				+ "    AND v.evalid=? "
				+ "    AND f.typ=? "
				+ "    AND f.id=fa.id "
				+ "    AND fa.id=k.frageid "
				+ "    AND fa.attid=? "
				+ "    AND fa.att=?"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, QuestionType3.MCHOICE.getCode());
			query.setString(3, QuestionMetaKey.HAS_CATEGORY_QUESTIONS.getAttId());
			query.setString(4, "t");
			
			for (Comment comment: readAll(query.executeQuery()))
			{
				// Choice comments keep their answer id, so categorizing one option does not cover
				// another option's comment.
				choiceOut.put(comment.getLoadedKey(), new CategorizedKey(comment.getQuestionId(), comment.getOrder(), comment.getNumber()));
			}
		}
		// Skips the categorization query when nothing could be removed.
		if (freeTextOut.isEmpty() && choiceOut.isEmpty())
			return;
		
		Set<CategorizedKey> freeTextKeys = new HashSet<>();
		Set<CategorizedKey> choiceKeys = new HashSet<>();
		
		try (AbstractQuery query = database.query("SELECT r.id, fa.att FROM rawdatavl rv, rawdata r, veranstaltung v, frageatt fa, frage f " + 
				"  WHERE rv.veranstaltungid=v.id " + 
				"    AND rv.id=r.id " + 
				"    AND rv.token IS NULL " + 
				"    AND v.evalid=? " + 
				"    AND f.id=r.frageid " + 
				"    AND f.id=fa.id " + 
				"    AND f.typ=? " + 
				"    AND fa.attid=?"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, QuestionType3.NUMBER.getCode());
			query.setString(3, QuestionMetaKey.CATEGORIZED_QUESTION.getAttId());
			
			ResultSetWrapper resultSet = query.executeQuery();
			while (resultSet.next())
			{
				try
				{
					String att = resultSet.getString(2);
					
					// The attribute holds the categorized question id and, for choice questions,
					// the answer id after a semicolon. For example, "12;3" in record 7 removes the
					// choice comment on question 12, answer 3, of record 7.
					String vals[] = att.split(";");
					int categorizeQuestion = Stuff.toInt(vals[0]);
					
					// Remembers per categorized question whether it is free text, so each such
					// question is loaded at most once per call.
					Boolean isFreeText = freeTextProps.get(categorizeQuestion);
					if (isFreeText == null)
					{
						Frage catQuestion = Frage.loadFromDB2(categorizeQuestion);
						isFreeText = catQuestion.isFreetext();
						
						freeTextProps.put(categorizeQuestion, isFreeText);
					}
					if (isFreeText)
					{
						freeTextKeys.add(new CategorizedKey(categorizeQuestion, 0, resultSet.getInt(1)));
					}
					else
					{
						int categorizeAnswer = Stuff.toInt(vals[1]);
						choiceKeys.add(new CategorizedKey(categorizeQuestion, categorizeAnswer, resultSet.getInt(1)));
					}
				}
				catch (Throwable t)
				{
					// A malformed attribute, such as one without a second part for a choice
					// question, is logged and only that row is skipped.
					logger.log(Level.SEVERE, "Bad categorization info in frage ext atts: '" + resultSet.getString(2) + "'");
				}
			}
		}
		
		// Removes by value: every entry whose CategorizedKey matches one found above is dropped.
		freeTextOut.values().removeAll(freeTextKeys);
		choiceOut.values().removeAll(choiceKeys);
	}
	
	/**
	 * Groups comments under their question, fetching each comment through the shared store. Both
	 * maps feed the same sorted map, so free-text and choice comments of one question share a
	 * list.
	 */
	private static void fillQuestionGroups(Map<CommentKey2, CategorizedKey> categorizedComments, SortedMap<Frage, List<Comment>> out)
	{
		for (Map.Entry<CommentKey2, CategorizedKey> entry: categorizedComments.entrySet())
		{
            List<Comment> commentsForQuestion = out.computeIfAbsent(Frage.loadFromDB2(entry.getValue().questionId), f -> new ArrayList<>());
            commentsForQuestion.add(Comment.forKey(entry.getKey()));
		}
	}
				
	/**
	 * Same as {@link #groupByQuestion(Evaluation)}.
	 */
	public static Map<Frage, List<Comment>> getAllQuestionsByComment(Evaluation evaluation)
	{
		return groupByQuestion(evaluation);
	}

	/**
	 * Returns the comments still awaiting categorization, grouped by question and ordered by
	 * QuestionComparator.
	 */
	public static Map<Frage, List<Comment>> groupByQuestion(Evaluation evaluation)
	{
		Map<CommentKey2, CategorizedKey>	freeTextCategorized = new HashMap<>();
		Map<CommentKey2, CategorizedKey>	choiceCategorized = new HashMap<>();

		collectCategorized(evaluation, freeTextCategorized, choiceCategorized);
		
		SortedMap<Frage, List<Comment>> out = new TreeMap<>(new QuestionComparator());
		
		fillQuestionGroups(freeTextCategorized, out);
		fillQuestionGroups(choiceCategorized, out);
		
		return out;
	}
	
	/**
	 * Counts the same comments that groupByQuestion would list.
	 */
	public static int countCategorized(Evaluation evaluation)
	{
		Map<CommentKey2, CategorizedKey>	freeTextCategorized = new HashMap<>();
		Map<CommentKey2, CategorizedKey>	choiceCategorized = new HashMap<>();

		collectCategorized(evaluation, freeTextCategorized, choiceCategorized);
		
		return freeTextCategorized.size() + choiceCategorized.size();
	}

	public static List<Comment> loadForRawDataIds(Collection<Integer> rawDataIds,
			DataSourceType sourceType)
	{
		// The ids are joined into the SQL text; only the layer weight is bound as a parameter.
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k WHERE k.rawdataid IN (" + IntStreamEx.of(rawDataIds).joining(",") + ") AND k.layer<=?"))
		{
			query.setIntParam(1, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			
			return readAll(resultSet);
		}
	}
	
	/**
	 * Same as {@link #loadAllForEvaluation(Course, boolean, DataSourceType)}.
	 */
	public static List<Comment> findAll(Course evaluation, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadAllForEvaluation(evaluation, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadAllForEvaluation(Course evaluation, boolean clearanceOnly, DataSourceType sourceType)
	{
		// Rows arrive ordered by raw data record, question, answer and person before readFiltered
		// applies layer filtering.
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv WHERE " +( clearanceOnly ? "" : "token IS NULL AND ") + "k.rawdataid=rv.id AND k.veranstaltungid=? AND k.layer<=? ORDER BY rawdataid, frageid, antwortid, person"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			
			return readAll(resultSet);
		}
	}	

	public static List<Comment> 	loadForPerson(Course evaluation, Person person, Frage question, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForPersonQuestions(evaluation, person, List.of(question), clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForPersonQuestions(Course evaluation, Person person, List<Frage> questions, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForPersonQuestions(evaluation, person, questions, null, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForPersonQuestion(@NotNull Course evaluation, @NotNull Person person, @NotNull Frage question, @Nullable Set<Integer> allowedRawDataIds, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForPersonQuestions(evaluation, person, List.of(question), allowedRawDataIds, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForPersonQuestions(@NotNull Course evaluation, @NotNull Person person, @NotNull List<Frage> questions, @Nullable Set<Integer> allowedRawDataIds, boolean clearanceOnly, DataSourceType sourceType)
	{
		// An empty question list returns an empty list without querying.
		if (questions.isEmpty())
			return new ArrayList<>(0);
		
		// Higher raw data ids come first.
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv " +
				"WHERE rv.token IS NULL " +
				"  AND k.rawdataid=rv.id " +
				"  AND k.veranstaltungid=? " +
				"  AND k.person=? " +
				"  AND k.frageid IN (" + AbstractReloadable.joinIds(questions) + ") " +
				"  AND k.layer<=? "
				+ (clearanceOnly ? "  AND clearance=1 " : "")
				+ "ORDER BY k.rawdataid DESC"))
		{
			query.setIntParam(1, evaluation.getId().intValue());
			query.setIntParam(2, person.getId().intValue());
			query.setIntParam(3, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			
			// When allowedRawDataIds is not null, rows of other records are dropped before layer
			// filtering.
			return readFiltered(resultSet, allowedRawDataIds);
		}
	}

	public static List<Comment> 	loadForQuestionEvaluations(Frage question, List<Course> evaluations, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForQuestionsAndEvaluations(List.of(question), evaluations, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForQuestionsAndEvaluations(List<Frage> questions, List<Course> evaluations, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForQuestionsAndEvaluations(questions, evaluations, null, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForQuestionEvaluations(@NotNull Frage question, @Nullable List<Course> evaluations, @Nullable Set<Integer> rawDataIds, boolean clearanceOnly, DataSourceType sourceType)
	{
		return loadForQuestionsAndEvaluations(List.of(question), evaluations, rawDataIds, clearanceOnly, sourceType);
	}

	public static List<Comment> 	loadForQuestionsAndEvaluations(@NotNull List<Frage> questions, @Nullable List<Course> evaluations, @Nullable Set<Integer> rawDataIds, boolean clearanceOnly, DataSourceType sourceType)
	{
		// Null or empty courses, or no questions, give an empty result without a query.
		if (evaluations == null || evaluations.isEmpty() || questions.isEmpty())
			return new ArrayList<>(0);
		
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv WHERE rv.token IS NULL " +
				"  AND rv.id=k.rawdataid " +
				"  AND k.frageid IN (" + AbstractReloadable.joinIds(questions) + ") " +
				"  AND k.layer<=? " +
				(clearanceOnly ? "AND clearance=1 " : "") +
				"AND k.veranstaltungid IN (" + AbstractReloadable.joinIds(evaluations) + ")"))
		{
			query.setIntParam(1, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			
			return readFiltered(resultSet, rawDataIds);
		}
	}


	private static List<Comment>	readAll(ResultSetWrapper resultSet)
	{
		return readFiltered(resultSet, null);
	}
	
	/**
	 * Turns query rows into loaded Comment instances, keeping only the highest-layer row per raw
	 * data record, question, answer and person. keys holds the surviving keys in the order they
	 * were read; when a higher layer replaces an earlier row, the earlier key leaves the list. For
	 * example, rows for one answer on layers 0 and 2 yield only the layer-2 comment, and if its
	 * text is empty the answer yields nothing, even though layer 0 has text.
	 */
	static List<Comment>	readFiltered(ResultSetWrapper resultSet, Set<Integer> allowRawDataIds)
	{
		Map<CommentIdentity, CommentValues>	uniqe = new HashMap<>();
		List<CommentKey2>					keys = new ArrayList<>();
		
		while (resultSet.next())
		{
			int rawDataId = resultSet.getInt("rawdataid");

			// Rows outside the allowed records never take part in the layer comparison.
			if (allowRawDataIds != null && !allowRawDataIds.contains(rawDataId))
				continue;
			
			int questionId = resultSet.getInt("frageid");
			int answerIdId = resultSet.getInt("antwortid");
			int personCode = resultSet.getInt("person");
			int layer = resultSet.getInt("layer");
			
			CommentKey2	key = new CommentKey2(rawDataId, questionId, answerIdId, personCode, layer);
			keys.add(key);
			
			int clearance = resultSet.getInt("clearance");
			int courseId = resultSet.getInt("veranstaltungid");
			String text = resultSet.getString("textrep");
			
			CommentIdentity	commentIdentity = new CommentIdentity(rawDataId, questionId, answerIdId, personCode);
			CommentValues	commentValues = new CommentValues(key, layer, clearance, courseId, text);
				
			if (uniqe.get(commentIdentity) == null)
			{
				uniqe.put(commentIdentity, commentValues);
			}
			else 
			{
				CommentValues entry = uniqe.get(commentIdentity);
				// On equal layers the row read first wins.
				if (commentValues.layer > entry.layer)
				{
					uniqe.put(commentIdentity, commentValues);
					keys.remove(entry.key);
				}
				else
				{
					keys.remove(commentValues.key);			
				}
			}
		}
		
		Map<CommentKey2, CommentIdentity> commentIdentityByKey = new HashMap<>();
		
		for (Map.Entry<CommentIdentity, CommentValues> entry: uniqe.entrySet())
		{
			CommentValues commentValues = entry.getValue();
			
			if ("".equals(commentValues.text))
			{
				// empty string comment is regarded as removed comment in source layer
				keys.remove(commentValues.key);
			}
			else
			{
				commentIdentityByKey.put(commentValues.key, entry.getKey());
			}
		}

		List<Comment>	out = new LinkedList<>();
		
		// Each surviving key is looked up in the shared store, its data is filled from the kept
		// row, and it is marked loaded.
		for (CommentKey2 key: keys)
		{
			Comment comment = Comment.forKey(key);
			CommentData data = comment.getData();
			CommentIdentity ci = commentIdentityByKey.get(key);
			CommentValues cv = uniqe.get(ci);
			
			data.answerId = ci.answerId;
			data.text = cv.text;
			data.evaluation = Course.loadById(cv.courseId);
			data.person = Person.getById(ci.personCode);
			data.question = Frage.loadFromDB2(ci.questionId);
			data.rawDataId = ci.rawDataId;
			data.layer = cv.layer;
			// Clearance only counts as set when the column reads exactly 1.
			data.clearance = cv.clearance == 1;

			comment.markLoaded();
			
		    out.add(comment);
		}
		
		return out;		
	}

	public CommentData getData()
	{
		return data;
	}

	/**
	 * Loads first; a missing clearance reads as false.
	 */
	public Boolean getClearance()
	{
		reload();
		if (data.clearance != null)
			return data.clearance;
		else
			return false;
	}

	@Override
	public boolean canDelete()
	{
		return true;
	}

	/**
	 * Deletes only this key's layer, so a lower layer of the same answer becomes visible to the
	 * loaders again; clearing the key marks the comment as gone.
	 */
	@Override
	public void	delete()
	{
		try (AbstractQuery query = database.query("DELETE FROM kommentar WHERE rawdataid=? AND frageid=? AND antwortid=? AND person=? AND layer=?"))
		{
			query.setIntParam(1, key.rawDataId);
			query.setIntParam(2, key.questionId);
			query.setIntParam(3, key.answerId);
			query.setIntParam(4, key.personCode);
			query.setIntParam(5, key.layer);
			query.executeUpdate();
			// no longer load

			key = null;
		}
	}

	/**
	 * Returns the text of the comment on a question flagged is_personcode, taking the highest
	 * layer up to the given weight, or an empty string when there is none.
	 */
	public	static String	getPersonCode(int rawDataId, DataSourceType layerWeight)
	{
		try (AbstractQuery query = database.query(Initializer.getDbmsSettings().adaptSql("SELECT textrep FROM kommentar k, frageatt fa WHERE rawdataid=? AND k.frageid=fa.id AND fa.attid='is_personcode' AND fa.att='t' AND k.layer<=? ORDER BY layer DESC")))
		{
			query.setIntParam(1, rawDataId);
			query.setIntParam(2, layerWeight.getWeight());
			
			ResultSetWrapper resultSet = query.executeQuery();
			if (resultSet.next())
			{
				return resultSet.getString("textrep");
			}
			return "";
		}
	}
	
    /**
     * The highest visible layer wins; its text is normalized, and null means no matching row.
     */
    public static String loadText(int rawDataId, int questionId, int answerId, int personCode, DataSourceType sourceType)
    {
    	try (AbstractQuery query = database.query(Initializer.getDbmsSettings().adaptSql("SELECT textrep FROM kommentar WHERE rawdataid=? AND frageid=? AND antwortid=? AND person=? AND layer<=? ORDER BY layer DESC")))
    	{
	    	query.setIntParam(1, rawDataId);
	    	query.setIntParam(2, questionId);
			query.setIntParam(3, answerId);
			query.setIntParam(4, personCode);
			query.setIntParam(5, sourceType.getWeight());
			
			ResultSetWrapper resultSet = query.executeQuery();
			
			String commentText = null;
			
			if (resultSet.next())
			{
				commentText = Stuff.normalize(resultSet.getString("textrep"));
			}
	        return commentText;
    	}
    }	
	
	/**
	 * Loads all comments of one raw data record with layer filtering applied.
	 */
	public static List<Comment> loadForRawData(int rawDataId, DataSourceType sourceType)
	{
		try (AbstractQuery query = database.query("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k WHERE rawdataid=? AND layer<=?"))
		{
			query.setIntParam(1, rawDataId);
			query.setIntParam(2, sourceType.getWeight());
			ResultSetWrapper resultSet = query.executeQuery();
			
			return readAll(resultSet);
		}
	}
	
	@Override
	public String toString()
	{
		// Null when the row no longer exists; otherwise the course's short name and the text
		// abbreviated to 50.
		if (getLoadedKey() == null)
			return null;
		
		return getData().getEvaluation().getName15() + ": " + Stuff.abbreviate(getData().getText(), 50); 
	}
	
	static
	{
		logger = Logger.getLogger(Comment.class.getName());
	}

	/**
	 * Delegates to getKey4 without loading the row.
	 */
	@Override
	public CommentKey2 getKey()
	{
		return getKey4();
	}
}

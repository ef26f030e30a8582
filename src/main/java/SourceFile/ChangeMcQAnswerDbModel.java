/*
 * Converts multiple-choice answers from stored texts to per-language ordinal numbers in rawdata,
 * pendingdata and bewertung, then checks the result. migrate maps refusal texts to '-99' and
 * renumbers each question's normal and enter-other alternatives in istmoeglich. It then prefixes
 * the remaining answers with 'x' and rewrites each prefixed text to its number, and leftover
 * prefixed pendingdata texts become enter-other free text. A unique constraint then guards the
 * numbering, resetUnknownAnswers maps 'unknown' texts to '-99', and validatePendingData fails the
 * migration on non-numeric answers.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class ChangeMcQAnswerDbModel extends Migration
{
  private static final Logger logger = Logger.getLogger(ChangeMcQAnswerDbModel.class.getName());

  /**
   * Order matters: normal alternatives are numbered first and enter-other alternatives continue
   * the same per-language counter, so the enter-other number comes after all normal ones.
   */
  private static final int answerTypes[] = new int[]{ScaleAnswer.NORMAL.getId(), ScaleAnswer.ENTER_OTHER.getId()};

  @Override
  @NonNls
  public String getName()
  {
    return "change_mc_q_answer_db_model";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2014, Calendar.DECEMBER, 21, 11, 40).getTime();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context)
      throws SQLException
  {
    // The old reihenfolge order decides the new numbers, which restart at 1 for each question and
    // language.
    final PreparedStatement prepSelectPossibleAnswers = prepare(con, dialect, "SELECT antwort,lang " + "FROM istmoeglich " + "WHERE frageid=? AND type=? "
                                                                              + "ORDER BY reihenfolge");
    final PreparedStatement prepUpdatePossibleAnswers = prepare(con, dialect,
                                                                "UPDATE istmoeglich SET reihenfolge=? WHERE frageid=? AND antwort=? AND lang=?");
    // Prefixes every non-refusal answer of a question with 'x'. Converted values are plain numbers
    // without the prefix, so the later text-to-number updates cannot match a value already
    // converted. For example, if text "2" becomes 1 and text "1" becomes 2, without the prefix
    // both rows would end up as 2.
    final PreparedStatement prepUpdateRawData = prepare(con, dialect,
                                                        "UPDATE rawdata SET antwort=" + dialect.concatSql("'x'", "antwort") + " WHERE frageid=? AND antwort!='-99'");
    final PreparedStatement prepUpdateRawDataTranslations = prepare(con, dialect,
                                                                    "UPDATE rawdata SET antwort=? WHERE frageid=? AND antwort=?");
    // Pending question ids may carry a suffix: the LIKE parameter "<id>+%" matches ids such as
    // "12+3" as well as the plain "12".
    final PreparedStatement prepUpdatePendingDataCounts = prepare(con, dialect,
                                                                  "UPDATE pendingdata SET antwort=" + dialect.concatSql("'x'", "antwort")
                                                                  + " WHERE (frageid=? OR frageid LIKE ?) AND antwort!='-99'");
    final PreparedStatement prepUpdatePendingDataTranslations = prepare(con, dialect,
                                                                        "UPDATE pendingdata SET antwort=? WHERE (frageid=? OR frageid LIKE ?) AND antwort=?");
    final PreparedStatement prepUpdateRatingsCounts = prepare(con, dialect,
                                                              "UPDATE bewertung SET antwort=" + dialect.concatSql("'x'", "antwort")
                                                              + " WHERE klickfrageid=? AND antwort!='-99'");
    final PreparedStatement prepUpdateRatingsTranslations = prepare(con, dialect,
                                                                    "UPDATE bewertung SET antwort=? WHERE klickfrageid=? AND antwort=?");
    final PreparedStatement prepUpdatePendingDataRefusals = prepare(con, dialect,
                                                                    "UPDATE pendingdata SET antwort='-99' " + "WHERE (frageid=? OR frageid LIKE ?) AND antwort=?");
    final PreparedStatement prepSelectRefuse = prepare(con, dialect, "SELECT antwort FROM istmoeglich WHERE type=0 AND frageid=?");

    // multiline answers entered by moderators
    // are moved to given multiline answer question alternative
    final PreparedStatement selectMultilinePendingDataAnswer = prepare(con, dialect, "SELECT pendingid, frageid, antwort FROM pendingdata WHERE (frageid=? OR frageid LIKE ?) AND antwort LIKE 'x%'");
    // These three statements check for, add and then rewrite pendingdata rows for enter-other free
    // text, which is the last step done for each question.
    final PreparedStatement queryPendingQuestionnaireAnswerForMultilineData = prepare(con, dialect, "SELECT 1 FROM pendingdata where pendingid=? AND frageid=? AND antwort=?");
    final PreparedStatement insertPendingQuestionnaireAnswerForMultilineData = prepare(con, dialect, "INSERT INTO pendingdata (pendingid, frageid, antwort) VALUES(?, ?, ?)");
    final PreparedStatement updateMultilineAnswerInPendingDataTable = prepare(con, dialect, "UPDATE pendingdata SET antwort=? WHERE pendingid=? AND frageid=? AND antwort=?");

    // Refusals are converted first, while answers still hold their plain texts; the later 'x'
    // prefixing skips '-99', so converted refusals stay untouched.
    final ResultSet rsRefuse = executeQuery3(con, dialect,
                                            "SELECT id, antwort, lang FROM frage, istmoeglich " + "WHERE id=frageid AND type="
                                            + ScaleAnswer.REFUSE.getId());
    while (rsRefuse.next())
    {
      final int qid = rsRefuse.getInt(1);
      final String frefuse = rsRefuse.getString(2);
      final String flang = rsRefuse.getString(3);
      // rawdata and bewertung are matched only against the canonical-language refusal text, while
      // pendingdata is matched for every language's refusal text.
      if (flang.equals(Language.CANONICAL_LANGUAGE.getTwoLetterCode()))
      {
        prepUpdateRawDataTranslations.setString(1, "-99");
        prepUpdateRawDataTranslations.setInt(2, qid);
        prepUpdateRawDataTranslations.setString(3, frefuse);
        prepUpdateRawDataTranslations.executeUpdate();

        prepUpdateRatingsTranslations.setString(1, "-99");
        prepUpdateRatingsTranslations.setInt(2, qid);
        prepUpdateRatingsTranslations.setString(3, frefuse);
        prepUpdateRatingsTranslations.executeUpdate();
      }

      prepUpdatePendingDataTranslations.setString(1, "-99");
      prepUpdatePendingDataTranslations.setString(2, Integer.toString(qid));
      prepUpdatePendingDataTranslations.setString(3, Integer.toString(qid) + "+%");
      prepUpdatePendingDataTranslations.setString(4, frefuse);
      prepUpdatePendingDataTranslations.executeUpdate();
    }
    // All refusal alternatives get reihenfolge -99, which keeps them apart from the 1..n numbering
    // given below.
    executeUpdate3(con, dialect, "UPDATE istmoeglich SET reihenfolge=-99 WHERE type=" + ScaleAnswer.REFUSE.getId());

    // Each multiple-choice question is processed on its own, and the maps below are rebuilt for
    // each question.
    final ResultSet rsqid = executeQuery3(con, dialect, "SELECT id FROM frage WHERE typ=" + QuestionType2.MCHOICE.getCode());
    while (rsqid.next())
    {
      // if two answers are equal, but have different languages, we need to give the same order number to both of them
      final Map<String, Map<String, Integer>> antwrangen = new HashMap<>();
      // antwrangen maps language to answer text to new number; lastnumbers holds the last number
      // handed out per language.
      final Map<String, Integer> lastnumbers = new HashMap<>();
      final int qid = rsqid.getInt(1);

      // Question-wide parameters are bound once here and the loops below bind only the per-answer
      // ones, so parameter indexes must stay in step with the SQL strings.
      prepSelectPossibleAnswers.setInt(1, qid);
      prepUpdatePossibleAnswers.setInt(2, qid);
      prepUpdateRawData.setInt(1, qid);
      prepUpdatePendingDataCounts.setString(1, Integer.toString(qid));
      prepUpdatePendingDataCounts.setString(2, Integer.toString(qid) + "+%");
      prepUpdateRatingsCounts.setInt(1, qid);
      prepUpdateRawDataTranslations.setInt(2, qid);
      prepUpdatePendingDataTranslations.setString(2, Integer.toString(qid));
      prepUpdatePendingDataTranslations.setString(3, Integer.toString(qid) + "+%");
      prepUpdateRatingsTranslations.setInt(2, qid);

      // Stays null when the question has no enter-other alternative, which skips the free-text
      // step at the end of the question.
      Integer enterOtherAnswer = null;

      // normal and enter other answers
      for (final int answertype : answerTypes)
      {
        prepSelectPossibleAnswers.setInt(2, answertype);
        final ResultSet rsantwrangen = prepSelectPossibleAnswers.executeQuery();
        // For example, in one language normal rows A and B and enter-other row O get 1, 2 and 3,
        // while another language counts separately from 1. With several languages,
        // enterOtherAnswer ends as the number of the last enter-other row read.
        while (rsantwrangen.next())
        {
          final String frangtemp = rsantwrangen.getString(1);
          final String flang = rsantwrangen.getString(2);
          final Integer lastnumber = lastnumbers.get(flang);
          final int responseNumber;
          if (lastnumber == null)
          {
            responseNumber = 1;
          }
          else
          {
            responseNumber = lastnumber + 1;
          }
          lastnumbers.put(flang, responseNumber);

          // set response number
          prepUpdatePossibleAnswers.setInt(1, responseNumber);
          prepUpdatePossibleAnswers.setString(3, frangtemp);
          prepUpdatePossibleAnswers.setString(4, flang);
          // Writes the new number into istmoeglich at once, replacing the old reihenfolge value.
          prepUpdatePossibleAnswers.executeUpdate();

          Map<String, Integer> antwortalt = antwrangen.get(flang);
          if (antwortalt == null)
          {
            antwortalt = new HashMap<>();
            antwrangen.put(flang, antwortalt);
          }
          antwortalt.put(frangtemp, responseNumber);
          if (answertype == ScaleAnswer.ENTER_OTHER.getId())
          {
            enterOtherAnswer = responseNumber;
          }
        }
      }

      // prefix all answers except refusals with 'x' in rawdata, pendingdata and ratings
      // multiline texts entered by moderators are reassigned to multiline text question alternative below
      prepUpdateRawData.executeUpdate();
      // Prefixing runs only after all numbers are known and before the translations below, which
      // match "x" plus the text.
      prepUpdatePendingDataCounts.executeUpdate();
      prepUpdateRatingsCounts.executeUpdate();

      // Each value is rewritten from "x<text>" to its number. In rawdata and bewertung only
      // canonical-language texts are translated, while in pendingdata texts of every language are.
      for (final String flang : antwrangen.keySet())
      {
        final Map<String, Integer> antwRangflang = antwrangen.get(flang);
        for (final String frang : antwRangflang.keySet())
        {
          // set number for translations, too
          if (flang.equals(Language.CANONICAL_LANGUAGE.getTwoLetterCode()))
          {
            prepUpdateRawDataTranslations.setString(1, Integer.toString(antwRangflang.get(frang)));
            prepUpdateRawDataTranslations.setString(3, "x" + frang);
            prepUpdateRawDataTranslations.executeUpdate();

            prepUpdateRatingsTranslations.setString(1, Integer.toString(antwRangflang.get(frang)));
            prepUpdateRatingsTranslations.setString(3, "x" + frang);
            prepUpdateRatingsTranslations.executeUpdate();
          }

          prepUpdatePendingDataTranslations.setString(1, Integer.toString(antwRangflang.get(frang)));
          prepUpdatePendingDataTranslations.setString(4, "x" + frang);
          prepUpdatePendingDataTranslations.executeUpdate();
        }
      }

      // replace refusals by -99
      prepSelectRefuse.setInt(1, qid);
      // Only the first returned row is used, and pendingdata values "x<refusal>" become '-99'.
      final ResultSet rs2 = prepSelectRefuse.executeQuery();
      if (rs2.next())
      {
        final String refusal = rs2.getString(1);
        prepUpdatePendingDataRefusals.setString(1, Integer.toString(qid));
        prepUpdatePendingDataRefusals.setString(2, Integer.toString(qid) + "+%");
        prepUpdatePendingDataRefusals.setString(3, "x" + refusal);
        prepUpdatePendingDataRefusals.executeUpdate();
      }

      // Pendingdata answers that still start with 'x' matched no alternative, so they are treated
      // as free text for the enter-other alternative.
      if (enterOtherAnswer != null)
      {
        selectMultilinePendingDataAnswer.setString(1, Integer.toString(qid));
        selectMultilinePendingDataAnswer.setString(2, Integer.toString(qid) + "+%");

        try (final ResultSet rsMultilineAnswers = selectMultilinePendingDataAnswer.executeQuery())
        {
          while (rsMultilineAnswers.next())
          {
            final int pendingId = rsMultilineAnswers.getInt(1);
            final String frageid = rsMultilineAnswers.getString(2);
            final String multilineText = rsMultilineAnswers.getString(3);

            // A pending row holding just the enter-other number is added at most once per pending
            // id and question id, so several free texts do not create duplicates.
            queryPendingQuestionnaireAnswerForMultilineData.setInt(1, pendingId);
            queryPendingQuestionnaireAnswerForMultilineData.setString(2, frageid);
            queryPendingQuestionnaireAnswerForMultilineData.setString(3, Integer.toString(enterOtherAnswer));
            try (final ResultSet rsapt = queryPendingQuestionnaireAnswerForMultilineData.executeQuery())
            {
              if (!rsapt.next()) // dont write if for same pending id and for same question another enter-other answer exists
              {
                insertPendingQuestionnaireAnswerForMultilineData.setInt(1, pendingId);
                insertPendingQuestionnaireAnswerForMultilineData.setString(2, frageid);
                insertPendingQuestionnaireAnswerForMultilineData.setString(3, Integer.toString(enterOtherAnswer));
                insertPendingQuestionnaireAnswerForMultilineData.executeUpdate();
              }
            }
            //  frageid is set in order to identify the moderator multiline question alternative
            // user defined multiline text must be prefixed with ':'
            updateMultilineAnswerInPendingDataTable.setString(1, Integer.toString(enterOtherAnswer) + ":" + multilineText.substring(1));
            updateMultilineAnswerInPendingDataTable.setInt(2, pendingId);
            updateMultilineAnswerInPendingDataTable.setString(3, frageid);
            updateMultilineAnswerInPendingDataTable.setString(4, multilineText);
            updateMultilineAnswerInPendingDataTable.executeUpdate();
          }
        }
      }
    }

    // Adding the constraint fails with an SQLException if any question still has two alternatives
    // with the same number in one language, including two refusals both at -99.
    executeUpdate3(con, dialect, "ALTER TABLE istmoeglich ADD CONSTRAINT istmoeglich_reihenfolge_unique " + "UNIQUE(frageid, lang, reihenfolge)");

    // reset "unknown" answers to "unknown answer-id"
    resetUnknownAnswers(con, dialect);

    // validate pending data
    validatePendingData(con, dialect);
  }

  /**
   * Sets rawdata and pendingdata answers equal to each question's 'unknown' text (type 0, language
   * '--') to '-99'. The texts come from istmoeglich for question types 2 and 7 and from antwortalt
   * through the question's antwortrangeid. When both sources give a text for one question, the
   * antwortalt text wins because it is put into the map later.
   */
  private void resetUnknownAnswers(Connection con, SqlDialect dialect) throws SQLException
  {
    // Map <FrageID, AntwortString>
    final Map<Integer, String> unknownIds = new HashMap<>();
    // find possible answer for type unknown (type=0) in questions of type 2 and 7
    final ResultSet rsWAS = executeQuery3(con, dialect,
                                         "SELECT f.id, i.antwort " + "FROM frage f, istmoeglich i " + "WHERE f.id=i.frageid AND i.type=0 "
                                         + "AND (f.typ=2 OR f.typ=7) "
                                         + "AND i.lang='--'");
    while (rsWAS.next())
    {
      unknownIds.put(rsWAS.getInt(1), rsWAS.getString(2));
    }

    // find answer alternative for type unknown (type=0) in the answer ranges of the questions
    final ResultSet rsWASold = executeQuery3(con, dialect,
                                            "SELECT f.id, a.text " + "FROM frage f, antwortalt a " + "WHERE f.antwortrangeid=a.antwortrangeid "
                                            + "AND a.type=0 " + "AND a.lang='--'");
    while (rsWASold.next())
    {
      unknownIds.put(rsWASold.getInt(1), rsWASold.getString(2));
    }

    final PreparedStatement prepResetRawData = prepare(con, dialect, "UPDATE rawdata SET antwort='-99' " + "WHERE frageid=? AND antwort=?");
    final PreparedStatement prepResetPendingData = prepare(con, dialect, "UPDATE pendingdata SET antwort='-99' "
                                                                         + "WHERE (frageid=? OR frageid LIKE ?) AND antwort=?");

    for (final Integer qid : unknownIds.keySet())
    {
      final String unknownAnswer = unknownIds.get(qid);

      prepResetRawData.setInt(1, qid);
      prepResetRawData.setString(2, unknownAnswer);
      prepResetRawData.executeUpdate();

      // Uses the same "<id>" and "<id>+%" pair as migrate, so that suffixed pending question ids
      // are reached.
      prepResetPendingData.setString(1, String.valueOf(qid));
      prepResetPendingData.setString(2, String.valueOf(qid) + "+%");
      prepResetPendingData.setString(3, unknownAnswer);
      prepResetPendingData.executeUpdate();
    }
  }

  /**
   * Checks that every value in rawdata and pendingdata reads as a number once ':' is replaced by
   * '.', so "3:5" passes as 3.5. On a connection that Initializer.isUnizensusConnection
   * recognises, pendingdata is checked row by row in Java and every offender is reported before
   * throwing. Otherwise one SQL cast query does the check, and it compares frageid with the empty
   * string concatenated to id to compare as text.
   */
  private void validatePendingData(Connection con, SqlDialect dialect) throws SQLException
  {
    // check if pendingdata table adheres constraints
    executeQuery3(con, dialect, "SELECT CAST(REPLACE(antwort, ':', '.') AS FLOAT) AS x FROM rawdata");

    if (Initializer.isUnizensusConnection(con))
    {
      final PreparedStatement prepIsSingleQuestion = prepare(con, dialect, "SELECT id FROM frage WHERE id=? AND typ=1");

      final PreparedStatement prepIsMultilineQuestion = prepare(con, dialect,"SELECT id FROM frage, istmoeglich " +
          "WHERE id=frageid AND typ=0 AND type=1 AND id=?");

      final PreparedStatement prepSelectLastUpdate = prepare(con, dialect, "SELECT lastupdate FROM pendingquestionnaire WHERE id=?");

      // whether the question is of type 1; answers to such questions are skipped
      final Map<Integer, Boolean> questionCache = new HashMap<>();
      // whether the question is of type 0 with an answer alternative of type 1;
      // answers of the form "<number>:<text>" to such questions are skipped
      final Map<Integer, Boolean> manyAnswerCache = new HashMap<>();
      // certain question IDs are completely dropped
      final List<String> ignoreQuestionIds = List.of("-2", "-3", "-5");

      // invalidAnswers keeps one detail line per offending row, and invalidAnswersByQuestionId
      // keeps each question id's distinct bad answers, sorted by the TreeSet.
      final List<String> invalidAnswers = new ArrayList<>();
      final Map<String, Set<String>> invalidAnswersByQuestionId = new HashMap<>();
      // Columns are read by name, so SELECT * only needs pendingid, antwort and frageid to be
      // present.
      final ResultSet rsPendingData = executeQuery3(con, dialect, "SELECT * FROM pendingdata");
      while (rsPendingData.next())
      {
        final int pendingId = rsPendingData.getInt("pendingid");
        final String answer = rsPendingData.getString("antwort");
        final String questionId = rsPendingData.getString("frageid");

        if (ignoreQuestionIds.contains(questionId))
        {
          continue;
        }

        // Strips a trailing "+digits" suffix, so "12+3" yields 12. An id that is still not a plain
        // integer makes Integer.valueOf throw NumberFormatException here, outside the try below.
        final int baseQuestionId = Integer.valueOf(questionId.replaceFirst("\\+\\d+$", ""));

        // Each base question is looked up once and the result cached, so later rows of the same
        // question cost no further queries.
        if (questionCache.get(baseQuestionId) == null)
        {
          prepIsSingleQuestion.setInt(1, baseQuestionId);
          final ResultSet rsIsSingle = prepIsSingleQuestion.executeQuery();
          questionCache.put(baseQuestionId, rsIsSingle.next());
        }
        if (questionCache.get(baseQuestionId))
        {
          continue;
        }
        if (manyAnswerCache.get(baseQuestionId) == null)
        {
          prepIsMultilineQuestion.setInt(1, baseQuestionId);
          final ResultSet rsIsMulti = prepIsMultilineQuestion.executeQuery();
          manyAnswerCache.put(baseQuestionId, rsIsMulti.next());
        }
        // Answers such as "2:free text" are accepted for these questions; any other answer still
        // has to parse as a number.
        if (manyAnswerCache.get(baseQuestionId) && answer.matches("^\\d+:.*$"))
        {
          continue;
        }
        // Float.valueOf also accepts signs and exponents, so "-99" and "1e2" pass. Only the parse
        // outcome matters, and the value itself is dropped.
        try
        {
          // fails for answers that are not numeric
          Float.valueOf(answer.replace(":", "."));
        }
        catch (final NumberFormatException ex)
        {
          // The timestamp stays null when pendingquestionnaire has no row for the pending id, and
          // the report line then shows null.
          Timestamp lastModified = null;
          prepSelectLastUpdate.setInt(1, pendingId);
          try (final ResultSet rs = prepSelectLastUpdate.executeQuery())
          {
            if (rs.next())
            {
              lastModified = rs.getTimestamp(1);
            }
          }
          invalidAnswers.add("Pending-ID: " + pendingId + "; Frage-ID: " + questionId + "; Antwort: " + answer + "; last update: " + lastModified);

          if (invalidAnswersByQuestionId.get(questionId) == null)
          {
            invalidAnswersByQuestionId.put(questionId, new TreeSet<>());
          }
          invalidAnswersByQuestionId.get(questionId).add(answer);
        }
      }

      // All offenders are logged before the SQLException is thrown, so one run reports every
      // problem rather than only the first.
      if (!invalidAnswers.isEmpty())
      {
        logger.log(Level.SEVERE, invalidAnswersByQuestionId.keySet().size() + " Frage-IDs mit Fehlern in Tabelle pendingdata:");
        for (final Entry<String, Set<String>> invalidQuestion : invalidAnswersByQuestionId.entrySet())
        {
          logger.log(Level.SEVERE,
                     "  Frage-ID=" + invalidQuestion.getKey() + ": „" + StringUtils.join(invalidQuestion.getValue(), "“, „") + "“");
        }
        logger.log(Level.SEVERE, "Alle Fehler einzlen im Detail:");
        for (final String error : invalidAnswers)
        {
          logger.log(Level.SEVERE, "  " + error);
        }
        throw new SQLException("ungültige Antworten in pendingdata");
      }
    }
    else
    {
      // same check done in SQL, skipping answers to questions of type 1
      // and to questions of type 0 with an answer alternative of type 1
      executeQuery3(con, dialect, "SELECT CAST(REPLACE(antwort, ':', '.') AS FLOAT) AS x FROM pendingdata WHERE frageid NOT IN (SELECT " + dialect.concatSql("''", "id") + " FROM frage WHERE typ=1)"
                                 + "AND frageid NOT IN (SELECT " + dialect.concatSql("''", "id") + " FROM frage, istmoeglich "
                                 + " WHERE typ=0 AND id=frageid AND type=1)");
    }
  }
}

/*
 * Replaces the stored text of multiple choice filter answers with the reihenfolge number of the
 * matching possible answer in the canonical language. All such answers are first prefixed with x,
 * so a prefixed row is still unconverted and a plain number is converted. Answers with no exact
 * match fall back to the closest candidate by Levenshtein distance, which is applied only when it
 * equals the stored text apart from whitespace and case. Remaining failures are logged with the
 * candidates and a suggested SQL, and the migration then throws with the error count.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Converts the text answers in filter questions of multiple choice questions
 * to the order number of the matching possible answer. The answers are
 * prefixed with "x" first to tell converted from unconverted values.
 */
public class ChangeMcFilterAnswers extends Migration {

    private static final Logger logger = Logger.getLogger(ChangeMcFilterAnswers.class.getName());

    /**
     * Possible answers are looked up only in this language, both for exact matches and for the
     * fallback candidate list.
     */
    private static final String languageCode = Language.CANONICAL_LANGUAGE.getTwoLetterCode();

    /**
     * Shared by migrate and fixAnswer; any value above zero after the loop makes migrate throw.
     */
    private int errorCount = 0;

    /**
     * Both statements are prepared in migrate before the first fixAnswer call, which relies on
     * them being set.
     */
    private PreparedStatement findReihenfolgeStatement;
    private PreparedStatement updateAnswerStatement;

    @Override
    @NonNls
    public String getName() {
        return "change_mc_filteranswers";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2014, 12, 8, 15, 0)).getTime();
    }

    @Override
    @SneakyThrows
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) {
        // prefix all multiple choice filter answers with 'x'
        executeUpdate3(con, dialect, "UPDATE filteranswer SET answer=" + dialect.concatSql("'x'", "answer") + " WHERE questionid IN (SELECT id FROM frage WHERE typ=" + QuestionType3.MCHOICE.getCode() + ")");
        PreparedStatement filterAnswers = prepare(con, dialect, "SELECT id, answer FROM filteranswer fa, filterquestion fq, frage f WHERE fa.questionid=fq.questionid AND f.id=fq.questionid AND f.typ=" + QuestionType3.MCHOICE.getCode() + " GROUP BY id, answer");
        updateAnswerStatement = prepare(con, dialect, "UPDATE filteranswer SET answer=? WHERE questionid=? AND answer=?");
        findReihenfolgeStatement = prepare(con, dialect, "SELECT reihenfolge FROM istmoeglich WHERE frageid=? AND antwort=? AND lang=?");
        PreparedStatement getAvailableAnswers = prepare(con, dialect, "SELECT reihenfolge, antwort FROM istmoeglich WHERE frageid=? AND lang=? ORDER BY reihenfolge");
        ResultSet rsFilterAnswers = filterAnswers.executeQuery();
        while (rsFilterAnswers.next()) {
            int questionid = rsFilterAnswers.getInt(1);
            String answeringText = rsFilterAnswers.getString(2);
            // The text is read back with the x prefix just added; stripping it gives the original
            // answer text for the lookup, while fixAnswer matches rows by x plus that text.
            answeringText = answeringText.replaceFirst("^x", "");
            // -1 means no possible answer has exactly this text; -2 (a match was found but no row
            // was updated) is already counted and logged inside fixAnswer.
            if (fixAnswer(questionid, answeringText, answeringText) == -1) {
                List<String> messages = new ArrayList<>();
                messages.add("Keine m\u00f6gliche Antwort gefunden in Frage mit ID=" + questionid
                        + " f\u00fcr Antworttext:");
                messages.add("     \"" + answeringText + "\"");
                getAvailableAnswers.setInt(1, questionid);
                getAvailableAnswers.setString(2, languageCode);
                ResultSet rsGetAvailableAnswers = getAvailableAnswers.executeQuery();
                int bestStringDist = Integer.MAX_VALUE;
                String bestAnswerText = null;
                while (rsGetAvailableAnswers.next()) {
                    // find most similar match and present it
                    int answerNumber = rsGetAvailableAnswers.getInt(1);
                    String possibleAnswerText = rsGetAvailableAnswers.getString(2);
                    messages.add("  " + answerNumber + ": " + "\"" + possibleAnswerText + "\"");
                    int stringDist = StringUtils.getLevenshteinDistance(answeringText, possibleAnswerText);
                    // Strict less-than keeps the first candidate in reihenfolge order among equal
                    // distances; for example the stored text "Ja " is distance 1 from "Ja".
                    if (stringDist < bestStringDist) {
                        bestStringDist = stringDist;
                        bestAnswerText = possibleAnswerText;
                    }
                }
                if (bestAnswerText != null) {
                    boolean veryProbableMatch = false;
                    String minimizeAnsweringText = Messages.toLowerCaseLocale(bestAnswerText.replaceAll("\\s", ""));
                    String minimizeAvailableText = Messages.toLowerCaseLocale(answeringText.replaceAll("\\s", ""));
                    // Both texts lose all whitespace and are lowercased before the collated
                    // comparison, so "Sehr gut" and "sehrgut" count as a very probable match.
                    if (Messages.equalsCollated(minimizeAnsweringText, minimizeAvailableText)) {
                        veryProbableMatch = true;
                    }
                    messages.add("SQL um die Filterantwort auf den vermutl. am besten passenden Eintrag zu korrigieren:");
                    // This SQL is only logged for manual use and is not executed.
                    String sql = "UPDATE filteranswer SET answer='" + bestAnswerText + "' WHERE questionid=" + questionid + " AND answer='" + answeringText + "'";
                    messages.add("  " + sql);
                    if (veryProbableMatch) {
                        // try update
                        int ret = fixAnswer(questionid, bestAnswerText, answeringText);
                        if (ret == 0) {
                            // successfully updated
                            continue;
                        }
                    }
                }
                errorCount++;
                // still an error
                for (String message : messages) {
                    logger.log(Level.SEVERE, message);
                }
                logger.log(Level.SEVERE, "------------------------------------------------------------------------------");
            }
        }
        // Throwing only after the loop means every failing filter answer is logged before the
        // migration stops.
        if (errorCount > 0) {
            throw new IllegalStateException(errorCount + " Filter-Antworten konnten nicht korrekt konvertiert werden - siehe oben.");
        }
    }

    /**
     * Finds the reihenfolge of the possible answer whose text equals answer in the canonical
     * language, and writes it as text to the filter answers stored as x plus correctedAnswer.
     * Returns 0 when at least one row was updated, -1 when no possible answer matches, and -2 when
     * a match exists but no row carries that prefixed text.
     */
    private int fixAnswer(int questionid, String answer, String correctedAnswer) throws SQLException {
        findReihenfolgeStatement.setInt(1, questionid);
        findReihenfolgeStatement.setString(2, answer);
        findReihenfolgeStatement.setString(3, languageCode);
        ResultSet reihenfolgeRS = findReihenfolgeStatement.executeQuery();
        if (reihenfolgeRS.next()) {
            // found - now update
            updateAnswerStatement.setString(1, Integer.toString(reihenfolgeRS.getInt(1)));
            updateAnswerStatement.setInt(2, questionid);
            updateAnswerStatement.setString(3, "x" + correctedAnswer);
            int numUpdated = updateAnswerStatement.executeUpdate();
            if (numUpdated == 0) {
                errorCount++;
                logger.log(Level.SEVERE, "Keine Datens\u00e4tze UPDATEd durch updateMCFilterAnswer mit " + "frageid=" + questionid + " und answer=\"x" + correctedAnswer + "\"");
                logger.log(Level.SEVERE, "------------------------------------------------------------------------------");
                return -2;
            }
            return 0;
        } else {
            return -1;
        }
    }
}

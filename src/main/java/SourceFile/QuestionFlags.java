/*
 * Holds per-question type flags read from the frage table, plus optional text and per-language
 * strings. The static isTutor, isMchoice, isFreetext and isWildcard consult a caller-supplied map
 * keyed by question ID. On a miss they call loadQuestion, which queries the database and stores
 * the result in that map, so the map serves as a cache shared across calls. Equality and the hash
 * code depend only on the question ID.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class contains some flags loaded from the database about a {@code Frage}.
 */
public class QuestionFlags implements Serializable {
    private int questionId;
    private boolean mchoice;
    private boolean freetext;
    private boolean wildcard;
    private boolean date;
    private boolean ranking;
    private boolean tutor;
    private boolean typeFlag;
    /**
     * Boxed so that null can mean "not set"; getHasRefuse throws in that case, and loadQuestion
     * always leaves it null.
     */
    private Boolean hasRefuse;
    private String text;
    /**
     * This may be null; loadQuestion fills it with formula attributes per language, or leaves it
     * null when there are none.
     */
    private Map<Language, String> translations;

    public QuestionFlags(int id, boolean mchoice, boolean freetext, boolean wildcard, boolean date, boolean ranking, boolean tutor, boolean typ, Boolean hasRefuse, String text, Map<Language, String> translations) {
        this.questionId = id;
        this.mchoice = mchoice;
        this.freetext = freetext;
        this.wildcard = wildcard;
        this.date = date;
        this.ranking = ranking;
        this.tutor = tutor;
        this.typeFlag = typ;
        this.hasRefuse = hasRefuse;
        this.text = text;
        this.translations = translations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestionFlags that = (QuestionFlags) o;
        // Only questionId is compared, so two instances with the same ID but different flags are
        // equal.
        return questionId == that.questionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(questionId);
    }

    public static boolean isTutor(Connection conn, int id, Map<Integer, QuestionFlags> map) throws SQLException {
        // A map entry for the ID avoids the database; otherwise loadQuestion adds the loaded flags
        // to the same map.
        QuestionFlags flags = map.get(id);
        if (flags == null)
            flags = loadQuestion(conn, id, map);
        return flags.tutor;
    }

    public static boolean isMchoice(Connection conn, int id, Map<Integer, QuestionFlags> map) throws SQLException {
        QuestionFlags flags = map.get(id);
        if (flags == null)
            flags = loadQuestion(conn, id, map);
        return flags.mchoice;
    }

    public static boolean isFreetext(Connection conn, int id, Map<Integer, QuestionFlags> map) throws SQLException {
        QuestionFlags flags = map.get(id);
        if (flags == null)
            flags = loadQuestion(conn, id, map);
        return flags.freetext;
    }

    public static boolean isWildcard(Connection conn, int id, Map<Integer, QuestionFlags> map) throws SQLException {
        QuestionFlags flags = map.get(id);
        if (flags == null)
            flags = loadQuestion(conn, id, map);
        return flags.wildcard;
    }

    /**
     * @param conn the database connection
     * @param id   the ID of a frage
     * @param map  the cache the loaded flags are stored in
     * @return basic data about the question
     */
    private static QuestionFlags loadQuestion(Connection conn, int id, Map<Integer, QuestionFlags> map) throws SQLException {
        QuestionFlags flags;
        // Formula attributes are read only when FORMULA_QUESTION is allowed and the question
        // decodes as freetext.
        boolean supportsToken = Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION);
        // Both statements are prepared up front and closed together by try-with-resources, even
        // when the second is never executed.
        try (PreparedStatement frageStatement = conn.prepareStatement("SELECT tutor,typ FROM frage WHERE id=?");
             PreparedStatement attStatement = conn.prepareStatement("SELECT att,lang FROM frageatt WHERE id=? AND attid=?")) {
            frageStatement.setInt(1, id);
            try (ResultSet rs = frageStatement.executeQuery()) {
                // A missing row throws IllegalStateException before map.put, so nothing is cached
                // for that ID.
                if (rs.next()) {
                    QuestionType3 type = QuestionType3.fromCode(rs.getInt("typ"));
                    Map<Language, String> formulas = null;
                    if (supportsToken && type == QuestionType3.FREETEXT) {
                        attStatement.setInt(1, id);
                        attStatement.setString(2, QuestionMetaKey.FORMULA.getAttId());
                        try (ResultSet attRs = attStatement.executeQuery()) {
                            while (attRs.next()) {
                                // The map is created only on the first attribute row, so with no
                                // rows translations stays null and hasTranslations returns false.
                                if (formulas == null) formulas = new HashMap<>();
                                // Each lang value is converted by Language.getLanguage, and a
                                // later row for the same language overwrites an earlier one.
                                formulas.put(Language.getLanguage(attRs.getString("lang")), attRs.getString("att"));
                            }
                        }
                    }
                    // Each type boolean compares the decoded type; for example, a typ that decodes
                    // to FREETEXT sets freetext and clears the other four. tutor is true only for
                    // the stored value 1, typeFlag records isChoiceBased, and hasRefuse and text
                    // stay null.
                    flags = new QuestionFlags(id, type == QuestionType3.MCHOICE, type == QuestionType3.FREETEXT, type == QuestionType3.WILDCARD,
                            type == QuestionType3.DATE, type == QuestionType3.RANKING,
                            rs.getInt("tutor") == 1, type.isChoiceBased(), null, null, formulas);
                } else
                    throw new IllegalStateException("no frage found for ID=" + id);
            }
            map.put(id, flags);
            return flags;
        }
    }

    public int getId() {
        return questionId;
    }

    /**
     * @return whether this is a freetext question
     */
    public boolean isFreetext() {
        return freetext;
    }

    /**
     * @return whether this is a wildcard question
     */
    public boolean isWildcard() {
        return wildcard;
    }

    public boolean isMchoice() {
        return mchoice;
    }

    public boolean isDate() {
        return date;
    }

    public boolean isRanking() {
        return ranking;
    }

    /**
     * This throws unless a non-null hasRefuse was passed to the constructor.
     */
    public boolean getHasRefuse() {
        if (hasRefuse == null)
            throw new IllegalStateException("property hasRefuse has not been set");
        return hasRefuse;
    }

    public String getText() {
        return text;
    }

    public boolean hasTranslations() {
        return translations != null;
    }

    public String getTranslation(Language lang) {
        // The method falls back to the CANONICAL_LANGUAGE entry when the requested language has
        // none, and returns null if neither exists. Call it only when hasTranslations is true,
        // because translations can be null.
        return translations.get(lang) != null ? translations.get(lang) : translations.get(Language.CANONICAL_LANGUAGE);
    }
}

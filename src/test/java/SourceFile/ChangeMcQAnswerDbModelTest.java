/*
 * Runs three schema migrations, each against its own small in-memory HSQLDB database, and checks
 * the rows they leave behind. The class-wide setup first starts the program on a file database in
 * a temporary home folder, with schema and global evaluations loaded, and the teardown closes that
 * database and restores the home folder. Each test creates only the tables and columns it fills,
 * inserts a handful of rows, runs one migration with the HSQLDB dialect and a null third argument,
 * and then reads the migrated table back in a fixed order for the assertion.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The migration of stored multiple-choice answers from answer texts to order numbers, run as the
 * schema update runs it, on the answer tables of a database of its time (kept in memory).
 */
class ChangeMcQAnswerDbModelTest {

    /**
     * One temporary folder for the whole class, since the static setup and teardown use it; it
     * serves as the user home and holds the file database named there.
     */
    @TempDir
    static File home;
    /**
     * user.home is a JVM-wide property, so its value is kept here and put back in close() for any
     * code that runs after this class.
     */
    private static String savedHome;

    /** The survey program started on its database, as the schema update finds it. */
    @BeforeAll
    static void surveyProgram() throws Exception {
        // Saved before the overwrite below, or the original home could not be restored.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        // Program start in dependency order: the program names are registered, the file database
        // is connected, the schema is created on it, the database is reported ready, and global
        // evaluations are loaded last, once their tables exist.
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
    }

    @AfterAll
    static void close() throws Exception {
        // The shared connection is closed first, and the ready call then runs once more on the
        // closed configuration.
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        // Restores the home folder saved at setup.
        System.setProperty("user.home", savedHome);
    }

    @Test
    void pendingAnswersOfEachLanguageGetTheirNumberAndOnlyFreeTextsGoToTheOtherAnswer() throws Exception {
        // Each test names its own in-memory database (mcmigration, digitinfix, freecolumns), so
        // the tables one test creates never meet those of another.
        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:mcmigration", "SA", "");
             Statement st = con.createStatement()) {
            for (String sql : List.of(
                    "CREATE TABLE frage (id INT, typ INT, antwortrangeid INT)",
                    "CREATE TABLE antwortalt (antwortrangeid INT, text VARCHAR(50), type INT, lang VARCHAR(2))",
                    "CREATE TABLE istmoeglich (frageid INT, antwort VARCHAR(50), lang VARCHAR(2), type INT, reihenfolge INT)",
                    "CREATE TABLE rawdata (frageid INT, antwort VARCHAR(100))",
                    "CREATE TABLE bewertung (klickfrageid INT, antwort VARCHAR(100))",
                    "CREATE TABLE pendingdata (pendingid INT, frageid VARCHAR(20), antwort VARCHAR(100))",
                    "CREATE TABLE pendingquestionnaire (id INT, lastupdate TIMESTAMP)",
                    // A choice question in German and English with an other answer that takes a text.
                    "INSERT INTO frage VALUES (5, 0, NULL)",
                    "INSERT INTO istmoeglich VALUES (5, 'ja', 'de', 2, 1), (5, 'nein', 'de', 2, 2), (5, 'Sonstiges', 'de', 1, 3)",
                    "INSERT INTO istmoeglich VALUES (5, 'yes', 'en', 2, 1), (5, 'no', 'en', 2, 2), (5, 'Other', 'en', 1, 3)",
                    // Pending answers: "nein", "no", and a text typed by a moderator.
                    "INSERT INTO pendingdata VALUES (1, '5', 'nein'), (2, '5', 'no'), (3, '5', 'Mein Text')")) {
                // Statement.execute runs one SQL string at a time, so the table and row setup is a
                // loop over single statements.
                st.execute(sql);
            }
            // Migrates the answers on the test's own connection rather than on the program's file
            // database.
            new ChangeMcQAnswerDbModel().migrate(con, new HsqldbDialect(), null);

            List<String> pending = new ArrayList<>();
            // Ordering by both columns keeps the two rows of pending answer 3 in a fixed sequence,
            // so the list can be compared exactly.
            try (ResultSet rs = st.executeQuery("SELECT pendingid, antwort FROM pendingdata ORDER BY pendingid, antwort")) {
                while (rs.next()) {
                    pending.add(rs.getInt(1) + "=" + rs.getString(2));
                }
            }
            // Worked case: "nein" is order 2 among the German answers and "no" order 2 among the
            // English ones, so answers 1 and 2 both become "2"; "Mein Text" matches no answer
            // text, so answer 3 gets the other answer's number 3 plus a second row "3:Mein Text"
            // that keeps the text.
            assertEquals(List.of("1=2", "2=2", "3=3", "3=3:Mein Text"), pending);
        }
    }

    @Test
    void digitInfixFormatKeepsTheCharactersOfATextAnswerAtItsPlaceholders() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:digitinfix", "SA", "");
             Statement st = con.createStatement()) {
            // The attribute id of the format string comes from QuestionMetaKey, so the row matches
            // whatever id the migration looks up.
            for (String sql : List.of(
                    "CREATE TABLE frageatt (id INT, attid VARCHAR(50), att VARCHAR(4000))",
                    "CREATE TABLE rawdata (id INT, personid INT, frageid INT, antwort VARCHAR(100))",
                    "CREATE TABLE istmoeglich (frageid INT, antwort VARCHAR(50), type INT)",
                    // A question formatted "##1##" and a stored answer with letters at its placeholders.
                    "INSERT INTO frageatt VALUES (5, '" + QuestionMetaKey.FORMAT_STRING.getAttId() + "', '##1##')",
                    "INSERT INTO rawdata VALUES (1, 3, 5, 'ab1cd')")) {
                st.execute(sql);
            }
            // Rewrites the stored rawdata answers of questions that have a format string.
            new NumberFormatDigitInfix().migrate(con, new HsqldbDialect(), null);

            try (ResultSet rs = st.executeQuery("SELECT antwort FROM rawdata")) {
                rs.next();
                // Worked case: the format "##1##" has placeholders at positions 0, 1, 3 and 4 and
                // a fixed 1 at position 2; the answer "ab1cd" keeps a, b, c, d from the
                // placeholder positions and drops the 1, giving "abcd".
                assertEquals("abcd", rs.getString(1));
            }
        }
    }

    @Test
    void twoParticipantFreeColumnsWithOneCaptionGetDistinctNames() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:freecolumns", "SA", "");
             Statement st = con.createStatement()) {
            // A survey program's database (its storage evaluation says so) with two free columns "Fach".
            st.execute("CREATE TABLE evaluation (id INT, name VARCHAR(50), fachid INT, globalevalid INT)");
            // The storage evaluation's distributionType parameter marks this database as one of
            // the survey program, which the migration reads before renaming anything.
            st.execute("CREATE TABLE resultparam (keyrep VARCHAR(50), value VARCHAR(50), evalid INT)");
            st.execute("INSERT INTO evaluation VALUES (1, 'storage', 1, NULL)");
            st.execute("INSERT INTO resultparam VALUES ('distributionType', 'questorpro', 1)");
            st.execute("CREATE TABLE evaluationatt (id INT, attid VARCHAR(50), att VARCHAR(4000))");
            st.execute("CREATE TABLE veranstaltung (name VARCHAR(100), evalid INT)");
            // Both free columns of evaluation 3 carry the same caption.
            st.execute("INSERT INTO evaluationatt VALUES (3, 'partfree_1', 'Fach'), (3, 'partfree_2', 'Fach')");
            // Gives each caption of the evaluation's free columns a distinct name.
            new MigrateUniqueFreeColumnNames().migrate(con, new HsqldbDialect(), null);

            List<String> names = new ArrayList<>();
            // Ordering by attribute id puts partfree_1 before partfree_2, matching the order of
            // the expected list.
            try (ResultSet rs = st.executeQuery("SELECT att FROM evaluationatt ORDER BY attid")) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            // Worked case: the first of the two identical captions stays "Fach" and the second
            // becomes "Fach (1)".
            assertEquals(List.of("Fach", "Fach (1)"), names);
        }
    }
}

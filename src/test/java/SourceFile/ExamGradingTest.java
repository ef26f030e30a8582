package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The evaluate job of the results tab: participants imported from a list (the import that the exam
 * start runs for a pending list), an answer each as the tab's result editor stores it, and the
 * result table's points and grade under the exam's grading key.
 */
class ExamGradingTest {

    @TempDir
    static File home;
    private static String userHome;
    private static Frage question, second;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        KlausMain main = new KlausMain();
        Initializer.initialize(main.getProgramName(), main.getShortName());
        Messages.setPrefix(SurveyType2.KLAUS.getCode());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "klausdb"));
        DatabaseSchema.createSchema(SurveyType2.KLAUS);
        KlausMain.createSampleExam("Klaus", null, home);
        Initializer.onDatabaseReady();
        // No code opens an exam without its window; the exam window would open this evaluation.
        Evaluation exam = KlausMain.getKlausEvaluation();
        setOpened("overrideDatabase", exam);
        setOpened("overrideProject", exam.getArea());
        FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
        QuestionBlock3 part = model.getRootBlock().getChildren().get(0).getBlock();
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        second = Frage.createChoiceQuestion("Wie viele Fl\u00fcgel hat eine Biene?", 1000, part, 5, false, false, false,
                List.of("zwei", "vier"), List.of(0, 1), null, null);
        part.finishChildren();
        // The grading key as the grading tab stores it: each row's inclusive upper points.
        model.addRow(999, "nicht bestanden");
        model.addRow(3000, "bestanden");
        model.commit();
    }

    @AfterAll
    static void close() throws Exception {
        setOpened("overrideDatabase", null);
        setOpened("overrideProject", null);
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        System.setProperty("user.home", userHome);
    }

    private static void setOpened(String field, Object value) throws Exception {
        Field f = Application.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    void resultsTableGradesTheImportedParticipants() throws Exception {
        File list = new File(home, "teilnehmer.csv");
        Files.writeString(list.toPath(), "Anna;Muster;4711\nBert;Beispiel;4712\n");
        ParticipantLineParser importTask = new ParticipantLineParser();
        importTask.setCharset(TextEncoding.UTF_8);
        importTask.setFile(list);
        importTask.setPreviewOnly(false);
        ActionRunner.runAndWait(importTask);
        List<Course> participants = KlausApplication.getParticipants();
        assertEquals(2, participants.size());

        // What ticking an answer in the result editor stores (CorrectionToggleColumn); the editor
        // itself holds a scan window (ScanViewer, a JFrame), not to be had headless.
        for (Course c : participants) {
            boolean anna = "4711".equals(c.getKvvId());
            ScoreCache.saveFreeTextAnswer(c, question, anna ? "acht" : "zehn");
            if (anna) {
                // A second answer of the same participant: one rawdata row per answer.
                ScoreCache.saveFreeTextAnswer(c, second, "vier");
            }
        }

        KlausResultTableModel table = new KlausResultTableModel(KlausApplication.getParticipants(), true, true);
        PointsColumn2 points = null;
        GradeColumn grade = null;
        LastNameColumn6 name = null;
        for (TableColumn2<?> column : table.getColumns()) {
            points = column instanceof PointsColumn2 ? (PointsColumn2) column : points;
            grade = column instanceof GradeColumn ? (GradeColumn) column : grade;
            name = column instanceof LastNameColumn6 ? (LastNameColumn6) column : name;
        }
        assertEquals(2, table.getRowCount());
        for (int row = 0; row < table.getRowCount(); row++) {
            boolean anna = "4711".equals(table.getRow(row).getKvvId());
            assertEquals(anna ? "Muster" : "Beispiel", name.getValue(row));
            assertEquals(anna ? 3.0 : 0.0, points.getValue(row));
            assertEquals(anna ? "bestanden" : "nicht bestanden", grade.getGrade(row).getDisplayName());
        }
    }
}

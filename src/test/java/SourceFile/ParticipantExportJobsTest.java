package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The participants tab's mass change of the alias, and the export tab's detailed results list, on
 * an exam opened as the program opens it. The export tab itself refuses to open without a licence;
 * the test runs the export task as the tab's export button configures it.
 */
class ParticipantExportJobsTest {

    @TempDir
    static File home;
    private static Frage question;
    private static Course participant;

    @BeforeAll
    static void examWithOneParticipant() throws Exception {
        ExamTestSupport.openNewExam(home);
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        part.finishChildren();
        KlausApplication.getExamModel().commit();
        // As the participants tab's "new participant" dialog creates her (CreateParticipantsAction): no e-mail.
        participant = KlausMain.createCourseFull("Anna", "Muster", "4711", "", null, null, false, new String[0], null);
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close();
    }

    @Test
    void massChangeGivesTheParticipantANewStoredAlias() {
        // The mass change dialog's alias row, its default (a random word), applied as BatchAction does.
        MassChangeParticipantAlias alias = new MassChangeParticipantAlias();
        alias.createComponent(null);
        alias.applyTo(participant);
        String code = participant.getLecturer().getCode();
        assertFalse(code.isEmpty());
        ClearableRegistry.clearAll();
        Course stored = KlausApplication.getParticipants().stream()
                .filter(c -> c.getId().equals(participant.getId())).findFirst().orElseThrow();
        assertEquals(code, stored.getLecturer().getCode());
    }

    @Test
    void detailedExportListsTheParticipantWithHerPoints() throws Exception {
        ScoreCache.saveFreeTextAnswer(participant, question, "acht");
        File csv = new File(home, "ergebnisse.csv");
        // What the export button runs for "detailed results" with names, id numbers and points ticked.
        CsvExport export = new CsvExport();
        export.configure(csv, true, true, false, true, false, true, false, false, false, false, false, false);
        ActionRunner.runAndWait(export);
        String text = Files.readString(csv.toPath(), StandardCharsets.UTF_8);
        String row = text.lines().filter(line -> line.contains("Muster")).findFirst().orElseThrow(() -> new AssertionError(text));
        assertTrue(row.contains("4711"), row);
        assertTrue(row.contains("2"), row);
    }
}

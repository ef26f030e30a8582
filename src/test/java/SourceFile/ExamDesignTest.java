package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam's questionnaire is designed as the catalog editor does it: the catalog is loaded into
 * the editor model, a multiple-choice question is put into the exam part, the catalog is saved
 * and loaded again (the exam alone: the participant ID catalog the save makes once stays out of
 * the editor), then the question is deleted and the catalog saved once more.
 */
class ExamDesignTest {

    private static String savedHome;

    @Test
    void multipleChoiceQuestionIsSavedLoadedAndDeleted(@TempDir Path dir) throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.resolve("home").toString());
        KlausMain main = new KlausMain();
        Initializer.initialize(main.getProgramName(), main.getShortName());
        File dataDir = dir.toFile();
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(dataDir, "klaus"));
        DatabaseSchema.createSchema(SurveyType2.KLAUS);
        KlausMain.createSampleExam("Klaus", null, dataDir);
        Initializer.onDatabaseReady();
        openEvaluation(KlausMain.getKlausEvaluation());

        Survey exam = loadExam();
        ExamPart part = (ExamPart) findFirst(exam, ExamPart.class);
        assertNotNull(part, "the new exam has an exam part");
        List<String> answers = List.of("Paris", "Lyon", "Marseille");
        MultipleChoiceQuestion question = new MultipleChoiceQuestion("Hauptstadt Frankreichs?", exam.getLanguage(),
                answers, Map.of("Paris", 1, "Lyon", 0, "Marseille", 0), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
        part.insertElement(question, 0, 0);
        save(exam);

        Survey reloaded = loadExam();
        MultipleChoiceQuestion saved = (MultipleChoiceQuestion) findFirst(reloaded, MultipleChoiceQuestion.class);
        assertNotNull(saved, "the question is in the catalog after loading it again");
        assertEquals("Hauptstadt Frankreichs?", saved.getQuestionText());
        assertEquals(answers, saved.getAnswers());
        assertEquals(MultiSelectMode.SINGLE, saved.getRating());

        // The exam editor's delete takes the question out of its block (KlausurView.setEditable).
        saved.remove();
        save(reloaded);
        assertNull(findFirst(loadExam(), MultipleChoiceQuestion.class), "the deleted question is gone after saving");
    }

    private static void save(Survey exam) throws DataException {
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(exam));
        saver.execute();
    }

    private static Survey loadExam() throws DataException {
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        assertEquals(1, loader.getLoadedCatalogs().size());
        return loader.getLoadedCatalogs().get(0);
    }

    private static Item<?> findFirst(QuestionBlock<?> block, Class<?> type) {
        for (Item<?> item : block.getElements()) {
            if (type.isInstance(item)) {
                return item;
            }
            if (item instanceof QuestionBlock) {
                Item<?> found = findFirst((QuestionBlock<?>) item, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Headless there is no main window, whose evaluation the editor works on: it is set as the override. */
    private static void openEvaluation(Evaluation evaluation) throws ReflectiveOperationException {
        Field open = Application.class.getDeclaredField("overrideDatabase");
        open.setAccessible(true);
        open.set(null, evaluation);
    }

    @AfterAll
    static void closeDatabase() throws ReflectiveOperationException {
        openEvaluation(null);
        ClearableRegistry.clearAll();
        if (Initializer.hasDbmsConfig()) {
            Initializer.getDbmsConfig().close();
        }
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}

package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's questionnaire designer on a project of a new server database (the survey
 * program's schema, as the login server makes it; the project as CreateProjectTask makes it): a
 * questionnaire designed in the structure view, saved by the catalog list's save button
 * (SaveQcAction) and loaded again (CatalogLoader) as the question perspective does on opening.
 */
class QuestionnaireDesignTest {

    @TempDir
    static File home;
    private static String userHome;

    @BeforeAll
    static void newProject() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // As ZensusServer.createFirstAccount on a new database: past the root area's id.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        Evaluation project = Evaluation.create("Lehrevaluation", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        project.save();
        Course.createOffline(project, "Lehrevaluation");
        project.save();
        SurveyTestSupport.openProject(app, project);
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        System.setProperty("user.home", userHome);
    }

    @Test
    void designedQuestionnaireIsSavedAndLoadedAgain() throws Exception {
        // The new catalog of an empty project (QuestionPerspectivePage.onEmpty), named in its editor.
        Survey catalog = Survey.create(false);
        catalog.setName("Kursbefragung");
        Language language = catalog.getLanguage();
        // What the new-element dialogs' editors make, where the structure view puts them.
        MultipleChoiceQuestion choice = new MultipleChoiceQuestion("Wie zufrieden sind Sie mit dem Kurs?", language,
                List.of("sehr", "etwas", "gar nicht"), Map.of("sehr", 1, "etwas", 2, "gar nicht", 3),
                Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
        catalog.insertElement(choice, 0, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was sollte verbessert werden?", false, false, 7), 1, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Details", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 2, 1);
        block.insertElement(new FreeTextQuestion(language, "Welche Themen haben gefehlt?", false, false, 7), 0, 1);

        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        saver.execute();

        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        Survey loaded = loader.getLoadedCatalogs().get(0);
        assertEquals("Kursbefragung", loaded.getName());
        List<Item<?>> elements = (List) loaded.getElements();
        MultipleChoiceQuestion savedChoice = (MultipleChoiceQuestion) elements.get(0);
        assertEquals("Wie zufrieden sind Sie mit dem Kurs?", savedChoice.getQuestionText());
        assertEquals(List.of("sehr", "etwas", "gar nicht"), savedChoice.getAnswers());
        assertEquals("Was sollte verbessert werden?", ((FreeTextQuestion) elements.get(1)).getQuestionText());
        QuestionBlock2 savedBlock = (QuestionBlock2) elements.get(2);
        assertEquals("Details", savedBlock.getHeading());
        assertEquals("Welche Themen haben gefehlt?",
                ((FreeTextQuestion) savedBlock.getElements().get(0)).getQuestionText());
    }
}

package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's main window jobs on a project with known participants in a new survey
 * database (as the login server creates it): the participant import and update wizards' task on a
 * CSV file with a faulty row, and the waves' CSV import.
 */
class SurveyProjectJobsTest {

    @TempDir
    static File home;
    private static QuestorProApplication app;
    private static String savedHome;
    private static Evaluation project;

    @BeforeAll
    static void surveyDatabaseWithProject() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // The global evaluations of a new survey database, as the login server makes them.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        // What the project dialog's task stores for several waves with known participants.
        project = Evaluation.create("Panelstudie", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
        project.setSurveyType(SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES);
        project.setLanguages(new ArrayList<>(List.of(Language.getDefaultLanguage())));
        project.save();
        Course.createOffline(project, "Welle 1");
        SurveyTestSupport.openProject(app, project);
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        System.setProperty("user.home", savedHome);
    }

    /**
     * What the wizard's column step hands the task: the lines of the file, its separator, the
     * header line skipped and the columns in the file's order.
     */
    private static <S, R> void readFile(ImportData<S, R> model, List<ImportColumn<S, R>> columns, String... lines)
            throws Exception {
        File csv = new File(home, "import.csv");
        Files.write(csv.toPath(), List.of(lines));
        model.setFile(csv);
        model.setSeparator(';');
        model.setSkipBlank(true);
        Files.readAllLines(csv.toPath()).forEach(model::addHeader);
        model.setColumns(columns);
    }

    private static <S, R> List<ImportColumn<S, R>> columns(List<ImportColumn<S, R>> all, String... titles) {
        List<ImportColumn<S, R>> chosen = new ArrayList<>();
        for (String title : titles) {
            chosen.add(all.stream().filter(c -> c.getTitle().equals(title)).findFirst().orElseThrow());
        }
        return chosen;
    }

    @Test
    void newProjectDialogsTaskStoresTheProjectWithItsWave() throws Exception {
        // The dialog as it opens in the area, with its preselected participant type.
        NewProjectDialog dialog = new NewProjectDialog(project.getArea());
        dialog.onShow();
        dialog.nameField.setText("Kundenbefragung");
        dialog.modeSelector.setSelectedCategory(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        ParticipantType chosen = dialog.getSelectedParticipantType();
        assertTrue(dialog.validateInput());
        Task task = dialog.createTask();
        ActionRunner.runAndWait(task);

        ClearableRegistry.clearAll();
        Evaluation stored = Evaluation.findById(task.getTarget().getId());
        assertEquals("Kundenbefragung", stored.getName());
        assertEquals(chosen, stored.getParticipantType());
        assertEquals(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE, stored.getSurveyType());
        assertEquals(List.of("Kundenbefragung"), stored.getCourses().stream().map(Course::getName15).collect(Collectors.toList()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void wavesCatalogTabStoresTheChosenCatalogsAtEveryCommit() throws Exception {
        FragenkatalogQuestionCatalog library = FragenkatalogQuestionCatalog.create("Bibliotheksbogen", project, "", "", 0);
        FragenkatalogQuestionCatalog extra = FragenkatalogQuestionCatalog.create("Zusatzbogen", project, "", "", 0);
        Course wave = project.getCourses().stream().filter(c -> "Welle 1".equals(c.getName15())).findFirst().orElseThrow();
        // "Befragungen", the wave clicked, its tab "Fragenkataloge": each move between the lists commits.
        SurveyView page = new SurveyView();
        page.createContent();
        page.refresh();
        SurveyTestSupport.click(page, wave);
        CatalogueAssignmentTab tab = (CatalogueAssignmentTab) page.onEnter().get(0);
        AssignmentPanel2<FragenkatalogQuestionCatalog> lists = (AssignmentPanel2<FragenkatalogQuestionCatalog>) tab.getComponent().getComponent(1);
        tab.refresh();
        lists.availableList.setSelectedValue(library, false);
        lists.moveRight();
        // The tab left unchanged, then "Zusatzbogen" added and "Bibliotheksbogen" removed.
        tab.setData(wave);
        lists.availableList.setSelectedValue(extra, false);
        lists.moveRight();
        lists.selectedList.setSelectedValue(library, false);
        lists.moveLeft();
        assertEquals(List.of(extra), lists.getSelectedItems());
        ClearableRegistry.clearAll();
        assertEquals(List.of("Zusatzbogen"), Course.findById(wave.getId()).getAdditionalGroups().stream()
                .map(FragenkatalogQuestionCatalog::getName7).collect(Collectors.toList()));
    }

    @Test
    void catalogFilterWithAWildcardSelectsEveryCatalogItFits() throws Exception {
        Evaluation teaching = Evaluation.create("Lehrevaluation", project.getArea(), GlobalEvaluation.NONE);
        List<FragenkatalogQuestionCatalog> catalogs = new ArrayList<>();
        for (String name : List.of("Lehre Vorlesung", "Ausstattung", "Lehre Seminar")) {
            catalogs.add(FragenkatalogQuestionCatalog.create(name, teaching, "", "", 0));
        }
        Course wave = Course.createOffline(teaching, "Welle 1");
        wave.addGroups(catalogs);
        wave.save();
        // The raw-data export's "Daten: Katalogfilter" stored as ["Lehre*"], as its task reads it.
        RawDataExportSettings.CATALOG_FILTER.writeValue(teaching, "[\"Lehre*\"]");
        assertEquals(List.of(catalogs.get(0), catalogs.get(2)), RawDataExportSettings.CATALOG_FILTER.filtersFor(List.of(wave), teaching));
    }

    @Test
    void projectsPageShowsTheClickedProjectAndStoresTheNameTypedForIt() throws Exception {
        Evaluation first = Evaluation.create("Projekt A", project.getArea(), GlobalEvaluation.NONE);
        Evaluation second = Evaluation.create("Projekt B", project.getArea(), GlobalEvaluation.NONE);
        // The start page's "Projekte" tile: "Projekte verwalten", its rows clicked, its name typed.
        ProjectView page = new ProjectView();
        page.refresh();
        // What the new projects and the page's refresh queued has run before the rows are clicked.
        ExamTestSupport.waitForQueuedTasks();
        GenericTextField name = ((ProjectNameEditPanel) page.getTitle()).getNameField();
        SurveyTestSupport.click(page, first);
        assertEquals("Projekt A", name.getText());
        name.setText("Projekt A2");
        SurveyTestSupport.click(page, second);
        assertEquals("Projekt B", name.getText());
        assertNull(name.getToolTipText());
        SurveyTestSupport.click(page, project);
        assertNotNull(name.getToolTipText(), "the open project's hint");
        // An emptied name is refused with the editor's message when another row is clicked; the
        // message takes the click's release, and the row of the project edited is selected again.
        SurveyTestSupport.click(page, second);
        name.setText("");
        String shown = SurveyTestSupport.messageOf(() -> SurveyTestSupport.press(page, first));
        assertTrue(String.valueOf(shown).contains("\"Name\""), shown);
        assertEquals(second, page.getSelection());
        assertEquals(second, page.getSelected());
        name.setText("Zweiter Versuch");
        SurveyTestSupport.click(page, project);
        ClearableRegistry.clearAll();
        assertEquals("Projekt A2", Evaluation.findById(first.getId()).getName());
        assertEquals("Zweiter Versuch", Evaluation.findById(second.getId()).getName());
        assertEquals("Panelstudie", Evaluation.findById(project.getId()).getName());
    }

    @Test
    void participantImportSkipsTheFaultyRowAndTheUpdateChangesByPseudonym() throws Exception {
        ParticipantImportModel2 model = new ParticipantImportModel2();
        model.columns = Participant.getActions(PseudonymMode.NEW_PSEUDONYMS);
        String last = Messages.getString("tablemodelparticipant.colname.lastname");
        String first = Messages.getString("tablemodelparticipant.colname.firstname");
        String mail = Messages.getString("tablemodelparticipant.colname.emailaddress");
        readFile(model, columns(model.columns, last, first, mail), "Nachname;Vorname;E-Mail",
                "Muster;Anna;anna.muster@example.org", "Beck;Bernd;bernd.beck@", "Klein;Clara;clara.klein@example.org");
        // The check step's dry run, then the finish button's run.
        ImportParticipantsTask task = new ImportParticipantsTask(model, project);
        task.setDryRun(true);
        task.execute();
        assertEquals(1, model.getErrorCount(), model.getErrorReport());
        assertTrue(model.getErrorReport().contains("bernd.beck@"), model.getErrorReport());
        task.setDryRun(false);
        task.execute();

        List<Participant> stored = Participant.getAll(project);
        assertEquals(List.of("Muster", "Klein"), stored.stream().map(Participant::getLastName).collect(Collectors.toList()));
        Participant clara = stored.get(1);
        assertNotNull(clara.getPseudonym(), "each imported participant has its access token");
        String code = clara.getPseudonymLabel();

        // The update wizard: rows matched by the pseudonym as the participant table shows it.
        ParticipantImportModel2 update = new ParticipantImportModel2();
        List<ImportColumn<Participant, ActionKind>> updateColumns = Participant.buildActions(project, PseudonymMode.UPDATE);
        String pseudonym = Messages.getString("tablemodelparticipant.colname.pseudonym");
        readFile(update, columns(updateColumns, pseudonym, mail), "Pseudonym;E-Mail",
                code + ";clara.klein@firma.example.org", "XXXXXXXXXX;nina@example.org");
        ImportParticipantsTask updateTask = new ImportParticipantsTask(update, project, true);
        updateTask.setDryRun(true);
        updateTask.execute();
        assertEquals(1, update.getErrorCount(), update.getErrorReport());
        // The wizard's summary step, handed the model as the wizard's dialog does: the pseudonym
        // cell shows no change, only the e-mail one does.
        UpdateSummaryPage summary = new UpdateSummaryPage(null);
        summary.data = update;
        String text = summary.getSummaryText();
        assertTrue(text.contains("<td>" + code + "</td>"), text);
        assertTrue(text.contains("clara.klein@firma.example.org"), text);
        updateTask.setDryRun(false);
        updateTask.execute();
        ClearableRegistry.clearAll();
        Participant updated = Participant.findByToken(code, project);
        assertEquals("clara.klein@firma.example.org", updated.getEmailAddress());
        assertEquals(2, Participant.getAll(project).size());
    }

    @Test
    void overwritingImportRegistersARowBeyondTheChosenParticipantsByItsPseudonym() throws Exception {
        Evaluation panel = Evaluation.create("Nachbefragung", project.getArea(), GlobalEvaluation.NONE);
        panel.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
        panel.setSurveyType(SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES);
        panel.setLanguages(new ArrayList<>(List.of(Language.getDefaultLanguage())));
        panel.save();
        Course.createOffline(panel, "Welle 1");
        String last = Messages.getString("tablemodelparticipant.colname.lastname");
        String mail = Messages.getString("tablemodelparticipant.colname.emailaddress");
        String pseudonym = Messages.getString("tablemodelparticipant.colname.pseudonym");
        ParticipantImportModel2 model = new ParticipantImportModel2();
        model.columns = Participant.buildActions(panel, PseudonymMode.NEW_PSEUDONYMS);
        readFile(model, columns(model.columns, last, mail), "Nachname;E-Mail", "Muster;anna.muster@example.org");
        new ImportParticipantsTask(model, panel).execute();
        // The overwriting import: the participant chosen in its step, then a file with one row
        // more, which carries its own pseudonym.
        ParticipantImportModel2 again = new ParticipantImportModel2();
        again.columns = Participant.buildActions(panel, PseudonymMode.NEW_PSEUDONYMS);
        readFile(again, columns(again.columns, last, mail, pseudonym), "Nachname;E-Mail;Pseudonym",
                "Muster;anna.neu@example.org;", "Klein;clara.klein@example.org;klein2024");
        again.participants = new ArrayList<>(Participant.getAll(panel));
        ImportParticipantsTask task = new ImportParticipantsTask(again, panel);
        task.setParticipants(again.participants);
        task.execute();
        ClearableRegistry.clearAll();
        List<Participant> stored = Participant.getAll(panel);
        assertEquals(List.of("anna.neu@example.org", "clara.klein@example.org"),
                stored.stream().map(Participant::getEmailAddress).collect(Collectors.toList()));
    }

    @Test
    void newCategoryKeepsItsNameAndCodePlanPrefix() throws Exception {
        // A project with categories told apart by the free column that the key column dialog names.
        Evaluation seminars = Evaluation.create("Seminarbewertung", project.getArea(), GlobalEvaluation.NONE);
        seminars.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
        seminars.setSurveyType(SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT);
        seminars.setLanguages(new ArrayList<>(List.of(Language.getDefaultLanguage())));
        // What the key column dialog stores for the name "Seminar".
        seminars.setFreeColumnName(1, "Seminar");
        seminars.setKeyColumnName(1, "Seminar");
        seminars.registerKeyColumn("Seminar");
        seminars.save();
        // The project selection's other project, opened in place of the panel study and back.
        SurveyTestSupport.closeProject();
        SurveyTestSupport.openProject(app, seminars);
        try {
            // The categories page's "Neu" dialog; its "Anlegen" button queues this task.
            CreateCategoryTask dialog = new CreateCategoryTask();
            dialog.apply(List.of());
            dialog.model.nameField.setText("Statistik I");
            dialog.model.codePlanField.setText("st1_");
            dialog.model.rows[dialog.model.getFreeColumnIndex() - 1].setValue("STAT1");
            ActionRunner.runAndWait(new CreateDialogTask(dialog));
        } finally {
            SurveyTestSupport.closeProject();
            SurveyTestSupport.openProject(app, project);
        }
        ClearableRegistry.clearAll();
        Course stored = seminars.getCourses().get(0);
        assertEquals("Statistik I", stored.getName15());
        assertEquals("st1_", stored.getCodePrefix());
    }

    @Test
    void freeColumnTickedInTheColumnMenuIsShownWhenThePageIsBuiltAgain() {
        ParticipantView page = new ParticipantView();
        page.createContent();
        // A free column named in the "Merkmale" tab after the page was built: hidden until ticked.
        Participant.setFreeLabel(2, "Standort");
        page.refresh();
        AbstractDataTableModel<Participant> table = page.onLeave();
        assertEquals(-1, table.findColumn("Standort"));
        TableColumn2<?> free = List.of(((ParticipantTableModel2) table).getColumns()).stream()
                .filter(c -> "Standort".equals(c.getName3())).findFirst().orElseThrow();
        // Ticked in the page's column menu, as its check box item does.
        new ColumnToggleListener2(page.columnMenu, free, new JCheckBoxMenuItem("Standort", true)).actionPerformed(null);
        assertTrue(table.findColumn("Standort") >= 0);
        // The page as the next start of the client builds it, from the saved column selection.
        ParticipantView again = new ParticipantView();
        again.createContent();
        again.refresh();
        assertTrue(again.onLeave().findColumn("Standort") >= 0);
    }

    @Test
    void waveColumnUntickedInTheColumnMenuStaysHiddenWhenThePageIsBuiltAgain() {
        // The waves' side tab "Merkmale" is asked why it can't open before it is first built; a
        // free column of the waves, as that tab stores it.
        assertNull(new ColumnSelectionPanel().getDisabledReason());
        Application.getDatabase().setFreeColumn(3, "Termin");
        SurveyView page = new SurveyView();
        page.createContent();
        page.refresh();
        SurveyTableModel table = (SurveyTableModel) page.onLeave();
        TableColumn2<?> wave = table.createColumns().stream()
                .filter(c -> "Termin".equals(c.getName3())).findFirst().orElseThrow();
        // Ticked, then unticked in the page's column menu, as its check box item does.
        new ColumnToggleListener2(page.columnMenu, wave, new JCheckBoxMenuItem("Termin", true)).actionPerformed(null);
        new ColumnToggleListener2(page.columnMenu, wave, new JCheckBoxMenuItem("Termin", false)).actionPerformed(null);
        assertEquals(-1, table.findColumn("Termin"));
        // The page as the next start of the client builds it, from the saved column selection.
        SurveyView again = new SurveyView();
        again.createContent();
        again.refresh();
        assertEquals(-1, again.onLeave().findColumn("Termin"));
    }

    @Test
    void newParticipantDialogHasTheFieldOfAFreeColumnNamedAfterItWasBuilt() throws Exception {
        // The participant page's "Neu" dialog, made with the page; then a free column is named.
        CreateParticipantTask dialog = new CreateParticipantTask();
        Participant.setFreeLabel(4, "Etage");
        try {
            dialog.apply(List.of());
            Component[] form = dialog.model.getPanel().getComponents();
            for (int i = 0; i < form.length - 1; i++) {
                if (form[i] instanceof JLabel && "Etage:".equals(((JLabel) form[i]).getText())) {
                    ((GenericTextField) form[i + 1]).setText("3. OG");
                }
            }
            ActionRunner.runAndWait(new CreateDialogTask(dialog));
            ClearableRegistry.clearAll();
            Participant stored = Participant.getAll(project).stream()
                    .filter(p -> "3. OG".equals(p.getFreeValue(4))).findFirst().orElseThrow();
            stored.delete();
        } finally {
            Participant.setFreeLabel(4, null);
        }
    }

    @Test
    void waveImportAddsNewWavesAndRefusesAKnownName() throws Exception {
        CsvImportModel model = new CsvImportModel(project);
        QuestionnaireImportTask2 task = new QuestionnaireImportTask2(model, project);
        List<ImportColumn<Course, DateRangeSettings>> all = CsvImportWizard.createColumns(model);
        readFile(model, all.subList(0, 2), "Name;Prefix", "Welle 2;wb_", "Welle 1;wc_");
        task.setReimport(true);
        task.execute();
        assertEquals(1, model.getErrorCount(), model.getErrorReport());
        task.setReimport(false);
        task.execute();

        ClearableRegistry.clearAll();
        List<String> waves = project.getCourses().stream().map(Course::getName15).sorted().collect(Collectors.toList());
        assertEquals(List.of("Welle 1", "Welle 2"), waves);
    }

    /**
     * The anonymous invitation names the project as $$projekt$$ in its subject and by the bundle's
     * name for the project placeholder in its text: the project's name fills both.
     */
    @Test
    void theInvitationTemplateNamesTheProjectInSubjectAndText() {
        assertEquals("Die Befragung Panelstudie ist online, Sie können jetzt teilnehmen.",
                SettingSupport.fillProject(MailTemplate.anonymousInvitation.getDescription(), project));
        assertTrue(SettingSupport.fillProject(MailTemplate.anonymousInvitation.getKey(), project)
                .contains("ist die Befragung Panelstudie online."));
    }

    @Test
    @SuppressWarnings("unchecked")
    void wavesCatalogArrowsMoveTheSelectedCatalogAndStoreTheOrder() throws Exception {
        List<FragenkatalogQuestionCatalog> catalogs = new ArrayList<>();
        for (String name : List.of("Grunddaten", "Lehre", "Ausstattung")) {
            catalogs.add(FragenkatalogQuestionCatalog.create(name, project, "", "", 0));
        }
        Course wave = Course.createOffline(project, "Welle 3");
        wave.addGroups(catalogs);
        wave.save();
        // "Befragungen", the wave clicked, its tab "Fragenkataloge" with the arrows beside "Ausgewählt".
        SurveyView page = new SurveyView();
        page.createContent();
        page.refresh();
        SurveyTestSupport.click(page, wave);
        CatalogueAssignmentTab tab = (CatalogueAssignmentTab) page.onEnter().get(0);
        AssignmentPanel2<FragenkatalogQuestionCatalog> lists = (AssignmentPanel2<FragenkatalogQuestionCatalog>) tab.getComponent().getComponent(1);
        tab.refresh();
        // The up and the down arrow are the panel's last two buttons.
        AbstractButton up = (AbstractButton) lists.getComponent(lists.getComponentCount() - 2);
        AbstractButton down = (AbstractButton) lists.getComponent(lists.getComponentCount() - 1);
        // "Grunddaten" up (it is first already), then down; "Ausstattung" up.
        lists.selectedList.setSelectedValue(catalogs.get(0), false);
        up.doClick();
        down.doClick();
        lists.selectedList.setSelectedValue(catalogs.get(2), false);
        up.doClick();
        List<FragenkatalogQuestionCatalog> moved = List.of(catalogs.get(1), catalogs.get(2), catalogs.get(0));
        // The tab left and entered again, then the wave as the next start reads it.
        tab.refresh();
        assertEquals(moved, lists.getSelectedItems());
        ClearableRegistry.clearAll();
        assertEquals(List.of("Lehre", "Ausstattung", "Grunddaten"), Course.findById(wave.getId()).getAdditionalGroups().stream()
                .map(FragenkatalogQuestionCatalog::getName7).collect(Collectors.toList()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void wavesCatalogDraggedIntoTheSelectedListIsStored() throws Exception {
        FragenkatalogQuestionCatalog dragged = FragenkatalogQuestionCatalog.create("Ziehbogen", project, "", "", 0);
        Course wave = Course.createOffline(project, "Welle 4");
        // "Befragungen", the wave clicked, its tab "Fragenkataloge": the catalog dragged with the mouse to "Ausgewählt".
        SurveyView page = new SurveyView();
        page.createContent();
        page.refresh();
        SurveyTestSupport.click(page, wave);
        CatalogueAssignmentTab tab = (CatalogueAssignmentTab) page.onEnter().get(0);
        AssignmentPanel2<FragenkatalogQuestionCatalog> lists = (AssignmentPanel2<FragenkatalogQuestionCatalog>) tab.getComponent().getComponent(1);
        tab.refresh();
        JFrame frame = new JFrame();
        Point[] points = {null, new Point(20, 20)};
        SwingUtilities.invokeAndWait(() -> {
            frame.add(tab.getComponent());
            frame.setBounds(0, 0, 800, 500);
            frame.setVisible(true);
            frame.validate();
            points[0] = lists.availableList.indexToLocation(lists.availableList.getModel().indexOf(dragged));
            SwingUtilities.convertPointToScreen(points[0], lists.availableList);
            SwingUtilities.convertPointToScreen(points[1], lists.selectedList);
        });
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(points[0].x + 10, points[0].y + 5);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(points[0].x + (points[1].x - points[0].x) * i / 10, points[0].y + (points[1].y - points[0].y) * i / 10);
        }
        robot.delay(300);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        frame.dispose();
        assertEquals(List.of(dragged), lists.getSelectedItems());
        ClearableRegistry.clearAll();
        assertEquals(List.of("Ziehbogen"), Course.findById(wave.getId()).getAdditionalGroups().stream()
                .map(FragenkatalogQuestionCatalog::getName7).collect(Collectors.toList()));
    }
}

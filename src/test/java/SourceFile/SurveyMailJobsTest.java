package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.openjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's main window on a one-wave project with known participants (two with an
 * e-mail address, one without) in a new survey database, mails sent to a loopback GreenMail
 * server: the projects and participant pages' tables, the e-mail perspective's dialog, the
 * reminder job of the project's jobs page, the response-rate job as the login server's job runner
 * runs it, and the response rate page's calculation.
 */
class SurveyMailJobsTest {

    @TempDir
    static File home;
    private static String savedHome;
    private static GreenMail smtp;
    private static Evaluation project;
    private static Course wave;
    private static MailSetting server;
    private static List<Participant> participants;
    private static QuestorProApplication app;

    @BeforeAll
    static void projectWithParticipants() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        area.save();
        Map<String, String> mail = Map.of("mailserver", "localhost", "mailserver.port", String.valueOf(smtp.getSmtp().getPort()),
                "trans_sec", TransportSecurity.NONE.getKey(), "uz.betreuer.senderaddress", "leiter@example.org",
                "uz.betreuer.sendername", "Leiter Institut");
        // The local e-mail settings that the account's personal settings take over, and the area's
        // setting of the jobs page's e-mail tab.
        mail.forEach((key, value) -> Config.setValue(key, value, false));
        server = MailSetting.create(area, "Institut", "", mail);

        // What the project dialog's task stores for one wave with known participants.
        project = Evaluation.create("Kundenbefragung", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        project.save();
        wave = Course.createOffline(project, "Kundenbefragung");
        // The main window of the project, as the project selection opens it; its account sends the
        // e-mail perspective's mails.
        SurveyTestSupport.openProject(app, project);
        // As the participant import stores them, each with its access token.
        List<AccessToken> tokens = Participant.generatePseudonyms(project, 3);
        String[][] rows = {{"Muster", "Anna", "anna.muster@example.org"}, {"Klein", "Clara", "clara.klein@example.org"},
                {"Beck", "Bernd", ""}};
        participants = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            participants.add(Participant.createFromValues(null, null, rows[i][0], rows[i][1], null, null, null, null, null, null,
                    null, rows[i][2], null, null, null, null, null, null, null, null, tokens.get(i), project));
        }
        // Anna's and Bernd's questionnaires came back on paper without crosses, as the paper insert
        // stores them with their access token.
        for (Participant answered : List.of(participants.get(0), participants.get(2))) {
            assertTrue(VoteRepository.insertVote(answered, answered.getPseudonym(), wave, -1, Language.getDefaultLanguage(), null) > 0);
        }
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        MailSender.settingKeys.forEach(key -> Config.setValue(key, null, false));
        smtp.stop();
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void emptyMailbox() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    /** The received mails, read with the program's javax.mail, by recipient. */
    private static Map<String, MimeMessage> received(int count) throws Exception {
        assertTrue(smtp.waitForIncomingEmail(5000, count), "mails received: " + smtp.getReceivedMessages().length);
        Map<String, MimeMessage> mails = new TreeMap<>();
        for (jakarta.mail.internet.MimeMessage message : smtp.getReceivedMessages()) {
            MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(GreenMailUtil.getWholeMessage(message).getBytes()));
            mails.put(((InternetAddress) mail.getRecipients(RecipientType.TO)[0]).getAddress(), mail);
        }
        return mails;
    }

    private static String text(MimeMessage mail) throws Exception {
        return ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent().toString().replace("\r", "");
    }

    @Test
    void participantPageListsTheParticipantsWithTheirPseudonymAsFilesGiveIt() {
        ParticipantView page = new ParticipantView();
        page.createContent();
        AbstractDataTableModel<Participant> table = page.onLeave();
        // The page's reload ends with the table's selection step, which must keep the loaded rows.
        page.reload2();
        assertEquals(3, table.getRowCount());
        String pseudonym = Messages.getString("tablemodelparticipant.colname.pseudonym");
        int column = table.findColumn(pseudonym);
        Participant first = table.getRowObject(0);
        // Without the project's prefix, as the update wizard's file matches it.
        assertEquals(first.getPseudonymText().substring((project.getId() + "_").length()), table.getValueAt(0, column));
        // Its side tab "Merkmale" (the participant fields) is asked why it can't open before it
        // is first built.
        assertNull(new ParticipantColumnEditView().getDisabledReason());
        // A free column named there, then filled by the mass change on all rows selected: the
        // refreshed table has it with each row's value (hidden until ticked in its column menu,
        // as columns new to the table are).
        Participant.setFreeLabel(1, "Abteilung");
        List<Participant> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getRowObject(row));
        }
        page.restoreSelection(rows);
        for (Participant p : rows) {
            p.setFreeValue(1, "Vertrieb");
            p.save();
        }
        page.refresh();
        TableColumn2<?> free = List.of(((ParticipantTableModel2) table).getColumns()).stream()
                .filter(c -> "Abteilung".equals(c.getName3())).findFirst().orElseThrow();
        for (int row = 0; row < table.getRowCount(); row++) {
            assertEquals("Vertrieb", free.getValue(row));
        }
    }

    @Test
    void participantKeepsItsPlaceInTheWavesEventsWhenItsPseudonymIsRead() {
        // The participant page's delete dialog asks each wave for its printed participants, which the
        // wave's event cache keeps by participant; a participant read afresh resolves its pseudonym
        // only when the table first shows it.
        ClearableRegistry.clearAll();
        Participant clara = Participant.loadFromDB2(participants.get(1).getId());
        Set<Participant> events = new HashSet<>(List.of(clara));
        clara.getPseudonym();
        assertTrue(events.contains(clara));
    }

    @Test
    void accessDataMailShowsNoPrintedQuestionnaireOnTheParticipantPage() {
        // The access data wizard's mailer (as EmailCheckTask2 makes it for the wave) marks Clara,
        // who has not answered, as sent her access data.
        new AccessDataEmailBase(wave, ProcessFlag.ACCESS_DATA_EMAIL_SENT).sendMail(participants.get(1));
        // The participant page's status column, on her and her wave read afresh.
        ClearableRegistry.clearAll();
        Participant clara = Participant.loadFromDB2(participants.get(1).getId());
        Course course = Application.getDatabase().getCourses().get(0);
        assertEquals(Messages.getString("participant.notparticipated"), clara.getStatus(course).toString());
    }

    @Test
    void projectsPageListsTheProjectsOfTheArea() {
        // The main window's "Projekte" page, reloaded as its refresh does.
        ProjectView page = new ProjectView();
        page.createContent();
        AbstractDataTableModel<Evaluation> table = page.onLeave();
        page.reload2();
        assertEquals(1, table.getRowCount());
        assertEquals(project, table.getRowObject(0));
    }

    @Test
    void emailPerspectiveSendsEachSelectedParticipantHisMail() throws Exception {
        // The e-mail perspective's dialog on the whole participant table.
        GenericEmailDialog dialog = new GenericEmailDialog();
        assertNull(dialog.check(participants));
        dialog.apply(participants);
        assertEquals(List.of("anna.muster@example.org", "clara.klein@example.org"), List.of(dialog.form.getRecipientArray()));
        dialog.form.setSubjectText("Befragung " + Messages.getDdValueFormatted("project", true));
        dialog.form.setBodyText("Hallo " + Messages.getDdValueFormatted(SettingSupport.firstNameVar, true) + ",\nbitte nehmen Sie teil.");
        assertNull(dialog.form.validateInput());
        MailAction task = (MailAction) dialog.getAction();
        // Without the report dialog that the main window shows when the task has finished.
        task.setFinishedListener(null);
        ActionRunner.runAndWait(task);

        Map<String, MimeMessage> mails = received(2);
        assertEquals(List.of("anna.muster@example.org", "clara.klein@example.org"), List.copyOf(mails.keySet()));
        MimeMessage clara = mails.get("clara.klein@example.org");
        assertEquals("Befragung Kundenbefragung", clara.getSubject());
        assertEquals("leiter@example.org", ((InternetAddress) clara.getFrom()[0]).getAddress());
        assertEquals("Hallo Clara,\nbitte nehmen Sie teil.", text(clara).strip());
    }

    @Test
    void reminderJobMailsOnlyTheParticipantsWhoHaveNotAnswered() throws Exception {
        // The reminder and access-password types are registered only with the online portal's
        // licence; the job is stored as a registered type and the reminder type makes and sends
        // its mails, as ServerJob.execute does.
        ServerJob job = ServerJob.create(project, ResponseRateTask.class);
        ParticipantTaskSettings settings = new ParticipantTaskSettings();
        settings.title = "Erinnerung: " + Messages.getDdValueFormatted("project", true);
        settings.folderName = "Ihr Kennwort: " + Messages.getDdValueFormatted("pseudonym", true);
        settings.setWaveNumber(wave.getIdChecked());
        settings.setFilterType(ParticipantSelection.NOT_ANSWERED.getDbId());
        job.setConfig(ParticipantTaskSettings.serialize(settings));
        job.setMailSetting(server);
        job.save();
        NotAnsweredReminderJob reminder = new NotAnsweredReminderJob();
        List<MailJob> mails = reminder.createMails(job);
        // Anna has answered; Bernd has answered and has no address.
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).send(job).getMessage().contains("example.org"));
        mails.get(0).saveSettings(job);

        Map<String, MimeMessage> received = received(1);
        assertEquals(List.of("clara.klein@example.org"), List.copyOf(received.keySet()));
        MimeMessage clara = received.get("clara.klein@example.org");
        assertEquals("Erinnerung: Kundenbefragung", clara.getSubject());
        assertEquals("Ihr Kennwort: " + participants.get(1).getPseudonym().getTextrep(), text(clara).strip());
        job.delete();
    }

    @Test
    void responseRateJobOfTheRunnerMailsTheReport() throws Exception {
        // What the response-rate job's settings dialog stores with its defaults: the account's
        // address in its "An" list, no copy, the texts with the project's rate, the wave; due now.
        ServerJob job = ServerJob.create(project, ResponseRateTask.class);
        ResponseRateSettings settings = new ResponseRateSettings();
        settings.title = "Rücklaufbericht";
        settings.folderName = "Rücklauf im Projekt " + Messages.getDdValueFormatted("project", true) + "\n"
                + Messages.getDdValueFormatted("projektruecklauf", true);
        settings.extraRecipients = new ArrayList<>();
        settings.mailAddresses = new ArrayList<>(List.of("leiter@example.org"));
        settings.reportType = "";
        settings.sortOrder = 0;
        settings.surveyIds = new ArrayList<>(List.of(wave.getIdChecked()));
        job.setConfig(ResponseRateSettings.toJson(settings));
        job.setMailSetting(server);
        job.setNextCollectTime(Instant.now().minusSeconds(1));
        job.save();

        new ServerJobRunner().tick();

        // The "An" list's address gets the report, its rates as plain text.
        Map<String, MimeMessage> mails = received(1);
        assertEquals(List.of("leiter@example.org"), List.copyOf(mails.keySet()));
        assertEquals("Rücklaufbericht", mails.get("leiter@example.org").getSubject());
        String report = text(mails.get("leiter@example.org"));
        assertTrue(report.startsWith("Rücklauf im Projekt Kundenbefragung\nRücklauf: "), report);
        assertFalse(report.contains("<"), report);

        // Within the minute, the client program (its own copy of the job) stores a new subject,
        // a copy address and "Sofort"; the runner must send and keep what the client stored.
        smtp.purgeEmailFromAllMailboxes();
        settings.title = "Rücklaufbericht neu";
        settings.extraRecipients = new ArrayList<>(List.of("team@example.org"));
        try (AbstractQuery update = Initializer.getDbmsConfig().createQuery("UPDATE serverjob SET config=?, nextcollect=? WHERE id=?")) {
            update.setString(1, ResponseRateSettings.toJson(settings));
            update.setTimestamp(2, java.sql.Timestamp.from(Instant.now().minusSeconds(1)));
            update.setIntParam(3, job.getId());
            update.executeUpdate();
        }
        new ServerJobRunner().tick();
        // One mail to the "An" address with the copy address in its CC, delivered to both.
        MimeMessage copied = received(2).get("leiter@example.org");
        assertEquals("Rücklaufbericht neu", copied.getSubject());
        assertEquals("team@example.org", ((InternetAddress) copied.getRecipients(RecipientType.CC)[0]).getAddress());
        ClearableRegistry.clearAll();
        assertEquals("Rücklaufbericht neu", ResponseRateSettings.fromJson(ServerJob.findById(job.getId()).getConfig()).title);
    }

    @Test
    void rawDataJobOfTheRunnerMailsTheExport() throws Exception {
        // The jobs page's "Rohdaten versenden": its settings dialog opens on the new job.
        ServerJob job = ServerJob.create(project, RawDataSendAction.class);
        JobEditorPanel editor = job.getType().createEditorPanel();
        editor.initLayout();
        editor.setJob(job);
        // What the dialog stores: the texts, the "An" list, the wave and the export settings.
        RawDataParams params = new RawDataParams();
        params.title = "Rohdaten " + Messages.getDdValueFormatted("project", true);
        params.folderName = "Anbei die Rohdaten.";
        params.labels = new ArrayList<>(List.of("leiter@example.org"));
        params.categoryId = wave.getIdChecked();
        params.settings = new JSONObject();
        // The export settings' file name pattern as the dialog stores it when left as it is.
        params.filenamePattern = RawDataExportSettings.BROWSER_FILENAME_PATTERN.getValue(
                new MultiLanguageJsonStore(params.settings, project, List.of(Language.getDefaultLanguage())));
        job.setConfig(RawDataParams.toJson(params));
        job.setMailSetting(server);
        job.setNextCollectTime(Instant.now().minusSeconds(1));
        job.save();

        new ServerJobRunner().tick();

        MimeMessage mail = received(1).get("leiter@example.org");
        assertEquals("Rohdaten Kundenbefragung", mail.getSubject());
        assertEquals("Anbei die Rohdaten.", text(mail).strip());
        // The pattern names the wave's code plan prefix, w1_ for the project's first wave.
        assertEquals("w1_.zip", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
    }

    @Test
    void jobsPageCreateButtonPassesItsCheck() {
        // A create button of the project's jobs page ("Rücklauf melden"), nothing selected: its
        // check before the new job's settings dialog opens. A refusal shows an error dialog.
        ProjectJobsPanel page = new ProjectJobsPanel();
        page.createContent();
        ConfiguredJobTab create = new ConfiguredJobTab(page, JobFactoryRegistry.getInstance().getFactory(ResponseRateTask.class));
        create.apply(page.getSelectedItems());
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), create::validateInput));
    }

    @Test
    void recipientListDialogOfTheJobsKeepsItsOkButton() {
        // The "An" list of the jobs' e-mail tab: its dialog's button bar must take the list over.
        MailSettingsPanel3 list = new MailSettingsPanel3();
        List<String> buttons = new ArrayList<>();
        for (java.awt.Component c : ((java.awt.Container) list.createButtonPanel()).getComponents()) {
            if (c instanceof javax.swing.JButton && c.isVisible()) {
                buttons.add(((javax.swing.JButton) c).getText());
            }
        }
        assertTrue(buttons.contains(Messages.getString("dia.bt.ok")), buttons.toString());
    }

    @Test
    void mailLogOfAnAnonymousProjectStaysBehindItsLicence() throws Exception {
        // The one project type whose participant page has the mail log, in an area of its own; one
        // of its tokens mailed and logged as the token mails store it.
        Area2 area = Area2.create("Umfragen", Area2.getRoot());
        area.save();
        Evaluation anonymous = Evaluation.create("Anonyme Umfrage", area, GlobalEvaluation.NONE);
        anonymous.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        anonymous.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        anonymous.setLanguages(List.of(Language.getDefaultLanguage()));
        anonymous.save();
        Course.createOffline(anonymous, "Anonyme Umfrage");
        AccessToken token = Participant.generatePseudonyms(anonymous, 1).get(0);
        TokenMailLog.fromData(new TokenMailLogData("anna.muster@example.org", token.getTextrep(), new java.sql.Timestamp(System.currentTimeMillis()), 0));
        SurveyTestSupport.closeProject();
        SurveyTestSupport.openProject(app, anonymous);
        try {
            // Without the TOKEN_MAIL_LOG licence the participant page builds no mail log tab, and
            // the page's own load lists no row.
            assertTrue(new ParticipantPage2().buildTabs(ParticipantType.ANONYMOUS_NOGROUPS).isEmpty());
            MailLogPage page = new MailLogPage();
            page.initView();
            page.refresh();
            assertEquals(0, page.onLeave().getRowCount());
        } finally {
            SurveyTestSupport.closeProject();
            SurveyTestSupport.openProject(app, project);
        }
    }

    @Test
    void responseRateCountsTheAnswerAgainstAllParticipants() throws Exception {
        // The response rate page's calculation (its view's pre-task).
        ReturnRateTask2 rate = new ReturnRateTask(null, project, ReturnRateTask2.ALL_SURVEYS);
        ActionRunner.runAndWait(rate);
        assertEquals(3, rate.getTotal());
        assertEquals(2, rate.getCount(ResponseCountType.ALL));
        assertEquals(2, rate.getCount(ResponseCountType.PAPER));
        assertEquals(2.0 / 3, rate.getRate(ResponseCountType.ALL), 1e-9);
    }

    @Test
    void templatesOfANewProjectAreProgramTemplatesAndAnEditedSubjectIsStored() throws Exception {
        // "Neues Projekt" in an area of its own: the dialog's task, then the new project opened in
        // this start.
        Area2 area = Area2.create("Nachbarschaft", Area2.getRoot());
        area.save();
        NewProjectDialog dialog = new NewProjectDialog(area);
        dialog.onShow();
        dialog.nameField.setText("Nachbarschaftsumfrage 2026");
        dialog.modeSelector.setSelectedCategory(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        assertTrue(dialog.validateInput());
        Task task = dialog.createTask();
        ActionRunner.runAndWait(task);
        Evaluation created = task.getTarget();
        SurveyTestSupport.closeProject();
        SurveyTestSupport.openProject(app, created);
        try {
            // E-Mail > Vorlagen: each built-in template shown as a program template.
            EmailTemplateView page = new EmailTemplateView();
            page.createContent();
            page.refresh();
            AbstractDataTableModel<MailTemplate> table = page.onLeave();
            TableColumn2<?> kind = List.of(table.getColumns()).stream()
                    .filter(c -> c.getName3().equals("Art der Vorlage")).findFirst().orElseThrow();
            assertTrue(table.getRowCount() > 1);
            for (int row = 0; row < table.getRowCount(); row++) {
                assertEquals("Programmvorlage", kind.getValue(row));
            }
            // The first row clicked: its name is locked, its subject typed; the next row clicked.
            MailTemplate template = table.getRowObject(0);
            SurveyTestSupport.click(page, template);
            JComponent editor = page.getTitle().getPanel();
            assertFalse(((JTextField) after(editor, "Name")).isEditable());
            ((JTextField) after(editor, "Betreff")).setText("Einladung: $$projekt$$");
            SurveyTestSupport.click(page, table.getRowObject(1));
            try (AbstractQuery query = Initializer.getDbmsConfig().createQuery(
                    "SELECT subject, type FROM mailtemplate WHERE name=? AND evalid=?")) {
                query.setString(1, template.getName());
                query.setIntParam(2, created.getDbId());
                ResultSetWrapper row = query.executeQuery();
                assertTrue(row.next());
                assertEquals("Einladung: $$projekt$$", row.getString("subject"));
                assertEquals(TemplateType.PREDEFINED.getCode(), row.getInt("type"));
            }
        } finally {
            SurveyTestSupport.closeProject();
            SurveyTestSupport.openProject(app, project);
        }
    }

    /** The field placed after the label with the given text. */
    private static Component after(JComponent panel, String label) {
        List<Component> fields = List.of(panel.getComponents());
        for (int i = 0; i < fields.size() - 1; i++) {
            if (fields.get(i) instanceof JLabel l && label.equals(l.getText())) {
                return fields.get(i + 1);
            }
        }
        throw new AssertionError("no field after " + label);
    }
}

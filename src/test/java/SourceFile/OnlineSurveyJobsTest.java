/*
 * Builds one survey database in a temporary home for the whole class. It holds an area, an
 * anonymous one-wave project, its wave and a questionnaire, and the project is opened. The tests
 * then call the tasks and page methods that the program's dialogs and tiles call, and read the
 * results back from the wave's row, the project's settings or the portal's replies. Tests that
 * need the portal start a PortalStandIn HTTP server on a free loopback port or point the base URL
 * at a fixed local port, with plain http allowed through klops.allow.http. All tests share the
 * project, so settings one test stores, such as the password mode, stay for the others.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;
import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mindrot.jbcrypt.BCrypt;
import portalstandin.PortalStandIn;

/**
 * The survey program's online jobs on a project made as the survey program makes it (an anonymous
 * one-wave project in an area of a new survey database, its wave given a questionnaire with a
 * question): the tasks that the publishing page's dialogs hand on (online status, start and end
 * times), the portal's test mail of the global portal settings, sent through the portal stand-in
 * on the loopback interface to a GreenMail SMTP server, and the remote check of the portal texts
 * page against the stand-in.
 */
class OnlineSurveyJobsTest {

    /**
     * Becomes user.home and holds the survey database.
     */
    @TempDir
    static File home;
    /**
     * user.home before the run, put back in close.
     */
    private static String userHome;
    /**
     * The wave and its id; the id lets storedStatus read the wave's row without going through the
     * object.
     */
    private static Course wave;
    private static int waveId;

    @BeforeAll
    static void projectWithQuestionnaire() throws Exception {
        // Redirected before the application object is built.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        // The survey database is a file database named survey in the temporary folder, made with
        // the exam program's helper.
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "survey"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // As the login server prepares a new database (ZensusServer.createFirstAccount).
        Initializer.getDbmsSettings().nextSequence("fachseq");
        // Loaded before the project is created, since create is handed GlobalEvaluation.NONE.
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        // As CreateProjectTask makes an anonymous project with one wave and one questionnaire.
        Evaluation project = Evaluation.create("Online-Umfrage", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.save();
        wave = Course.createOffline(project, "Online-Umfrage");
        waveId = wave.getId();
        // The project is opened before the questionnaire is made; the questionnaire and the wave
        // then refer to the open project.
        SurveyTestSupport.openProject(app, project);
        FragenkatalogQuestionCatalog questionnaire = FragenkatalogQuestionCatalog.create("Zufriedenheit",
                Language.getDefaultLanguage(), project, "Zufriedenheit", "", 0, true);
        // A number question with bounds 0 and 120, so the questionnaire is not empty.
        Frage.createNumber("Wie alt sind Sie?", 0, questionnaire.getRootBlock(), 0, Boolean.FALSE, Boolean.FALSE, 0L, 120L);
        // The wave gets the questionnaire as its only catalog.
        wave.setCatalogs(List.of(questionnaire));
        wave.isClosed();
    }

    @AfterAll
    static void close() throws Exception {
        // Closes in reverse order: project, registries, database. Then the http permission is
        // cleared and user.home is put back.
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        Config.setValue("klops.allow.http", null, false);
        System.setProperty("user.home", userHome);
    }

    /** The wave as the database holds it: its state is dropped, so the next read loads it again. */
    private static Course stored() {
        // close() drops the wave's loaded state, so the next getter on this same object reads the
        // row again.
        wave.close();
        return wave;
    }

    /** The run status in the wave's row, read as Course reads it. */
    private static EvaluationStatus storedStatus() {
        // Reads the column with SQL instead of through Course, so that no cached state can hide
        // what the task stored; try-with-resources closes the query.
        try (AbstractQuery q = Initializer.getDbmsConfig().prepare("SELECT onlinerunstatus FROM veranstaltung WHERE id=?")) {
            q.setIntParam(1, waveId);
            ResultSetWrapper rs = q.executeQuery();
            assertTrue(rs.next(), "the wave is still stored");
            // getNullableInt keeps a NULL column as null for loadFromDB2.
            return EvaluationStatus.loadFromDB2(rs.getNullableInt("onlinerunstatus"));
        }
    }

    @Test
    void onlineStatusTaskPutsTheWaveOnlineAndTakesItOff() {
        // What OnlineStatusDialog.getAction hands on for the selected waves and the choice "online".
        OnlineStatusTask online = new OnlineStatusTask();
        // The two tasks differ only in the value given to setSendPush: true ends in RUN, false in
        // OFFLINE. Both take the wave through apply before execute.
        online.apply(List.of(wave));
        online.setSendPush(true);
        online.execute();
        assertEquals(EvaluationStatus.RUN, storedStatus());

        OnlineStatusTask offline = new OnlineStatusTask();
        offline.apply(List.of(wave));
        offline.setSendPush(false);
        offline.execute();
        assertEquals(EvaluationStatus.OFFLINE, storedStatus());
        // Taking the wave offline leaves no start date in its row.
        assertNull(stored().getOnlineStartDate());
    }

    @Test
    void startEndTimeTaskStoresBothTimesToTheMinute() {
        // Seconds and milliseconds are zeroed, so times stored to the minute compare equal. The
        // end is seven days later at 18:30.
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.DECEMBER, 14, 8, 30, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.DAY_OF_MONTH, 21);
        end.set(Calendar.HOUR_OF_DAY, 18);
        // What StartEndTimeDialog.getAction hands on for the selected waves and the picked times.
        StartEndTimeTask task = new StartEndTimeTask(null);
        // The argument of the constructor is passed as null, as it stands.
        task.setValues(List.of(wave), start.getTime(), end.getTime());
        task.execute();

        // Read after stored(), so the dates come from the row, not from the object's state.
        Course stored = stored();
        assertEquals(start.getTime(), stored.getOnlineStartDate());
        assertEquals(end.getTime(), stored.getOnlineFinishDate());
        // Between the two times, both included, the wave runs.
        assertEquals(EvaluationState.RUN, stored.getOnlineStatus(new Date(start.getTimeInMillis() + 60_000)));
        // One minute after the start and exactly at the end both count as running, so the end is
        // included.
        assertEquals(EvaluationState.RUN, stored.getOnlineStatus(end.getTime()));
    }

    @Test
    void portalTestMailIsSentThroughThePortal() throws Exception {
        // GreenMail takes a free port. PortalStandIn gets port 0, so it takes a free port too,
        // plus the SMTP host and port and the sender it sends with.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        HttpServer portal = PortalStandIn.start(0, "127.0.0.1:" + smtp.getSmtp().getPort(), "portal@example.org");
        // The finally block stops both servers even when an assertion fails.
        try {
            // The portal's address as the portal options page stores it; plain http only as allowed.
            Config.setValue("klops.allow.http", "true", false);
            PortalUrls.setBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            // What the test mail dialog of the portal's mail settings hands on.
            new PortalEmailTestTask(new PortalEmailSettings(), "anna.muster@example.org").execute();

            // Waits up to 5 seconds for the one test mail.
            assertTrue(smtp.waitForIncomingEmail(5000, 1), "no test mail received");
            var mail = smtp.getReceivedMessages()[0];
            assertEquals("anna.muster@example.org", mail.getAllRecipients()[0].toString());
            assertEquals("portal@example.org", mail.getFrom()[0].toString());
        } finally {
            portal.stop(0);
            smtp.stop();
        }
    }

    @Test
    void remoteCheckResetsThePortalsMessageCacheOfTheProject() throws Exception {
        // No SMTP target or sender: this test uses only the HTTP side.
        HttpServer portal = PortalStandIn.start(0, null, null);
        Config.setValue("klops.allow.http", "true", false);
        PortalUrls.setBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        // The portal texts page of the online settings, whose remote check runs when the main
        // window loses the focus: the portal accepts the signed list of the project's evaluations.
        WebMessagesPortalPage page = new WebMessagesPortalPage();
        // getTabs is called to build the page; its result is not used.
        page.getTabs();
        try {
            // The same action runs twice: once while the server runs, leaving resetFailed false,
            // and once after the server has stopped, setting it.
            page.resetAction.execute();
            assertFalse(page.resetFailed);
        } finally {
            portal.stop(0);
        }
        // Without the portal the page offers the manual reset.
        page.resetAction.execute();
        assertTrue(page.resetFailed);
    }

    /** The components of a type in a page, in the order the page lays them out. */
    private static <T> List<T> find(Container parent, Class<T> type) {
        // Unlike the other helpers, collects every match. A parent comes before its children, and
        // each subtree before later siblings; a match that is also a container is searched as
        // well.
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    @Test
    void onlineSettingsPageStoresTitleAndTexts() {
        // The basic settings page of the online settings, saved as the perspective saves its
        // active page (Executable.execute) when it is left or a preview starts.
        BasicSettingsPanel page = new BasicSettingsPanel();
        // initView builds the page and refresh loads it; the lookups by layout order below rely on
        // that.
        page.initView();
        page.refresh();
        // The title field is picked by its width of 50 columns. The first and third text areas are
        // the welcome and thank-you texts, in layout order.
        List<TextArea> texts = find(page, TextArea.class);
        JTextField title = find(page, JTextField.class).stream()
                .filter(f -> f.getColumns() == 50).findFirst().orElseThrow();
        title.setText("Umfrage 2026");
        texts.get(0).setText("Willkommen zur Umfrage!");
        texts.get(2).setText("Vielen Dank!");
        // Stores the page as the perspective does when the page is left.
        page.execute();

        Evaluation project = Application.getDatabase();
        // The title is read in the project's first language, the two texts in the canonical
        // language.
        assertEquals("Umfrage 2026", PageMessages.getMessageDefinition("QuestorBorder", "QuestorBorder.online.title")
                .readValue(project, project.getLanguages().get(0)));
        assertEquals("Willkommen zur Umfrage!", OnlineSettings.getWelcomeText(project, Language.CANONICAL_LANGUAGE));
        assertEquals("Vielen Dank!", OnlineSettings.getThankYouText(project, Language.CANONICAL_LANGUAGE));
    }

    @Test
    void onlineSettingsTileOpensOnItsBasicPageAndTheTombolaStaysLicensed() throws Exception {
        Config.setValue("klops.allow.http", "true", false);
        // A local port on which this test starts no server.
        PortalUrls.setBaseUrl("http://127.0.0.1:21580/");
        // The online settings tile as the main window builds and shows it: its first page, the
        // basic settings, is asked whether it may be shown before it is built.
        OnlineSettingsPerspective tile = new OnlineSettingsPerspective();
        // rebuild and refresh on the event thread, then the queued loaders, then one more empty
        // round on the event thread so the chosen view is in place before it is read.
        SwingUtilities.invokeAndWait(() -> {
            tile.rebuild();
            tile.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(() -> { });
        // Right after the view check, a new AdditionalSettingsPage, never shown, is asked for its
        // disabled reason, which must name the tombola feature's title.
        assertTrue(tile.getActiveView() instanceof BasicSettingsPanel, String.valueOf(tile.getActiveView()));
        // The tombola page refuses to be shown without its licence, which the demo mode lacks.
        assertTrue(new AdditionalSettingsPage().getDisabledReason().contains(Feature.TOMBOLA.getTitle()));
    }

    @Test
    void fontAndColourPageOpensOnTheInheritedDefaultsAndItsSwitchStoresThem() throws Exception {
        // The tile's page "Schrift und Farben" on a new database: the project inherits its styles
        // from the areas, and at the root area from the built-in defaults.
        Config.setValue("klops.allow.http", "true", false);
        // Same fixed local port as the tile test, with no server behind it.
        PortalUrls.setBaseUrl("http://127.0.0.1:21580/");
        OnlineSettingsPerspective tile = new OnlineSettingsPerspective();
        SwingUtilities.invokeAndWait(() -> {
            tile.rebuild();
            tile.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // The first StyleSettingsPanel in the tile, built by rebuild.
        StyleSettingsPanel page = find(tile, StyleSettingsPanel.class).get(0);
        // What the tile's switch to the page runs: the page's build, then its load task.
        page.createInitTask().execute();
        // Runs after the page's build task. The load fills the page with the inherited font size
        // "1", which the stylesheet test below shows as 1em.
        page.getPreTask().execute();
        assertEquals("1", WebStylesQuestor.getInstance().formatValue(WebStylesQuestor.fontSize, Application.getDatabase()));
        // Its switch "own fonts and colours" clicked: the inherited values are stored in the project.
        SwingUtilities.invokeAndWait(() -> find(page, javax.swing.JCheckBox.class).get(0).doClick());
        // After the click, the project holds its own copy: the switch, size "1" and the inherited
        // focus colour.
        Evaluation project = Application.getDatabase();
        assertTrue(WebStylesQuestor.useCustomColors.getBoolean(project));
        assertEquals("1", WebStylesQuestor.fontSize.readValue(project));
        assertEquals("e57500", WebStylesQuestor.focusColor.readValue(project));
    }

    @Test
    void questionnairePageSettingStoresTheProgressBarChoice() {
        Evaluation project = Application.getDatabase();
        // Read first, so the test works whichever way the setting starts, also if another test has
        // changed it.
        boolean shown = PortalSettings.progressBar.getBoolean(project);
        // The questionnaire settings page: its row "progress bar" selected, its check box clicked.
        ParamSettingsView page = new ParamSettingsView(PortalSettings.getInstance());
        // init builds the view and showItem selects the progress bar row, so toggleBoolean flips
        // exactly that setting.
        page.init();
        page.showItem(PortalSettings.progressBar);
        page.paramModel.toggleBoolean();
        assertEquals(!shown, PortalSettings.progressBar.getBoolean(project));
    }

    @Test
    void questionnaireStylesheetCarriesTheFontAndColourSettings() {
        // The stylesheet that the layout page's reset puts into its CSS editor
        // (CustomLayoutPanel.resetCss): the static rules, then the template with the default font
        // and colour values put in.
        String css = WebStylesQuestor.getInstance().applyFallbacks((Evaluation) null);
        // The project given is null, so only the built-in defaults are filled into the template.
        assertTrue(css.contains("font-family: var(--font-family)"), css);
        assertTrue(css.contains("--font-size: 1em;"), css);
        assertTrue(css.contains("--focus: #e57500;"), css);
        // No placeholder of the form __NAME__ may be left, so every slot in the template got a
        // value.
        assertFalse(css.matches("(?s).*__[A-Z_]+__.*"), css);
    }

    @Test
    void fixedPasswordGivesAccessModeAndLoginUrl() {
        Config.setValue("klops.allow.http", "true", false);
        PortalUrls.setBaseUrl("http://127.0.0.1:21580/");
        Evaluation project = Application.getDatabase();
        // What the access page's option "fixed password" and its save button store
        // (AccessTokenPanel: confirmAccessChange, validateFixedPassword, saveAccessMode).
        PasswordUtils.setPasswordMode(project, PracticeTokenMode.FIXED_PASS);
        // Mode, then password, then the expiry for that mode, the order in which the page saves
        // them.
        PasswordUtils.setFixedPassword(project, "Sommer26");
        PasswordUtils.setExpiry(project, PracticeTokenMode.FIXED_PASS);

        assertEquals(PracticeTokenMode.FIXED_PASS, PasswordUtils.getPasswordMode(project));
        assertEquals("Sommer26", PasswordUtils.getFixedPassword(project));
        // More than a year from now. The 365L makes the product a long: 31,536,000,000 ms, far
        // beyond the int range.
        assertTrue(AccessToken.findUniversal(project).getExpires() > System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        // The login URL the page shows: a short link to the login page on the portal.
        String url = PasswordUtils.getLoginUrl(project, null);
        // A short link under /l/ on the configured base. The second call gives the same URL, so
        // the link is made once and reused.
        assertTrue(url.matches("http://127\\.0\\.0\\.1:21580/l/\\w+"), url);
        assertEquals(url, PasswordUtils.getLoginUrl(project, null));
    }

    @Test
    void tokenWizardStoresTheTokensItWrites(@TempDir File dir) throws Exception {
        Evaluation project = Application.getDatabase();
        // Stored before the wizard runs, so the tokens it makes belong to this mode.
        PasswordUtils.setPasswordMode(project, PracticeTokenMode.GLOBAL_TOKEN);
        // What the token wizard's steps collect: three tokens into a text file.
        TokenWizard wizard = new TokenWizard();
        TokenWizardData data = new TokenWizardData();
        data.type = TokenType.ASCII_TOKENS;
        data.file = new File(dir, "kennwoerter.txt");
        data.count = 3;
        // Empty templates, set in one chained assignment; only the file and the count matter to
        // the assertions.
        data.titleTemplate = data.textTemplate = data.headerTemplate = data.footerTemplate = "";
        wizard.model = data;
        // The wizard's action runs from the model alone, with no steps shown.
        wizard.getAction().execute();

        // All three new tokens are stored and still unused.
        assertEquals(3, project.getUnusedTokenCount());
        String written = java.nio.file.Files.readString(data.file.toPath());
        for (AccessToken token : PasswordUtils.getAllTokenEntries(project)) {
            // Each stored token is looked for in the file without its prefix.
            assertTrue(written.contains(PasswordUtils.stripPrefix(token.getTextrep())), written);
        }
    }

    @Test
    void dataAccessShortLinkAndPortalAccount() throws Exception {
        Config.setValue("klops.allow.http", "true", false);
        PortalUrls.setBaseUrl("http://127.0.0.1:21580/");
        // The short link of the data access page, through its change dialog.
        ShortLinkPanel links = new ShortLinkPanel();
        links.initView();
        links.refresh();
        ShortlinkEditDialog change = new ShortlinkEditDialog(ShortlinkMode.RESULT);
        // The pending text is set before onShow, so the dialog opens on it; once validateInput
        // accepts it, a fresh refresh shows the link under /qrl/.
        change.setPendingText("umfrage2026");
        change.onShow();
        assertTrue(change.validateInput());
        links.refresh();
        assertEquals("http://127.0.0.1:21580/qrl/umfrage2026", links.shortLink);

        // The settings page of the detail reports loads its stored settings, a number field
        // without a maximum among them, as the page's pre-task does when it is shown.
        DetailEvaluationSettings2 details = new DetailEvaluationSettings2();
        // initView, then the pre-task, as when the page is shown; afterwards the table belongs to
        // the open project.
        details.initView();
        details.getPreTask().execute();
        assertEquals(Application.getDatabase(), details.table.getEvaluation());

        // A portal account made in the new account dialog of the portal accounts.
        DefaultPortalAccountEditor dialog = new DefaultPortalAccountEditor();
        // By layout order, text fields 0 and 3 of the editor's panel take the login and the
        // password.
        List<JTextField> fields = find(dialog.model.getPanel(), JTextField.class);
        fields.get(0).setText("leitung");
        fields.get(3).setText("Portal-Kennwort1");
        dialog.create(null);
        // Looked up by the login with the project's prefix added, as create stores it.
        PortalAccount account = PortalAccount.findByLogin(PortalAccount.withPrefix("leitung", Application.getDatabase()));
        // The password is kept as a BCrypt hash, which checkpw matches against the entered text.
        assertTrue(BCrypt.checkpw("Portal-Kennwort1", account.getPasswordRep()), account.getPasswordRep());
    }
}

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
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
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

    @TempDir
    static File home;
    private static String userHome;
    private static Course wave;
    private static int waveId;

    @BeforeAll
    static void projectWithQuestionnaire() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "survey"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // As the login server prepares a new database (ZensusServer.createFirstAccount).
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        // As CreateProjectTask makes an anonymous project with one wave and one questionnaire.
        Evaluation project = Evaluation.create("Online-Umfrage", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.save();
        wave = Course.createOffline(project, "Online-Umfrage");
        waveId = wave.getId();
        SurveyTestSupport.openProject(app, project);
        FragenkatalogQuestionCatalog questionnaire = FragenkatalogQuestionCatalog.create("Zufriedenheit",
                Language.getDefaultLanguage(), project, "Zufriedenheit", "", 0, true);
        Frage.createNumber("Wie alt sind Sie?", 0, questionnaire.getRootBlock(), 0, Boolean.FALSE, Boolean.FALSE, 0L, 120L);
        wave.setCatalogs(List.of(questionnaire));
        wave.isClosed();
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        Config.setValue("klops.allow.http", null, false);
        System.setProperty("user.home", userHome);
    }

    /** The wave as the database holds it: its state is dropped, so the next read loads it again. */
    private static Course stored() {
        wave.close();
        return wave;
    }

    /** The run status in the wave's row, read as Course reads it. */
    private static EvaluationStatus storedStatus() {
        try (AbstractQuery q = Initializer.getDbmsConfig().prepare("SELECT onlinerunstatus FROM veranstaltung WHERE id=?")) {
            q.setIntParam(1, waveId);
            ResultSetWrapper rs = q.executeQuery();
            assertTrue(rs.next(), "the wave is still stored");
            return EvaluationStatus.loadFromDB2(rs.getNullableInt("onlinerunstatus"));
        }
    }

    @Test
    void onlineStatusTaskPutsTheWaveOnlineAndTakesItOff() {
        // What OnlineStatusDialog.getAction hands on for the selected waves and the choice "online".
        OnlineStatusTask online = new OnlineStatusTask();
        online.apply(List.of(wave));
        online.setSendPush(true);
        online.execute();
        assertEquals(EvaluationStatus.RUN, storedStatus());

        OnlineStatusTask offline = new OnlineStatusTask();
        offline.apply(List.of(wave));
        offline.setSendPush(false);
        offline.execute();
        assertEquals(EvaluationStatus.OFFLINE, storedStatus());
        assertNull(stored().getOnlineStartDate());
    }

    @Test
    void startEndTimeTaskStoresBothTimesToTheMinute() {
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.DECEMBER, 14, 8, 30, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.DAY_OF_MONTH, 21);
        end.set(Calendar.HOUR_OF_DAY, 18);
        // What StartEndTimeDialog.getAction hands on for the selected waves and the picked times.
        StartEndTimeTask task = new StartEndTimeTask(null);
        task.setValues(List.of(wave), start.getTime(), end.getTime());
        task.execute();

        Course stored = stored();
        assertEquals(start.getTime(), stored.getOnlineStartDate());
        assertEquals(end.getTime(), stored.getOnlineFinishDate());
        // Between the two times, both included, the wave runs.
        assertEquals(EvaluationState.RUN, stored.getOnlineStatus(new Date(start.getTimeInMillis() + 60_000)));
        assertEquals(EvaluationState.RUN, stored.getOnlineStatus(end.getTime()));
    }

    @Test
    void portalTestMailIsSentThroughThePortal() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        HttpServer portal = PortalStandIn.start(0, "127.0.0.1:" + smtp.getSmtp().getPort(), "portal@example.org");
        try {
            // The portal's address as the portal options page stores it; plain http only as allowed.
            Config.setValue("klops.allow.http", "true", false);
            PortalUrls.setBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            // What the test mail dialog of the portal's mail settings hands on.
            new PortalEmailTestTask(new PortalEmailSettings(), "anna.muster@example.org").execute();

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
        HttpServer portal = PortalStandIn.start(0, null, null);
        Config.setValue("klops.allow.http", "true", false);
        PortalUrls.setBaseUrl("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        // The portal texts page of the online settings, whose remote check runs when the main
        // window loses the focus: the portal accepts the signed list of the project's evaluations.
        WebMessagesPortalPage page = new WebMessagesPortalPage();
        page.getTabs();
        try {
            page.resetAction.execute();
            assertFalse(page.resetFailed);
        } finally {
            portal.stop(0);
        }
        // Without the portal the page offers the manual reset.
        page.resetAction.execute();
        assertTrue(page.resetFailed);
    }
}

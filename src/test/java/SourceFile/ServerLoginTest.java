/*
 * Exercises the survey program's login path from end to end. Server and client settings go into
 * the user Preferences tree, and the server class starts in a child JVM that shares that
 * preferences root and the class path. Once its log reports that it serves clients, the client's
 * static ServerConnection is driven against it over localhost. Before each server start, fresh JKS
 * stores are made with keytool next to the test classes. Other tests run an in-process HSQLDB
 * server, build a file database for a coordinating account, or only build the update dialog;
 * ServerConnection.disconnect and shutdown in finally blocks end the shared static state.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.hsqldb.server.Server;
import org.hsqldb.server.ServerConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's login: the login server started as its users start it (its own process, a
 * new HSQLDB database, the first account from its settings), and the client's real
 * {@link ServerConnection} talking to it on the loopback interface.
 */
class ServerLoginTest {

    @Test
    void clientLogsInAtTheServerAndGetsItsDatabase(@TempDir Path dir) throws Exception {
        // Resolving the resource "/" gives the class-path root of the test classes, so the stores
        // land in its SourceFile folder; each server test rebuilds them before starting the
        // server.
        makeKeyStores(new File(ServerLoginTest.class.getResource("/").toURI()).toPath().resolve("SourceFile"));
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
        // process can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String dbUrl = "jdbc:hsqldb:file:" + dir.resolve("db/zensus");
        // These keys live in the node the server process reads; flush writes them to the backing
        // store before the child JVM starts, so it cannot see older values.
        Preferences server = Preferences.userRoot().node("de/talvano/zensusserver");
        server.put("zensusserver.port", String.valueOf(port));
        // Clients are told the database named main, whose URL and user come from the matching
        // db.main keys; the admin keys give the first account.
        server.put("server.tellclient.database", "main");
        server.put("db.main.url", dbUrl);
        server.put("db.main.user", "SA");
        server.put("zensusserver.admin.name", "chef");
        server.put("zensusserver.admin.password", "Geheim-2026");
        server.flush();
        QuestorProApplication app = new QuestorProApplication();
        // The client node is named after the application's short name, which
        // Initializer.initialize is given below.
        Preferences client = Preferences.userRoot().node("de/talvano/" + app.getShortName());
        client.put("zensusserver.host", "localhost");
        client.put("zensusserver.port", String.valueOf(port));
        client.flush();

        File log = dir.resolve("server.log").toFile();
        // Same java binary and class path, and the same java.util.prefs.userRoot, so both
        // processes read one preferences tree; stderr is merged into stdout and both go to the log
        // file in the temp dir.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
                "-cp", System.getProperty("java.class.path"), ZensusServer.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // The log is polled every 200 ms for up to 120 s; if the process has died or the
            // deadline has passed, the assert fails and shows the whole log as its message.
            long deadline = System.currentTimeMillis() + 120_000;
            while (!Files.readString(log.toPath()).contains("Serving clients on port")) {
                assertTrue(process.isAlive() && System.currentTimeMillis() < deadline, Files.readString(log.toPath()));
                Thread.sleep(200);
            }

            // initialize and loadConfiguration fill the client's static configuration, and
            // getConfiguration returns the ServerConnection built from the host and port stored
            // above.
            Initializer.initialize(app.getProgramName(), app.getShortName());
            Initializer.loadConfiguration(app.createDataModel());
            ServerConnection connection = Initializer.getConfiguration();
            connection.setLanguage(Locale.GERMANY);
            // The order matters: register, read the message of the day, and only then log in.
            // Asking for the database before the login must fail, a wrong password raises
            // AuthenticationException, and the right one returns a positive value. Passwords
            // travel encrypted with the shared cipher.
            assertTrue(connection.registerClient());
            // The login dialog's heading, which the server gives.
            assertTrue(connection.getMotd().contains("Willkommen bei QuestorPro\n"));
            assertThrows(CommunicationException.class, connection::getDatabaseInfo, "TELLDB needs a login");
            assertThrows(AuthenticationException.class,
                    () -> connection.authenticate("chef", Stuff.getCipher().encrypt("falsch")));
            assertTrue(connection.authenticate("chef", Stuff.getCipher().encrypt("Geheim-2026")) > 0);
            // No update is under way; the answer is read once, so the next command gets its own.
            assertEquals("NORMAL", connection.getUpdatesStatus());
            // After the login the database info carries exactly the URL and user written into the
            // server's settings.
            DatabaseConfig database = connection.getDatabaseInfo();
            assertEquals(dbUrl, database.getUrl());
            assertEquals("SA", database.getUser());
        } finally {
            // The static connection is closed before the server process is destroyed, so the next
            // test opens its own.
            ServerConnection.disconnect();
            process.destroy();
        }
    }

    @Test
    void updateCheckWithoutUpdateLeavesTheStatusAnswerToItsCommand(@TempDir Path dir) throws Exception {
        // The same setup as the first test, with its own port, temp database and freshly made key
        // stores.
        makeKeyStores(new File(ServerLoginTest.class.getResource("/").toURI()).toPath().resolve("SourceFile"));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Preferences server = Preferences.userRoot().node("de/talvano/zensusserver");
        server.put("zensusserver.port", String.valueOf(port));
        server.put("server.tellclient.database", "main");
        server.put("db.main.url", "jdbc:hsqldb:file:" + dir.resolve("db/zensus"));
        server.put("db.main.user", "SA");
        server.put("zensusserver.admin.name", "chef");
        server.put("zensusserver.admin.password", "Geheim-2026");
        server.flush();
        QuestorProApplication app = new QuestorProApplication();
        Preferences client = Preferences.userRoot().node("de/talvano/" + app.getShortName());
        client.put("zensusserver.host", "localhost");
        client.put("zensusserver.port", String.valueOf(port));
        client.flush();

        File log = dir.resolve("server.log").toFile();
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
                "-cp", System.getProperty("java.class.path"), ZensusServer.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            long deadline = System.currentTimeMillis() + 120_000;
            while (!Files.readString(log.toPath()).contains("Serving clients on port")) {
                assertTrue(process.isAlive() && System.currentTimeMillis() < deadline, Files.readString(log.toPath()));
                Thread.sleep(200);
            }
            Initializer.initialize(app.getProgramName(), app.getShortName());
            // The coordination window's update line asks as UpdateStatusPanel.checkForUpdates does:
            // no update offered (NOTHING), then the status of the last update.
            Initializer.loadConfiguration(UpdateType.UNIZENSUS_MANAGING);
            // No update is offered, so the changelog request yields null; the status request that
            // follows must still read its own answer, NORMAL.
            ServerConnection connection = Initializer.getConfiguration();
            assertNull(connection.getUpdateChangelogHtml());
            assertEquals("NORMAL", connection.getUpdatesStatus());
        } finally {
            ServerConnection.disconnect();
            process.destroy();
        }
    }

    @Test
    void clientExitLeavesTheServersDatabaseOpen(@TempDir Path dir) throws Exception {
        // The survey database served by an HSQLDB server, as the README's start section runs it.
        Server db = new Server();
        // Database slot 0 gets a file path in the temp dir and the alias zensus, which the hsql
        // URL below must end with.
        db.setDatabasePath(0, "file:" + dir.resolve("zensus"));
        db.setDatabaseName(0, "zensus");
        db.setAddress("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            db.setPort(free.getLocalPort());
        }
        // With setNoSystemExit, shutting the server down does not call System.exit, which would
        // end the test JVM; silent keeps its console output quiet.
        db.setNoSystemExit(true);
        db.setSilent(true);
        db.start();
        String url = "jdbc:hsqldb:hsql://127.0.0.1:" + db.getPort() + "/zensus";
        try {
            QuestorProApplication app = new QuestorProApplication();
            Initializer.initialize(app.getProgramName(), app.getShortName());
            // The client connects to the database the login server names, and closes it on exit
            // (Application.doShowMessage).
            Initializer.getDbmsConfig().connect(new DatabaseConfig("main", "main", "SA", "", url, SqlDialect.forUrl(url), false, null));
            // The client opens the database through its DBMS config and closes it with the same
            // action the program uses; what follows checks the server side only.
            new CloseDatabaseAction(Initializer.getDbmsSettings()).execute();

            // The server must still be ONLINE after the client has closed its side.
            assertEquals(ServerConstants.SERVER_STATE_ONLINE, db.getState());
            java.util.Properties login = new java.util.Properties();
            login.setProperty("user", "SA");
            // The program deregisters the JDBC drivers after closing; the server still serves.
            new org.hsqldb.jdbc.JDBCDriver().connect(url, login).close();
        } finally {
            db.shutdown();
        }
    }

    @Test
    void areaCoordinatorOpensTheAreasEntryInItsCoordinationWindow(@TempDir File home) throws Exception {
        // A survey database as the login server makes it, an area with its project and an account that coordinates it.
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        // The file database is made in the temp dir and its schema created; onDatabaseReady,
        // advancing the sequence and loading the global evaluations come before any area, project
        // or account is created.
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Physik", Area2.getRoot());
        Evaluation.createAnonymous("Laborbefragung", area);
        User koord = User.create("koord", "Sommer-2026x", true, AreaRole.MANAGE, "", "", "", null);
        koord.updateFachs(List.of(area));
        koord.save();
        // The login's last step shows "Projekt wählen"; Return on the area's entry opens it.
        app.showMainFrame();
        app.finishLogin(koord);
        // One 60 s deadline covers both waits: for the selection dialog and for the main frame.
        long end = System.currentTimeMillis() + 60_000;
        ProjectSelectionDialog selection = null;
        while (selection == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                // Every showing window is scanned each round; a showing ProjectSelectionDialog
                // replaces selection, otherwise the earlier value is kept.
                selection = window.isShowing() && window instanceof ProjectSelectionDialog dialog ? dialog : selection;
            }
        }
        SurveyTestSupport.click(selection.projectTable, area.getPublishedEvaluations());
        ProjectSelectionDialog.confirmSelection(selection);
        // The wait ends once a database is set and the main frame is showing, or at the deadline;
        // the frame's class then shows which window the login opened.
        while (!(Application.hasDatabase() && Application.getMainFrame().isShowing()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(Application.getMainFrame() instanceof AreaCoordinationApplication);
        SurveyTestSupport.closeProject();
        Initializer.getDbmsConfig().close();
    }

    @Test
    void updateOfferShowsItsDownloadSize() {
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        // ServerLoginApp shows the size of the server's UPDATEAVAILABLE (here 2 MB) in this dialog.
        JScrollPane scroll = (JScrollPane) new UpdateAvailableDialog(null, "2.0", 2_097_152, null).createContent().getComponent(1);
        String text = ((JTextPane) scroll.getViewport().getView()).getText();
        assertTrue(text.contains(" MB"), text);
    }

    /**
     * The key stores of the README's start section: a key pair each for server and client, and
     * each one's certificate in the other's trust store.
     */
    private static void makeKeyStores(Path dir) throws Exception {
        // keytool refuses to generate a key pair under an alias that already exists in a store, so
        // the stores from an earlier run are deleted first.
        Files.createDirectories(dir);
        for (String store : new String[] {"srv_priv_store", "cl_priv_store", "srv_pub_store", "cl_pub_store"}) {
            Files.deleteIfExists(dir.resolve(store));
        }
        // Each private store gets its own RSA key pair; each certificate is exported to a .cer
        // file in the same folder and imported into the matching public store.
        keytool(dir, "-genkeypair -keyalg RSA -alias server -dname CN=zensusserver -keypass KEYSTORE_PASSWORD -keystore srv_priv_store");
        keytool(dir, "-genkeypair -keyalg RSA -alias client -dname CN=zensusclient -keypass KEYSTORE_PASSWORD -keystore cl_priv_store");
        keytool(dir, "-exportcert -alias server -file srv.cer -keystore srv_priv_store");
        keytool(dir, "-importcert -noprompt -alias server -file srv.cer -keystore srv_pub_store");
        keytool(dir, "-exportcert -alias client -file cl.cer -keystore cl_priv_store");
        keytool(dir, "-importcert -noprompt -alias client -file cl.cer -keystore cl_pub_store");
    }

    private static void keytool(Path dir, String args) throws Exception {
        // Every call gets the JKS store type and the store password appended. The command is split
        // on single spaces, so no argument may contain a space. Exit code 0 is asserted, and
        // inheritIO puts keytool's output into the test output.
        String command = new File(System.getProperty("java.home"), "bin/keytool") + " " + args
                + " -storetype JKS -storepass KEYSTORE_PASSWORD";
        assertEquals(0, new ProcessBuilder(command.split(" ")).directory(dir.toFile()).inheritIO().start().waitFor());
    }
}

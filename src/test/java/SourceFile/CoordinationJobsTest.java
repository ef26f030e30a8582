/*
 * Drives the survey program's coordination pages and dialogs on one file database that the class
 * setup builds, with a first manager account already logged in and the global coordination window
 * open. Each test builds a page, dialog or task, feeds it as a user would (typed text, selected
 * rows, clicked buttons, files picked in choosers), runs the action or task the button would
 * start, and checks the result in the database or in the page's table model. All tests share that
 * database and login session, so accounts, areas and settings that one test stores stay visible to
 * the others; several tests therefore restore settings or delete their rows in finally blocks.
 * Three helpers at the end find a button, find the field after a label, and answer a modal file
 * chooser from a second thread.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import jakarta.mail.internet.MimeMessage;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The coordination pages of the survey program on a server database made as the login server
 * makes it (schema of the survey program, first manager account), with the global coordination
 * window opened by that account's login, each run through the action, task or page method that
 * the page's button or page switch calls. The window needs a display (Xvfb).
 */
class CoordinationJobsTest {

    /**
     * Shared by the whole class; it holds the file database and, in the font test, the export
     * folder.
     */
    @TempDir
    static File home;
    /**
     * Holds the JVM's user.home, which restore() sets back.
     */
    private static String userHome;
    /**
     * Set only by the LDAP test, so it stays null when that test does not run and restore() checks
     * for null before shutting it down.
     */
    private static InMemoryDirectoryServer ldap;
    /**
     * Kept after setup because the role test calls finishLogin on the same application a second
     * time.
     */
    private static QuestorProApplication app;

    @BeforeAll
    static void serverDatabase() throws Exception {
        // Saved before the temporary folder replaces it.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // The first account, as ZensusServer.createFirstAccount makes it.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        // Global evaluations are loaded after the schema exists and before the first account is
        // created.
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        // The arguments after the role are full name, e-mail and phone, in the order the
        // accounts-page test confirms by reading them back from the benutzer table; here they are
        // all empty.
        User chef = User.create("chef", "Geheim-2026", false, AreaRole.MANAGE, "", "", "", null);
        // The first account gets the root area.
        chef.updateFachs(List.of(Area2.getRoot()));
        chef.save();
        // The client's start: its progress frame, then the login's last step once the server has
        // accepted chef. A manager without areas of his own gets the global coordination window.
        app.showMainFrame();
        // The coordination window opens asynchronously after this call, so its appearance is
        // polled below.
        app.finishLogin(chef);
        // Waits at most 60 seconds, checking every 100 ms; the failed assertTrue stops the setup
        // if neither the database nor a showing main frame is there by then.
        long end = System.currentTimeMillis() + 60_000;
        while (!(Application.hasDatabase() && Application.getMainFrame().isShowing())) {
            assertTrue(System.currentTimeMillis() < end, "the coordination window did not open");
            Thread.sleep(100);
        }
        // A manager without areas of his own must get the global coordination window, not an area
        // window.
        assertTrue(Application.getMainFrame() instanceof GlobalCoordinationApplication);
    }

    @AfterAll
    static void restore() throws Exception {
        // The directory server exists only if the LDAP test ran.
        if (ldap != null) {
            ldap.shutDown(true);
        }
        // The main frame opened by the login is disposed before the home folder is restored.
        Application.getMainFrame().dispose();
        System.setProperty("user.home", userHome);
    }

    @Test
    void ldapAccountGetsItsDataFromTheDirectory() throws Exception {
        // The base DN under which all entries below are added.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=org", "ldap-geheim");
        // Port 0 lets the server choose a free loopback port, which getListenPort returns once the
        // server is listening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        // The directory gets its root entry, the people unit and one person whose cn, mail and
        // telephoneNumber attributes the account should receive.
        ldap.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=lehmann,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: lehmann",
                "cn: Lena Lehmann", "sn: Lehmann", "mail: lehmann@example.org", "telephoneNumber: 030-555");
        ldap.startListening();
        // The LDAP configuration dialog's fields.
        Evaluation settings = Evaluation.getCurrent();
        // The URL is built from the port actually chosen, since it is known only after
        // startListening.
        LdapConfig.serverAddress.setStringValue(settings, "ldap://127.0.0.1:" + ldap.getListenPort());
        LdapConfig.serverLogin.setStringValue(settings, "cn=admin,dc=example,dc=org");
        LdapConfig.serverPassword.setStringValue(settings, "ldap-geheim");
        LdapConfig.searchBase.setStringValue(settings, "dc=example,dc=org");
        // The user key names the unit under which the person entry was added.
        LdapConfig.userKey.setStringValue(settings, "people");
        // The phone number is read from the telephoneNumber attribute given to the person entry.
        LdapConfig.userTelKey.setStringValue(settings, "telephoneNumber");

        // "Neu mit LDAP": the dialog's editor looks the login up, the dialog then creates the account.
        LdapAccountEditor editor = new LdapAccountEditor();
        ((JTextField) editor.getFocusComponent()).setText("lehmann");
        // The editor looks up the login typed into its focus field; a null result would mean
        // nothing was found.
        MailRecipient data = editor.createAccount();
        assertNotNull(data);
        // The account is built from the directory data and stored, then read back by name, so the
        // assertions check the stored row rather than the object in memory.
        User user = User.createFrom(data);
        user.save();
        User stored = User.findByName("lehmann");
        assertEquals("Lena Lehmann", stored.getFullName());
        assertEquals("lehmann@example.org", stored.getEmail());
        assertEquals("030-555", stored.getPhone());
    }

    @Test
    void changeToGlobalCoordinationMakesAManager() throws Exception {
        // A coordinator of one own area with area coordination switched on, the state the action
        // converts.
        User meier = User.create("meier", "Sommer-2026x", false, AreaRole.MANAGE, "Anna Meier", "", "", null);
        Area2 area = Area2.create("meier", Area2.getRoot());
        area.save();
        meier.updateFachs(List.of(area));
        meier.setFachCoordination(true);
        meier.save();
        ChangeAllToGlobalCoordAction action = new ChangeAllToGlobalCoordAction();
        // A null check result means the action accepts this account.
        assertEquals(null, action.check(meier));
        // apply hands over the account and execute then performs the change; the stored account
        // must become a manager and lose area coordination.
        action.apply(meier);
        action.execute();
        User stored = User.findByName("meier");
        assertTrue(stored.isManager());
        assertFalse(stored.isFachCoordination());
    }

    @Test
    void certificateIsImportedAndRemoved() throws Exception {
        // The JDK's own truststore, opened with its well-known default password, supplies a real
        // certificate; which one does not matter, so the first alias is taken.
        KeyStore jdk = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
                "changeit".toCharArray());
        X509Certificate certificate = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
        CertificatesPanel page = new CertificatesPanel();
        // onLeave returns the page's table model, which the row counts below read.
        AbstractDataTableModel<X509Certificate> table = page.onLeave();
        // "Aus einer Datei einlesen" (FileImportTask) hands the file's certificate to this task.
        CertificateImportData data = new CertificateImportData(page);
        data.certificatesToImport = List.of(certificate);
        new ImportCertificatesTask(page, data).execute();
        // The table is told to reload before its rows are counted; the count of 1 also requires
        // the page to list no certificate beforehand.
        page.fireDataChanged();
        assertEquals(1, table.getRowCount());

        // Removal goes through the same apply-then-execute order as the import and must leave the
        // table empty again.
        RemoveCertificatesTask remove = new RemoveCertificatesTask(page);
        remove.apply(List.of(certificate));
        remove.execute();
        page.fireDataChanged();
        assertEquals(0, table.getRowCount());
    }

    @Test
    void presettingIsStoredWhenThePageIsLeft() {
        // The page is built and loaded before the selection, as when it is opened in the window.
        PresettingsPanel page = new PresettingsPanel();
        page.createContent();
        page.refresh();
        page.supertypeBox.setSelectedItem(ParticipantType.KNOWN_NO_MAPPING);
        // ViewPerspective.leaveCurrentView reloads the page it leaves.
        page.reload();
        // Reloading the page it leaves stores the selected participant type, which the current
        // type must now report.
        assertEquals(ParticipantType.KNOWN_NO_MAPPING, ParticipantType.getCurrentType());
    }

    @Test
    void projectIsListedMovedArchivedAndDeleted() throws Exception {
        // Two areas: the project starts in the first and is later moved to the second.
        Area2 area = Area2.create("schulz", Area2.getRoot());
        area.save();
        Area2 target = Area2.create("vogel", Area2.getRoot());
        target.save();
        Evaluation project = Evaluation.create("Umfrage 2027", area, GlobalEvaluation.NONE);
        int id = project.getId();
        // Opening the page refreshes its table, which then restores its (empty) selection.
        ProjectsView page = new ProjectsView();
        // The row count of 1 requires that no other project is listed at this point.
        page.refresh();
        AbstractDataTableModel<Evaluation> table = page.onLeave();
        assertEquals(1, table.getRowCount());
        assertEquals(project, table.getRowObject(0));

        // Selecting the row shows the project in the editor, where its name is typed over; leaving
        // the row hands the project to setData. The page reloads its projects from the database.
        ProjectNameEditPanel editor = (ProjectNameEditPanel) page.getTitle();
        page.showItem(project);
        editor.getNameField().setText("Umfrage 2027/28");
        // setData writes the edited name, and refresh reloads the table from the database, so the
        // new name in row 0 proves it was stored.
        page.setData(project);
        page.refresh();
        assertEquals("Umfrage 2027/28", table.getRowObject(0).getName());
        // An emptied name is refused with the editor's message when another row is clicked; the
        // message takes the click's release, and the row of the project edited is selected again.
        Evaluation other = Evaluation.create("Umfrage 2028", area, GlobalEvaluation.NONE);
        // The second project has to be in the table before it can be clicked.
        page.refresh();
        SurveyTestSupport.click(page, project);
        editor.getNameField().setText("");
        // messageOf captures the text of the message shown while the press on the other row is
        // handled; with an empty name it must mention the "Name" field.
        String shown = SurveyTestSupport.messageOf(() -> SurveyTestSupport.press(page, other));
        assertTrue(String.valueOf(shown).contains("\"Name\""), shown);
        // Both the table selection and the page's selected object stay on the edited project after
        // the refusal.
        assertEquals(project, page.getSelection());
        assertEquals(project, page.getSelected());
        // With a valid name typed in, leaving the row for the other project now stores the edit;
        // both projects are read from the database to show that only the edited one changed.
        editor.getNameField().setText("Umfrage 2027/29");
        SurveyTestSupport.click(page, other);
        page.refresh();
        assertEquals("Umfrage 2027/29", Evaluation.findById(id).getName());
        assertEquals("Umfrage 2028", Evaluation.findById(other.getId()).getName());

        // "Projekt verschieben": the dialog's OK runs this task with the chosen area.
        new MoveProjectTask(project, target).execute();
        // The cache is cleared so findById reads the moved project from the database rather than
        // returning the object held before the move.
        Evaluation.clearCache();
        assertEquals(target, Evaluation.findById(id).getArea());

        ListDialog<Evaluation> archive = new ListDialog<>(new ArchiveEvaluationAction(), "", "");
        archive.apply(List.of(Evaluation.findById(id)));
        // The assertions right after rely on the archive action having finished when runAndWait
        // returns.
        ActionRunner.runAndWait(archive.getAction());
        Evaluation.clearCache();
        assertTrue(Evaluation.findById(id).isArchived());
        // The project is taken out of the archive again before the delete job, whose check must
        // then return null.
        Evaluation.findById(id).unarchive();

        DeleteOpenEvaluationJob delete = new DeleteOpenEvaluationJob();
        delete.apply(Evaluation.findById(id));
        assertEquals(null, delete.check(Evaluation.findById(id)));
        ActionRunner.runAndWait(delete);
        page.refresh();
        // After the delete only the second project is left, in the page's table and in the list of
        // projects.
        assertEquals(1, table.getRowCount());
        assertEquals(List.of(other), Evaluation.findProjects(false));
    }

    @Test
    void archivedSubareaIsInTheArchive() {
        Area2 area = Area2.create("Marketing", Area2.getRoot());
        area.save();
        // "Archivieren" on the areas page (AreaView) confirms and runs this action.
        ArchiveSubareasAction archive = new ArchiveSubareasAction();
        // The area is handed to the action and archived directly, without the confirmation the
        // areas page shows first.
        archive.apply(List.of(area));
        archive.execute();
        // What the archive's sub-areas page (ArchiveSubareasPanel.getHeaderText) lists.
        List<Area2> archived = Area2.getArchivedDescendants(Application.getCurrentProject());
        assertEquals(List.of(area), archived);
    }

    @Test
    void mailSettingShownOnTheJobsMailPageKeepsItsServer() {
        MailSetting setting = MailSetting.create(Area2.getRoot(), "Server-Aufgaben", "",
                Map.of("mailserver", "127.0.0.1", "mailserver.port", "2525"));
        int id = setting.getId();
        MailSettingsPage page = new MailSettingsPage();
        // The title's return value is not used; the call comes before the row is shown.
        page.getTitle();
        // Selecting the row shows the setting in the page's editor; it must not write the editor
        // into the setting.
        page.showItem(setting);
        // Reread from the database: name and mail server must still be the values given at
        // creation after the setting was shown in the editor.
        MailSetting stored = MailSetting.findById(id);
        assertEquals("Server-Aufgaben", stored.getName9());
        assertEquals("127.0.0.1", stored.getConfigMap().get("mailserver"));
    }

    @Test
    void auditLogLoadShowsStoredEntriesAndLogsNothingWithoutTheLicence() {
        // An entry as AuditLog writes it where the licence has the audit log.
        try (AbstractQuery insert = Initializer.getDbmsConfig().createQuery(
                "INSERT INTO auditlog (timestmp,eventtype,benutzername,details) VALUES (?,?,?,?)")) {
            // The row gets the current time and the event type's numeric code, as the audit log
            // stores it.
            insert.setTimestamp(1, Timestamp.from(Instant.now()));
            insert.setIntParam(2, AuditEventType.OPEN_EVAL.getCode());
            insert.setString(3, "chef");
            insert.setString(4, "Rolle: GK");
            insert.executeUpdate();
        }
        AuditLogPage page = new AuditLogPage();
        page.refresh();
        // The page's load button; its own "log viewed" event stays out behind the licence check.
        ActionRunner.runAndWait(page.createAction());
        AbstractDataTableModel<AuditEntry> table = page.onLeave();
        // Exactly one row: the entry inserted above, with no entry of its own from the load; the
        // other audit log test deletes its rows in a finally block so they do not add to this
        // count.
        assertEquals(1, table.getRowCount());
        assertEquals(AuditEventType.OPEN_EVAL, table.getRowObject(0).getEventType());
    }

    @Test
    void auditLogLoadListsTheCoursesOfAnEntryWrittenWithoutAUser() {
        // A raw-data export of several courses, its entry and its first course as AuditLog.logAnswers
        // writes them while no user is logged in.
        Timestamp at = Timestamp.valueOf("2026-03-02 09:30:00");
        try (AbstractQuery insert = Initializer.getDbmsConfig().createQuery(
                "INSERT INTO auditlog (timestmp,eventtype,benutzername,details) VALUES (?,?,?,?)")) {
            insert.setTimestamp(1, at);
            insert.setIntParam(2, AuditEventType.RAWDATA_EXPORT.getCode());
            // An empty user name, as for an entry written while nobody is logged in.
            insert.setString(3, "");
            insert.setString(4, "Export");
            insert.executeUpdate();
        }
        try (AbstractQuery insert = Initializer.getDbmsConfig().createQuery(
                "INSERT INTO auditlogvas (timestmp,eventtype,reihenfolge,vaid,vaname) VALUES (?,?,?,?,?)")) {
            // The course row has the same timestamp and event type as the entry above, with order
            // 0 as the first course of the export.
            insert.setTimestamp(1, at);
            insert.setIntParam(2, AuditEventType.RAWDATA_EXPORT.getCode());
            insert.setIntParam(3, 0);
            insert.setIntParam(4, 1);
            insert.setString(5, "Statistik I");
            insert.executeUpdate();
        }
        try {
            AuditLogPage page = new AuditLogPage();
            page.refresh();
            ActionRunner.runAndWait(page.createAction());
            AbstractDataTableModel<AuditEntry> table = page.onLeave();
            AuditEntry entry = null;
            // Other audit rows may be listed too, so the entry is searched by its time; the last
            // matching row wins.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getRowObject(row).getDate().getTime() == at.getTime()) {
                    entry = table.getRowObject(row);
                }
            }
            assertNotNull(entry);
            // The entry's text must include the course name stored in the second table.
            assertTrue(entry.getText().contains("Statistik I"), entry.getText());
        } finally {
            // The other audit log case counts the entries it stores.
            for (String table : List.of("auditlog", "auditlogvas")) {
                try (AbstractQuery delete = Initializer.getDbmsConfig().createQuery(
                        "DELETE FROM " + table + " WHERE timestmp=?")) {
                    delete.setTimestamp(1, at);
                    delete.executeUpdate();
                }
            }
        }
    }

    @Test
    void templatesPageListsTheProgramTemplates() {
        EmailTemplateView page = new EmailTemplateView();
        // The table model is fetched before the header text is requested.
        AbstractDataTableModel<MailTemplate> model = page.onLeave();
        page.getHeaderText();
        assertTrue(model.getRowCount() > 0);
        // The page must list exactly as many templates as the current evaluation has, and at least
        // one.
        assertEquals(MailTemplate.listForEvaluation(Evaluation.getCurrent()).size(), model.getRowCount());
    }

    @Test
    void internalErrorOfAnActionIsInTheErrorLog() {
        // What ActionExecutor reports for an action that fails with a programming error, handed to
        // the logger that the program registers with ErrorReporter once it is connected.
        InternalErrorLogger.getInstance().handle("Interner Fehler", new IllegalStateException("kaputt"), false,
                ActionRunner.class, null);
        // Passing null for both bounds reads all stored error entries; exactly one means nothing
        // else was logged as an internal error in this database.
        List<InternalErrorEntry> entries = InternalErrorEntry.findBetween(null, null);
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).format(false).contains("kaputt"));
    }

    @Test
    void featuresPageListsAnOptionalFeatureAndSwitchesItOn() {
        SystemFeaturesPage page = new SystemFeaturesPage();
        page.createContent();
        page.refresh();
        AbstractDataTableModel<?> table = page.onLeave();
        Setting2 feature = null;
        for (int row = 0; row < table.getRowCount(); row++) {
            // The optional feature is found by its title, since the table holds all features in no
            // fixed row.
            if (((Setting2) table.getRowObject(row)).getName().equals(Feature.STORE_LAST_LOGIN_TIME.getTitle())) {
                feature = (Setting2) table.getRowObject(row);
            }
        }
        assertNotNull(feature, "the optional feature is not listed");
        // Selecting the row.
        page.showItem(feature);
        // The focus component of the page's editor is the description pane, which must sit inside
        // the editor's panel and name the feature.
        JEditorPane description = (JEditorPane) page.getTitle().getFocusComponent();
        assertTrue(SwingUtilities.isDescendingFrom(description, page.getTitle().getPanel()));
        assertTrue(description.getText().contains(feature.getName()), description.getText());
        // "Aktivieren", then "Deaktivieren" on the selected row.
        for (boolean on : new boolean[] {true, false}) {
            // The row is shown again each round before its buttons are searched and clicked.
            page.showItem(feature);
            for (Component c : page.getTitle().getPanel().getComponents()) {
                if (c instanceof JButton button && button.getText().equals(on ? "Aktivieren" : "Deaktivieren")) {
                    button.doClick();
                }
            }
            assertEquals(on, Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME));
        }
    }

    @Test
    void editedAccountIsSavedFromTheAccountsPage() throws Exception {
        User lange = User.create("lange", "Herbst-2026x", false, AreaRole.MANAGE, "Lea Lange", "lange@example.org",
                "030-1", null);
        UserViewPage page = new UserViewPage();
        page.refresh();
        // Selecting the row shows the account in the editor, where the phone number is typed over.
        page.showItem(lange);
        // The phone field is found as the component right after its localized label, so it relies
        // on each label being added directly before its field.
        JComponent editor = page.getTitle().getPanel();
        List<Component> fields = List.of(editor.getComponents());
        JLabel label = (JLabel) fields.stream()
                .filter(c -> c instanceof JLabel && Messages.getString("usereditor.phone").equals(((JLabel) c).getText()))
                .findFirst().orElseThrow();
        ((JTextField) fields.get(fields.indexOf(label) + 1)).setText("030-2");
        // The page's save hands the edited account to setData.
        page.setData(lange);
        try (AbstractQuery query = Initializer.getDbmsConfig().createQuery(
                "SELECT fullname, email, telefon FROM benutzer WHERE name=?")) {
            query.setString(1, "lange");
            ResultSetWrapper row = query.executeQuery();
            assertTrue(row.next());
            assertEquals("Lea Lange", row.getString("fullname"));
            assertEquals("lange@example.org", row.getString("email"));
            assertEquals("030-2", row.getString("telefon"));
        }
    }

    @Test
    void plannedJobIsRunByTheServersJobRunner() throws Exception {
        // A dynamic port avoids clashing with a mail server or another test already on the fixed
        // test port.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            // The mail setting points at the local test server without transport security, with
            // the sender the report mail uses.
            MailSetting mail = MailSetting.create(Area2.getRoot(), "Aufgaben", "", Map.of("mailserver", "127.0.0.1",
                    "mailserver.port", String.valueOf(smtp.getSmtp().getPort()), "trans_sec", TransportSecurity.NONE.getKey(),
                    "uz.betreuer.senderaddress", "server@example.org", "uz.betreuer.sendername", "Server"));
            // What the job tab stores for "Inaktive Konten melden" (JobEditorPanel.saveJob), due now.
            ServerJob job = ServerJob.create(Evaluation.getDefault(), ObsoleteReportTaskType.class);
            ObsoleteReportConfig config = new ObsoleteReportConfig();
            // Accounts without a login within one day count as inactive.
            config.inactiveDays = 1;
            // "Letzten Login bei jedem Konto speichern" on; the server has "kurz" cached from her login, then her
            // client (a process of its own) stored the new last login.
            YesNoSetting2 lastLogin = (YesNoSetting2) List.of(FeatureOptions.getInstance().getParams()).stream()
                    .filter(s -> s.getName().equals(Feature.STORE_LAST_LOGIN_TIME.getTitle())).findFirst().orElseThrow();
            // The last-login feature is switched on, so logins are stored for the report.
            lastLogin.setBoolean(Evaluation.getCurrent(), true);
            // The account is saved first and then gets a login time of now written straight into
            // the database, as a separate client process would write it.
            User.create("kurz", "Sommer-2026x", false, AreaRole.MANAGE, "", "", "", null).save();
            try (AbstractQuery update = Initializer.getDbmsConfig().createQuery("UPDATE benutzer SET lastlogin=? WHERE name=?")) {
                update.setTimestamp(1, Timestamp.from(Instant.now()));
                update.setString(2, "kurz");
                update.executeUpdate();
            }
            // One recipient, the subject and a body template with placeholders filled in by the
            // report.
            config.userNames = new ArrayList<>(List.of("admin@example.org"));
            config.title = "Inaktive Konten";
            config.folderName = "Seit $$monateUser$$ Monaten inaktiv:\n$$kontomitlogin$$";
            job.setConfig(ObsoleteReportConfig.toJson(config));
            job.setMailSetting(mail);
            // A collect time one minute in the past makes the job due at the next tick.
            job.setNextCollectTime(Instant.now().minusSeconds(60));
            job.persist();

            // One run of the job loop; the mail server is then given up to five seconds to receive
            // one message.
            new ServerJobRunner().tick();
            assertTrue(smtp.waitForIncomingEmail(5000, 1), "no mail received");
            MimeMessage report = smtp.getReceivedMessages()[0];
            assertEquals("admin@example.org", report.getAllRecipients()[0].toString());
            assertEquals("Inaktive Konten", report.getSubject());
            // The body must name chef and not kurz, so the runner has to see the login written to
            // the database after kurz was cached.
            assertTrue(GreenMailUtil.getBody(report).contains("chef"), GreenMailUtil.getBody(report));
            assertFalse(GreenMailUtil.getBody(report).contains("kurz"), GreenMailUtil.getBody(report));
            lastLogin.setBoolean(Evaluation.getCurrent(), false);
        } finally {
            // The mail server stops even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    void testMailOfTheMailSettingsNamesTheProgramAndItsVersion() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            // The account's mail settings, as its "E-Mail-Einstellungen" store them.
            Application.getUser().getMailSettings().setConfigMap(Map.of("mailserver", "127.0.0.1",
                    "mailserver.port", String.valueOf(smtp.getSmtp().getPort()), "trans_sec", TransportSecurity.NONE.getKey(),
                    "uz.betreuer.senderaddress", "chef@example.org", "uz.betreuer.sendername", "Chef"));
            // "Test-E-Mail senden": the dialog's recipient, then its OK.
            TestEmailDialog dialog = new TestEmailDialog();
            ((JTextField) after(dialog.createContent(), "Empfänger:")).setText("admin@example.org");
            // A null message means the dialog accepts its input, which must hold before its action
            // runs.
            assertEquals(null, dialog.getErrorMessage());
            ActionRunner.runAndWait(dialog.getAction());
            assertTrue(smtp.waitForIncomingEmail(5000, 1), "no mail received");
            String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
            // The test mail's body must carry the product name and version that ProductInfo
            // reports.
            assertTrue(body.contains("Programm: " + ProductInfo.getProductName()), body);
            assertTrue(body.contains("Version: " + ProductInfo.getVersion()), body);
        } finally {
            smtp.stop();
        }
    }

    @Test
    void aboutDialogNamesTheSurveyProgramAndItsVersion() {
        // "Hilfe" -> "Über QuestorPro": the dialog's version line, the splash's too.
        List<String> labels = new ArrayList<>();
        // Only the direct children of the dialog's content are checked, and each label's text is
        // trimmed before comparing.
        for (Component c : new QuestorProAboutDialog().createContent().getComponents()) {
            if (c instanceof JLabel label && label.getText() != null) {
                labels.add(label.getText().trim());
            }
        }
        // The exact version line must be one of the labels.
        assertTrue(labels.contains("Version QuestorPro 7.0.0"), labels.toString());
    }

    @Test
    void accountWithoutARoleIsToldSoAtLogin() throws Exception {
        // An account whose role maps to nothing here (the paper role needs a feature of the licence).
        User paper = User.create("papier", "Herbst-2026x", false, AreaRole.PAPER_RECO, "", "", "", null);
        Area2 area = Area2.create("papier", Area2.getRoot());
        area.save();
        paper.updateFachs(List.of(area));
        paper.save();
        // Read back from the database, the account's role is NOTHING although it was created with
        // the paper role.
        assertEquals(AreaRole.NOTHING, User.findByName("papier").getRole());
        // The login's last step refuses it with a message, after which the program ends; so it runs
        // on a thread of its own and its message stays open.
        Thread login = new Thread(() -> app.finishLogin(User.findByName("papier")));
        login.setDaemon(true);
        login.start();
        String shown = null;
        // Polls every 100 ms for up to 30 seconds; the dialog is recognized by its localized
        // title, and its message is read from the option pane that is its content's first child.
        long end = System.currentTimeMillis() + 30_000;
        while (shown == null && System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog
                        && Messages.getString("generic.bad.failure").equals(dialog.getTitle())) {
                    shown = String.valueOf(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(shown, "no message");
        assertTrue(shown.contains("Ihrem Konto ist kein Teilbereich oder keine Rolle zugeordnet"), shown);
    }

    @Test
    void newAreaIsCreatedByTheDialogsTask() {
        CreateAreaDialog dialog = new CreateAreaDialog();
        dialog.createContent();
        // The model's components must exist before its focus field can be typed into and its input
        // checked.
        dialog.model.initComponents();
        ((JTextField) dialog.model.getFocusComponent()).setText("Vertrieb");
        assertEquals(null, dialog.model.getErrorMessage());
        // The dialog's OK queues this task.
        new CreateDialogTask(dialog).execute();
        Area2 area = Area2.findByName("Vertrieb");
        assertNotNull(area);
        assertEquals(Area2.getRoot(), area.getParent());
    }

    @Test
    void evaluationDefaultIsStoredForAllAreas() throws Exception {
        AnalysisSettingsPage page = new AnalysisSettingsPage();
        // The first view of the first group on the analysis settings page holds the overall
        // defaults.
        ParameterDefaultsView overall = (ParameterDefaultsView) page.getViewGroups()[0][0];
        overall.refresh();
        AbstractDataTableModel<Setting2> table = overall.onLeave();
        Setting2 header = null;
        Object headerText = null;
        // The column is found by its header so that the current value can be read for any row.
        TableColumn2<?> current = List.of(table.getColumns()).stream()
                .filter(c -> c.getName3().equals("Aktueller Wert")).findFirst().orElseThrow();
        // One pass finds both settings by name: the header switch itself and the displayed current
        // value of the header text.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getRowObject(row).getName().equals("Allgemein: Kopfzeile anzeigen")) {
                header = table.getRowObject(row);
            }
            if (table.getRowObject(row).getName().equals("Allgemein: Text der Kopfzeile")) {
                headerText = current.getValue(row);
            }
        }
        assertNotNull(header);
        // "Aktueller Wert" of a text setting without a value.
        assertEquals("", headerText);
        // "Vorgabe ändern" on the selected row: the user unticks the box, then OK.
        ChangePresetTool change = new ChangePresetTool(overall);
        change.apply(List.of(header));
        // The editor's box starts ticked, so one toggle stores "nein" as the root area's value in
        // the default language.
        change.editor.toggleBoolean();
        ActionRunner.runAndWait(change.getAction());
        assertEquals("nein", header.getStringValues4(Area2.getRoot()).get(Language.getDefaultLanguage()));
    }

    @Test
    void newAccountIsStoredByTheDialogsTask() throws Exception {
        CreateNewAccountsDialog dialog = new CreateNewAccountsDialog();
        dialog.createContent();
        dialog.model.initComponents();
        // Each field is found through the label placed before it in the model's panel.
        JComponent editor = dialog.model.getPanel();
        ((JTextField) after(editor, Messages.getString("usereditor.username"))).setText("krause");
        ((JComboBox<?>) after(editor, Messages.getString("usereditor.role"))).setSelectedItem(AreaRole.NOTHING);
        ((JTextField) after(editor, Messages.getString("usereditor.fullname"))).setText("Karl Krause");
        ((JTextField) after(editor, Messages.getString("usereditor.email"))).setText("krause@example.org");
        ((JTextField) after(editor, Messages.getString("usereditor.phone"))).setText("040-777");
        ((JTextField) after(editor, Messages.getString("newusereditor.password"))).setText("Winter-2026x");
        ((JTextField) after(editor, Messages.getString("newusereditor.repeatpw"))).setText("Winter-2026x");
        assertEquals(null, dialog.getErrorMessage());
        // "Anlegen" queues this task; "Gleichnamigen Teilbereich anlegen" is ticked by default.
        new CreateDialogTask(dialog).execute();
        try (AbstractQuery query = Initializer.getDbmsConfig().createQuery(
                "SELECT arearole, fullname, email, telefon FROM benutzer WHERE name=?")) {
            query.setString(1, "krause");
            ResultSetWrapper row = query.executeQuery();
            assertTrue(row.next());
            // The NOTHING role is stored as "nothing" in the arearole column.
            assertEquals("nothing", row.getString("arearole"));
            assertEquals("Karl Krause", row.getString("fullname"));
            assertEquals("krause@example.org", row.getString("email"));
            assertEquals("040-777", row.getString("telefon"));
        }
        Area2 area = Area2.findByName("krause");
        assertEquals(Area2.getRoot(), area.getParent());
        assertEquals(List.of(area), User.findByName("krause").getFachs(false));
        // Its local password may be changed on the page's "Passwort ändern" (only LDAP accounts not).
        assertEquals(null, new ChangeAccountPasswordDialog().check(User.findByName("krause")));
    }

    @Test
    void passwordPolicyRefusesAPasswordThatBreaksIt() {
        PasswordPolicyView page = new PasswordPolicyView();
        JComponent panel = page.createContent();
        page.refresh();
        // Each control of the page saves the page's settings when it changes.
        ((JSpinner) after(panel, "Minimalanzahl Zeichen eines Passworts")).setValue(10);
        for (Component c : panel.getComponents()) {
            if (c instanceof JCheckBox box && box.getText().equals(PasswordRule.DIGITS.toString())) {
                box.doClick();
            }
        }
        // The password check of the new accounts dialog (and of the account editor).
        CreateNewAccountsDialog dialog = new CreateNewAccountsDialog();
        dialog.createContent();
        dialog.model.initComponents();
        JComponent editor = dialog.model.getPanel();
        ((JTextField) after(editor, Messages.getString("usereditor.username"))).setText("becker");
        JTextField password = (JTextField) after(editor, Messages.getString("newusereditor.password"));
        JTextField repeat = (JTextField) after(editor, Messages.getString("newusereditor.repeatpw"));
        try {
            // Worked case: "abcdefghij" has 10 characters but no digit, and "abcdefg12" has digits
            // but only 9 characters, so both are refused; "abcdefghi1" has 10 characters and a
            // digit and is accepted.
            for (String refused : List.of("abcdefghij", "abcdefg12")) {
                password.setText(refused);
                repeat.setText(refused);
                assertNotNull(dialog.getErrorMessage(), refused);
            }
            password.setText("abcdefghi1");
            repeat.setText("abcdefghi1");
            assertEquals(null, dialog.getErrorMessage());
        } finally {
            // Length 8 and no rules are set back so the other tests that create accounts are not
            // held to the stricter policy.
            SystemSettings.MIN_PASSWORD_LENGTH.setIntValue(Evaluation.getCurrent(), 8);
            User.setPasswordRules(List.of());
        }
    }

    @Test
    void firstLoginPasswordResetTickedAloneOnThePasswordPolicyPageIsStored() {
        Evaluation settings = Evaluation.getCurrent();
        // The box is enabled only with "Letzten Login bei jedem Konto speichern" on.
        YesNoSetting2 lastLogin = (YesNoSetting2) List.of(FeatureOptions.getInstance().getParams()).stream()
                .filter(s -> s.getName().equals(Feature.STORE_LAST_LOGIN_TIME.getTitle())).findFirst().orElseThrow();
        // The feature's state is kept so the finally block can put it back as it was.
        boolean featureOn = lastLogin.getBoolean(settings);
        lastLogin.setBoolean(settings, true);
        try {
            PasswordPolicyView page = new PasswordPolicyView();
            JComponent panel = page.createContent();
            page.refresh();
            // Only the first-login box is clicked; no other control changes.
            for (Component c : panel.getComponents()) {
                if (c instanceof JCheckBox box && box.getText().equals(SystemSettings.FIRST_LOGIN_PASSWORD_RESET.getLabel())) {
                    box.doClick();
                }
            }
            // Clicking this box alone must store it, without a change to any other control.
            assertTrue(SystemSettings.FIRST_LOGIN_PASSWORD_RESET.getBoolean(settings));
        } finally {
            SystemSettings.FIRST_LOGIN_PASSWORD_RESET.setBoolean(settings, false);
            lastLogin.setBoolean(settings, featureOn);
        }
    }

    @Test
    void openingThePasswordPolicyPageKeepsItsStoredRulesAndTexts() {
        Evaluation settings = Evaluation.getCurrent();
        // Stored values are set first, so opening the page must keep them rather than overwrite
        // them with what its controls show.
        SystemSettings.MIN_PASSWORD_LENGTH.setIntValue(settings, 10);
        User.setPasswordRules(List.of(PasswordRule.DIGITS));
        ServerSettings.loginHeading.setStringValue(settings, "Willkommen");
        try {
            // The page as the window's page switch opens it after a restart: built, then refreshed.
            PasswordPolicyView page = new PasswordPolicyView();
            page.createContent();
            page.refresh();
            // All three values must survive the page being built and refreshed.
            assertEquals(10, SystemSettings.MIN_PASSWORD_LENGTH.getIntValue(settings));
            assertEquals(List.of(PasswordRule.DIGITS), User.getPasswordRules());
            assertEquals("Willkommen", ServerSettings.loginHeading.getStringValue(settings));
        } finally {
            SystemSettings.MIN_PASSWORD_LENGTH.setIntValue(settings, 8);
            User.setPasswordRules(List.of());
            ServerSettings.loginHeading.setStringValue(settings, "");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void fontImportedOnThePdfFontsPageIsListedAndExported() throws Exception {
        PdfFontsView page = new PdfFontsView();
        page.createContent();
        // The page's first opening.
        page.refresh();
        // The page's extra actions: the first section holds the import, the second the export.
        List<DataSection<List<DocumentEntry>>> sections = page.getExtraActions();
        // "Importieren": the file chosen in the dialog's chooser, then "Anlegen".
        FontImportAction importer = (FontImportAction) sections.get(0).getItems().get(0);
        importer.createContent();
        importer.model.initComponents();
        // The button opens a modal file chooser, which choose() answers with the font file shipped
        // as a test resource.
        choose(button(importer.model.getPanel(), "Datei wählen"),
                new File(getClass().getResource("/de/talvano/common/DejaVuSans.ttf").toURI()));
        assertEquals(null, importer.model.getErrorMessage());
        new CreateDialogTask(importer).execute();
        // After the import the page reloads and must list exactly one font, named after the file.
        page.reload2();
        assertEquals(1, page.onLeave().getRowCount());
        DocumentEntry font = page.onLeave().getRowObject(0);
        assertEquals("DejaVuSans", FontFinder.getFontName(font));

        // "Schrift exportieren" on the clicked row, to a chosen folder.
        SurveyTestSupport.click(page, font);
        DataDialog<List<DocumentEntry>> export = sections.get(1).getItems().get(0);
        // The clicked row is the selection the export checks, receives and shows.
        assertEquals(null, export.check(page.getSelectedItems()));
        export.apply(page.getSelectedItems());
        export.onShow();
        File folder = new File(home, "schriften");
        folder.mkdir();
        // The export folder is created inside the class's temporary home and picked in the
        // dialog's chooser.
        choose(button(export.getContentPane(), "Wählen ..."), folder);
        assertTrue(export.validateInput());
        ActionRunner.runAndWait(export.getAction());
        // The exported file must have exactly the expected byte length.
        assertEquals(759720, new File(folder, "DejaVuSans.ttf").length());
    }

    /** The button's file dialog, answered with the file as a user picks it. */
    private static void choose(JButton button, File file) throws Exception {
        // doClick blocks until the modal file dialog closes, so it runs on its own thread while
        // this one looks for the dialog.
        Thread click = new Thread(button::doClick);
        click.start();
        // Each round waits up to 100 ms for the click thread to end and stops after 20 seconds, so
        // the search ends as soon as the chooser has been answered.
        for (long end = System.currentTimeMillis() + 20_000; click.isAlive() && System.currentTimeMillis() < end; click.join(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog) {
                    for (Component c : dialog.getContentPane().getComponents()) {
                        if (c instanceof JFileChooser chooser) {
                            // The chooser is changed on the event dispatch thread, and approving
                            // the selection closes the dialog with the file chosen.
                            SwingUtilities.invokeAndWait(() -> {
                                chooser.setSelectedFile(file);
                                chooser.approveSelection();
                            });
                        }
                    }
                }
            }
        }
        // A click thread still alive after the deadline means the chooser was never found or
        // answered.
        assertFalse(click.isAlive(), "the file dialog stayed open");
    }

    /** The button with the given text inside the component. */
    private static JButton button(Component component, String text) {
        // Depth-first search in component order: the first button with exactly this text wins, and
        // null means none was found.
        if (component instanceof JButton b && text.equals(b.getText())) {
            return b;
        }
        if (component instanceof java.awt.Container container) {
            for (Component child : container.getComponents()) {
                JButton found = child == null ? null : button(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The field placed after the label with the given text. */
    private static Component after(JComponent panel, String label) {
        List<Component> fields = List.of(panel.getComponents());
        // The last component is skipped as a label, since no field could follow it; an unmatched
        // label fails the test with its text.
        for (int i = 0; i < fields.size() - 1; i++) {
            if (fields.get(i) instanceof JLabel l && label.equals(l.getText())) {
                return fields.get(i + 1);
            }
        }
        throw new AssertionError("no field after " + label);
    }

    @Test
    void trainingSectionIsDeletedWithItsEvaluation() throws Exception {
        Area2 section = Area2.create("schulung7", Area2.getRoot());
        section.save();
        // The section gets one evaluation, which has to be deleted before the section can go.
        Evaluation.create("Schulung", section, GlobalEvaluation.NONE);
        // "Schulungszugänge löschen": the dialog lists the sections on its show; its OK runs the task.
        DeleteTrainingsDialog dialog = new DeleteTrainingsDialog();
        dialog.createContent();
        // doAction lists the sections the dialog offers, as it does when shown, before its task is
        // taken.
        dialog.doAction();
        DeleteTrainingsTask task = (DeleteTrainingsTask) dialog.getAction();
        task.execute();
        // A section goes only once no evaluation of it is left.
        assertEquals(List.of(), task.failedSections);
        assertEquals(null, Area2.findByName("schulung7"));
    }
}

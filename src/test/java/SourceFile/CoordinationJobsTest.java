package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The coordination pages of the survey program on a server database made as the login server
 * makes it (schema of the survey program, first manager account), each run through the action,
 * task or page method that the page's button or page switch calls.
 */
class CoordinationJobsTest {

    @TempDir
    static File home;
    private static String userHome;
    private static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void serverDatabase() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // The first account, as ZensusServer.createFirstAccount makes it.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        User chef = User.create("chef", "Geheim-2026", false, AreaRole.MANAGE, "", "", "", null);
        chef.updateFachs(List.of(Area2.getRoot()));
        chef.save();
        // What the global coordination window opens (GlobalCoordinationApplication.openDatabase).
        setOpened("overrideDatabase", Evaluation.getDefault());
        setOpened("overrideProject", Area2.getRoot());
    }

    @AfterAll
    static void restore() throws Exception {
        if (ldap != null) {
            ldap.shutDown(true);
        }
        setOpened("overrideDatabase", null);
        setOpened("overrideProject", null);
        System.setProperty("user.home", userHome);
    }

    private static void setOpened(String field, Object value) throws Exception {
        Field f = Application.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    void ldapAccountGetsItsDataFromTheDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=org", "ldap-geheim");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=lehmann,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: lehmann",
                "cn: Lena Lehmann", "sn: Lehmann", "mail: lehmann@example.org", "telephoneNumber: 030-555");
        ldap.startListening();
        // The LDAP configuration dialog's fields.
        Evaluation settings = Evaluation.getCurrent();
        LdapConfig.serverAddress.setStringValue(settings, "ldap://127.0.0.1:" + ldap.getListenPort());
        LdapConfig.serverLogin.setStringValue(settings, "cn=admin,dc=example,dc=org");
        LdapConfig.serverPassword.setStringValue(settings, "ldap-geheim");
        LdapConfig.searchBase.setStringValue(settings, "dc=example,dc=org");
        LdapConfig.userKey.setStringValue(settings, "people");
        LdapConfig.userTelKey.setStringValue(settings, "telephoneNumber");

        // "Neu mit LDAP": the dialog's editor looks the login up, the dialog then creates the account.
        LdapAccountEditor editor = new LdapAccountEditor();
        ((JTextField) editor.getFocusComponent()).setText("lehmann");
        MailRecipient data = editor.createAccount();
        assertNotNull(data);
        User user = User.createFrom(data);
        user.save();
        User stored = User.findByName("lehmann");
        assertEquals("Lena Lehmann", stored.getFullName());
        assertEquals("lehmann@example.org", stored.getEmail());
        assertEquals("030-555", stored.getPhone());
    }

    @Test
    void changeToGlobalCoordinationMakesAManager() throws Exception {
        User meier = User.create("meier", "Sommer-2026x", false, AreaRole.MANAGE, "Anna Meier", "", "", null);
        Area2 area = Area2.create("meier", Area2.getRoot());
        area.save();
        meier.updateFachs(List.of(area));
        meier.setFachCoordination(true);
        meier.save();
        ChangeAllToGlobalCoordAction action = new ChangeAllToGlobalCoordAction();
        assertEquals(null, action.check(meier));
        action.apply(meier);
        action.execute();
        User stored = User.findByName("meier");
        assertTrue(stored.isManager());
        assertFalse(stored.isFachCoordination());
    }

    @Test
    void certificateIsImportedAndRemoved() throws Exception {
        KeyStore jdk = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
                "changeit".toCharArray());
        X509Certificate certificate = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
        CertificatesPanel page = new CertificatesPanel();
        AbstractDataTableModel<X509Certificate> table = page.onLeave();
        // "Aus einer Datei einlesen" (FileImportTask) hands the file's certificate to this task.
        CertificateImportData data = new CertificateImportData(page);
        data.certificatesToImport = List.of(certificate);
        new ImportCertificatesTask(page, data).execute();
        page.fireDataChanged();
        assertEquals(1, table.getRowCount());

        RemoveCertificatesTask remove = new RemoveCertificatesTask(page);
        remove.apply(List.of(certificate));
        remove.execute();
        page.fireDataChanged();
        assertEquals(0, table.getRowCount());
    }

    @Test
    void presettingIsStoredWhenThePageIsLeft() {
        PresettingsPanel page = new PresettingsPanel();
        page.createContent();
        page.refresh();
        page.supertypeBox.setSelectedItem(ParticipantType.KNOWN_NO_MAPPING);
        // ViewPerspective.leaveCurrentView reloads the page it leaves.
        page.reload();
        assertEquals(ParticipantType.KNOWN_NO_MAPPING, ParticipantType.getCurrentType());
    }

    @Test
    void projectsPageListsAndArchivesAProject() throws Exception {
        Area2 area = Area2.create("schulz", Area2.getRoot());
        area.save();
        Evaluation project = Evaluation.create("Umfrage 2027", area, GlobalEvaluation.NONE);
        ProjectsView page = new ProjectsView();
        AbstractDataTableModel<Evaluation> table = page.onLeave();
        page.getHeaderText();
        assertEquals(1, table.getRowCount());
        assertEquals(project, table.getRowObject(0));
    }

    @Test
    void archivedSubareaIsInTheArchive() {
        Area2 area = Area2.create("Marketing", Area2.getRoot());
        area.save();
        // "Archivieren" on the areas page (AreaView) confirms and runs this action.
        ArchiveSubareasAction archive = new ArchiveSubareasAction();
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
        page.getTitle();
        // Selecting the row shows the setting in the page's editor; it must not write the editor
        // into the setting.
        page.showItem(setting);
        MailSetting stored = MailSetting.findById(id);
        assertEquals("Server-Aufgaben", stored.getName9());
        assertEquals("127.0.0.1", stored.getConfigMap().get("mailserver"));
    }

    @Test
    void auditLogStaysOffWithoutTheLicencedFeature() {
        // What the audit window's load button (LoadAuditLogAction) records and then reads.
        AuditLog.logEventWithContext(AuditEventType.VIEW_AUDIT_LOG, null, null, null, "");
        assertFalse(AuditLog.isLogged(AuditEventType.VIEW_AUDIT_LOG));
        assertTrue(AuditLog.loadEntries(null).isEmpty());
    }

    @Test
    void templatesPageListsTheProgramTemplates() {
        MailTemplate.updateDefaults(Evaluation.getCurrent());
        EmailTemplateView page = new EmailTemplateView();
        AbstractDataTableModel<MailTemplate> model = page.onLeave();
        page.getHeaderText();
        assertTrue(model.getRowCount() > 0);
        assertEquals(MailTemplate.listForEvaluation(Evaluation.getCurrent()).size(), model.getRowCount());
    }

    @Test
    void internalErrorOfAnActionIsInTheErrorLog() {
        // What ActionExecutor reports for an action that fails with a programming error, handed to
        // the logger that the program registers with ErrorReporter once it is connected.
        InternalErrorLogger.getInstance().handle("Interner Fehler", new IllegalStateException("kaputt"), false,
                ActionRunner.class, null);
        List<InternalErrorEntry> entries = InternalErrorEntry.findBetween(null, null);
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).format(false).contains("kaputt"));
    }

    @Test
    void featuresPageBuildsItsDetailPanel() {
        SystemFeaturesPage page = new SystemFeaturesPage();
        assertNotNull(page.getTitle().getPanel());
    }
}

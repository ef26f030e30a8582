/*
 * Runs the personal results mail end to end. A GreenMail SMTP server with one account listens on a
 * free loopback port, and an exam is opened through the login with local mail settings pointing at
 * that server. One participant has an address and an answer sheet. The test clicks the results
 * tab's mail button, the mail dialog and the confirmation, then parses the received message with
 * javax.mail and checks the recipient, sender, subject, filled text and PDF attachment. A second
 * test checks the address-list formatter alone. The server and the database live for the whole
 * class.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Properties;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam program's mail job: the personal results tab's mail button (PersonalResultPanel.sendByMail,
 * PersonalResultsMailDialog) sends each checked participant a mail with the placeholders filled, over
 * the SMTP server of the user's e-mail settings, here a loopback GreenMail server. The exam is
 * opened as the program opens it. A participant's e-mail address is set through the model: the
 * participant table's e-mail column needs the online portal feature, which the licence refuses.
 */
class MailJobTest {

    /**
     * Becomes user.home through openNewExam and holds the file database.
     */
    @TempDir
    static File home;
    /**
     * Started before the exam opens, because the port written into the settings is only known once
     * the server runs.
     */
    private static GreenMail smtp;
    private static Course participant;

    @BeforeAll
    static void examWithAnsweredParticipant() throws Exception {
        // dynamicPort lets the server take a free port, which is read back through
        // getSmtp().getPort().
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        // The account whose login and password the settings below send with SMTP authentication
        // switched on.
        smtp.setUser("pruefungsamt@example.org", "klaus", "geheim");
        // The local e-mail settings (preferences' e-mail tab) that the user's mail settings take over.
        ExamTestSupport.openNewExam(home, () -> {
            Config.setValue("mailserver", "localhost", false);
            Config.setValue("mailserver.port", String.valueOf(smtp.getSmtp().getPort()), false);
            Config.setValue("trans_sec", TransportSecurity.NONE.getKey(), false);
            Config.setValue("uz.betreuer.senderaddress", "pruefungsamt@example.org", false);
            Config.setValue("uz.betreuer.sendername", "Prüfungsamt", false);
            Config.setValue("mail_use_smtp_auth", "true", false);
            Config.setValue("mail_user_name", "klaus", false);
            // The password is stored encoded with the program's codec, not as plain text.
            Config.setValue("mail_smtp_pass", Stuff.getCodec().encode("geheim"), false);
        });
        // The question, name and participant are added after the login, directly through the
        // model; the exam name fills the subject and body placeholders checked later.
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        Frage question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false,
                false, List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        part.finishChildren();
        KlausApplication.getExamModel().setName("Zoologie I");
        KlausApplication.getExamModel().commit();
        participant = KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
        // The participant's Person carries the e-mail address and is saved, so the mail job can
        // find it.
        Person person = participant.getLecturer();
        person.setEmail("anna.muster@example.org");
        person.save();
        // Her answer sheet, so the results tab counts her among the checked participants.
        VoteRepository.insertVotes(List.of(new VoteRepository("2", participant, person, question)), List.of(), List.of(),
                null, null, participant, -1, Language.getDefaultLanguage());
    }

    @AfterAll
    static void close() {
        // close() also restores user.home. Each key in MailSender.settingKeys is then set to null,
        // and the server is stopped last.
        ExamTestSupport.close();
        MailSender.settingKeys.forEach(key -> Config.setValue(key, null, false));
        smtp.stop();
    }

    @Test
    void mailButtonSendsTheParticipantHerFilledMail() throws Exception {
        // The user KlausMain logs in (the exam window's user), whose mail settings send.
        User user = User.findByName("Klaus");
        MailSetting settings = user.getMailSettings();
        // On failure the message lists the validation errors of the settings taken over from the
        // local configuration.
        assertTrue(settings.isComplete(), settings.getValidationErrors().toString());
        List<Course> participants = KlausApplication.getCheckedParticipants();
        // Exactly this one participant must count as checked; otherwise the mail would go to
        // nobody or to others.
        assertEquals(List.of(participant), participants);

        // The tab's mail button (sendByMail) shows the mail dialog with the result PDFs of the tab's
        // options, one a participant; its send button, then the summary's confirmation.
        PersonalResultPanel tab = new PersonalResultPanel();
        // createContent builds the buttons and refresh fills the tab, so the mail button can be
        // found by its text.
        JComponent content = tab.createContent();
        tab.refresh();
        JButton mailButton = button(content, Messages.getString("examresultannouncment.bt.send.mail"));
        // mailButton::doClick throws at once if no button with that text was found.
        SwingUtilities.invokeLater(mailButton::doClick);
        // The receiver of showing(...)::submit is evaluated here on the test thread. Each line
        // therefore waits until its dialog shows before it queues submit, and invokeLater keeps
        // the test thread from waiting on the event thread while the dialogs are open.
        SwingUtilities.invokeLater(showing(PersonalResultsMailDialog.class)::submit);
        SwingUtilities.invokeLater(showing(MessageDialog.class)::submit);

        // Waits up to 30 seconds for one message.
        assertTrue(smtp.waitForIncomingEmail(30000, 1), "no mail received");
        // Read with the program's javax.mail (GreenMail's jakarta.mail mixes up the two mailcaps).
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]).getBytes()));
        assertEquals("anna.muster@example.org", ((InternetAddress) mail.getRecipients(RecipientType.TO)[0]).getAddress());
        assertEquals("pruefungsamt@example.org", ((InternetAddress) mail.getFrom()[0]).getAddress());
        assertEquals("Ihr Ergebnis der Prüfung Zoologie I", mail.getSubject());
        // A multipart message: part 0 is the text, part 1 the PDF.
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // The dialog's standard text with the exam placeholders filled.
        String body = parts.getBodyPart(0).getContent().toString().replace("\r", "");
        assertTrue(body.startsWith("Hallo Anna Muster,\n\ndie Prüfung Zoologie I ist beendet"), body);
        // Her personal result PDF goes with it.
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".pdf"), parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).getFileName().contains("Muster"), parts.getBodyPart(1).getFileName());
    }

    /** The button with the text, in the container's tree. */
    private static JButton button(Container container, String text) {
        // Depth first: a child's subtree is searched before its later siblings. Null when no
        // button has the text.
        for (Component child : container.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the program shows a dialog of the type. */
    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        // Polls all windows every 100 ms; after 30 seconds it throws an AssertionError naming the
        // class.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    void ccCheckNamesOnlyTheInvalidAddresses() {
        // What the mail editor's check (BaseMailEditor.validateInput) refuses a cc entry with.
        assertNull(MailSender.formatAddressList("a@example.org, b@example.org", true, 70));
        assertEquals("kein-mail", MailSender.formatAddressList("a@example.org, kein-mail", true, 70));
    }
}

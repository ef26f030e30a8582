/*
 * Drives the File menu's preferences and lock dialogs on one exam that is opened once in a
 * temporary home before the tests run and closed after them. Each test builds its dialog, shows
 * it, fills it and submits it on the Swing event thread, then checks the stored result from the
 * test thread. The three private finders search the dialog's component tree depth first, by label,
 * by button text or by type. waitForConfirmDialog polls the open windows for the second dialog
 * that the lock dialog opens.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam window's File menu: the preferences dialog stores the user's mail server and the
 * autosave interval, and the lock dialog locks the grades with a password, which unlocks them
 * again. The dialogs are filled and confirmed as a user does, on an exam opened as the program
 * opens it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExamPreferencesAndLockTest {

    /**
     * Static, so JUnit creates one directory for the whole class and the exam opened in it is
     * shared by both tests.
     */
    @TempDir
    static File home;

    @BeforeAll
    static void openExam() throws Exception {
        ExamTestSupport.openNewExam(home);
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close();
    }

    @Test
    @Order(1)
    void preferencesStoreTheMailServerAndTheAutosaveInterval() throws Exception {
        // The dialog of the preferences entry (KlausApplication.buildPerspectiveLayout).
        OnlineServerSettingsPage dialog = new OnlineServerSettingsPage();
        // invokeAndWait blocks until the lambda has run on the event thread, so the assertions
        // below see what submit stored; build must come before onShow, and both before the fields
        // exist to be filled.
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            Container content = dialog.getContentPane();
            ((JTextField) fieldOf(content, Messages.getString("preferencesdialog.mailserver.host"))).setText("smtp.example.org");
            ((JTextField) fieldOf(content, Messages.getString("preferencesdialog.mailserver.port"))).setText("2525");
            ((JTextField) fieldOf(content, Messages.getString("preferencesdialog.from.email.address")))
                    .setText("pruefungsamt@example.org");
            ((JSpinner) fieldOf(content, Messages.getString("filedbpreferences.interval.for.autosave"))).setValue(1);
            dialog.submit();
        });

        // The values are read back only after ClearableRegistry.clearAll(), through User and
        // Config rather than through the dialog.
        ClearableRegistry.clearAll();
        MailSetting mail = User.findByName("Klaus").getMailSettings();
        assertEquals("smtp.example.org", mail.getConfig("mailserver"));
        assertEquals("2525", mail.getConfig("mailserver.port"));
        assertEquals("pruefungsamt@example.org", mail.getConfig("uz.betreuer.senderaddress"));
        assertEquals(1, Config.getInt("user.autosave_interval"));
    }

    @Test
    @Order(2)
    void lockedGradesAreUnlockedWithTheirPassword() throws Exception {
        // The File menu's lock entry: tick the grades, give a password, confirm it in the second
        // dialog that OK opens.
        LockFunctionDialog dialog = new LockFunctionDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            // The grades check box is found by its text; clicking it ticks it before the password
            // is set.
            button(dialog.getContentPane(), Messages.getString("gradesview.ti.short")).doClick();
            dialog.passwordField.setText("geheim");
        });
        // Submit is only queued, not awaited, because it opens the confirmation dialog; waiting
        // for it here would leave the test thread unable to reach that dialog to fill it.
        SwingUtilities.invokeLater(dialog::submit);
        ConfirmPasswordDialog confirm = waitForConfirmDialog();
        SwingUtilities.invokeAndWait(() -> {
            passwordField(confirm.getContentPane()).setText("geheim");
            confirm.submit();
        });
        // An empty task waits for everything already queued on the event thread, including the
        // rest of the first submit, before the lock is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(KlausApplication.isGradePerspectiveLocked());
        assertEquals("geheim", LockFunctionsParams.lockPasswordParam.getValue(Evaluation.getCurrent()));

        // Opened again the boxes are locked; the password and the enable button free them.
        SwingUtilities.invokeAndWait(() -> {
            // The same dialog instance is shown again, so its boxes now reflect the lock set
            // above.
            dialog.onShow();
            AbstractButton grades = button(dialog.getContentPane(), Messages.getString("gradesview.ti.short"));
            assertFalse(grades.isEnabled());
            dialog.passwordField.setText("geheim");
            // The enable button, with the matching password entered, frees the boxes; the click
            // after it unticks the grades, and submit then clears the lock and its stored
            // password.
            button(dialog.getContentPane(), Messages.getString("klauslockfunctiondialog.bt.enable.dialog")).doClick();
            grades.doClick();
            dialog.submit();
        });
        assertFalse(KlausApplication.isGradePerspectiveLocked());
        assertEquals("", LockFunctionsParams.lockPasswordParam.getValue(Evaluation.getCurrent()));
    }

    /** The field that follows the label with the text, as the dialogs lay out label and field. */
    private static Component fieldOf(Container container, String label) {
        // The first match in depth-first order wins; null comes back if no label matches, and the
        // caller's cast then gives null.
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            // The i + 1 bound check skips a matching label that is the last child, and the search
            // goes on into later children.
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText()) && i + 1 < children.length) {
                return children[i + 1];
            }
            if (children[i] instanceof Container) {
                Component found = fieldOf((Container) children[i], label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container container, String text) {
        // Returns the first button with exactly this text in depth-first order, or null if none
        // has it.
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first password field found, which works only while the confirmation dialog holds
     * just one.
     */
    private static JPasswordField passwordField(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JPasswordField) {
                return (JPasswordField) child;
            }
            if (child instanceof Container) {
                JPasswordField found = passwordField((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ConfirmPasswordDialog waitForConfirmDialog() throws InterruptedException {
        // The deadline is 20 seconds, checked every 100 ms, so about 200 scans of the open windows
        // at most.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                // isShowing keeps a hidden window of this type from being taken for the new
                // dialog.
                if (window instanceof ConfirmPasswordDialog && window.isShowing()) {
                    return (ConfirmPasswordDialog) window;
                }
            }
            Thread.sleep(100);
        }
        // The test fails here when no confirmation dialog shows up before the deadline.
        throw new AssertionError("no password confirmation shown");
    }
}

/*
 * Drives the survey client from tests around one open project. openProject shows the main frame,
 * builds the role's window and waits until Application reports a database and a showing main
 * frame. press, click and messageOf then act on a page's table and on the error dialogs it opens,
 * and closeProject hides and disposes that same frame. The class keeps no fields of its own; the
 * state it relies on is Application's static main frame and database.
 */
package SourceFile;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Opens a project of the survey program as its client does after the login: the progress frame,
 * then what the project selection's "Öffnen" runs for an account of the project's area (the
 * window of the account's role, Main.openEvaluationWindow on it), and closes it as the main
 * screen's "Projekt schließen" does. The window needs a display (Xvfb); there is one per JVM.
 */
final class SurveyTestSupport {

    private SurveyTestSupport() {
    }

    /** Opens the project for a MANAGE account of its area and waits for the main window. */
    static void openProject(QuestorProApplication app, Evaluation project) throws Exception {
        openProject(app, project, AreaRole.MANAGE);
    }

    /** Opens the project for an account of its area with the role (new on its first opening); returns the role's window. */
    static Application openProject(QuestorProApplication app, Evaluation project, AreaRole role) throws Exception {
        // The account name comes from the project id, so project 7 gives "projekt7". An existing
        // account is reused as found, so the role passed here only reaches the account when it is
        // first created.
        User user = User.findByName("projekt" + project.getId());
        if (user == null) {
            user = User.create("projekt" + project.getId(), "Geheim-2026", false, role, "", "", "", null);
            user.updateFachs(List.of(project.getArea()));
            user.save();
        }
        app.showMainFrame();
        // The project selection's "Öffnen" for the selected project.
        Application window = app.createWindow(user, role);
        app.openEvaluationWindow(user, role, project, window);
        // Polls every 100 ms, for at most 60 s from here, until a database is set and the main
        // frame shows; past that limit it throws.
        long end = System.currentTimeMillis() + 60_000;
        while (!(Application.hasDatabase() && Application.getMainFrame().isShowing())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the project window did not open");
            }
            Thread.sleep(100);
        }
        // The project's loaders that the window queued at its start.
        ExamTestSupport.waitForQueuedTasks();
        return window;
    }

    /** A click on the row of the item, as the table's mouse handler selects it. */
    static void click(BasePanel<?> page, Object item) {
        press(page, item);
        // Ending the adjusting phase makes the selection model fire its final event, which is the
        // one that listeners skipping adjusting events act on.
        page.table.getSelectionModel().setValueIsAdjusting(false);
    }

    /** The mouse pressed on the row of the item; a message that this opens takes the release, which the table never gets. */
    static void press(BasePanel<?> page, Object item) {
        // Rows are matched in model order and mapped to view order, so a sorted table still
        // selects the right row. Each match replaces the selection, so with duplicates the last
        // one stays, and with no match the selection is left as it was.
        for (int row = 0; row < page.onLeave().getRowCount(); row++) {
            if (page.onLeave().getRowObject(row).equals(item)) {
                int index = page.table.convertRowIndexToView(row);
                ListSelectionModel selection = page.table.getSelectionModel();
                // Adjusting is left on, as during a held mouse button; click turns it off.
                selection.setValueIsAdjusting(true);
                selection.setSelectionInterval(index, index);
            }
        }
    }

    /** Runs the user's step on a thread of its own; returns the error message it shows (and closes), null for none. */
    static String messageOf(Runnable step) throws Exception {
        // The daemon thread keeps a modal dialog opened by the step from blocking the caller, and
        // keeps a step that never ends from holding the JVM open.
        Thread user = new Thread(step);
        user.setDaemon(true);
        user.start();
        // Checks all windows after every 100 ms of joining, for at most 30 s. A step that ends
        // without the error dialog, or outlasts the limit, gives null.
        for (long end = System.currentTimeMillis() + 30_000; user.isAlive() && System.currentTimeMillis() < end; user.join(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog
                        && Messages.getString("generic.er.title").equals(dialog.getTitle())) {
                    // JOptionPane.createDialog puts the option pane into the content pane as its
                    // only component, so index 0 is the pane; its message is still readable after
                    // the dialog is gone.
                    JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                    dialog.dispose();
                    // Disposing the dialog lets the step's show call return; the step then gets up
                    // to 10 s to finish before the message is returned.
                    user.join(10_000);
                    return String.valueOf(pane.getMessage());
                }
            }
        }
        return null;
    }

    /** The main window is hidden and let go, after which no project is open. */
    static void closeProject() throws Exception {
        // Queued tasks finish before the frame is hidden and disposed.
        ExamTestSupport.waitForQueuedTasks();
        JFrame window = Application.getMainFrame();
        Application.hideMainFrame();
        window.dispose();
    }
}

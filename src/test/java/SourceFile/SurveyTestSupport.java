package SourceFile;

import java.util.List;

import javax.swing.JFrame;

/**
 * Opens a project of the survey program as its client does after the login: the progress frame,
 * then what the project selection's "Öffnen" runs for an account of the project's area (the
 * window of the account's role, Main.openEvaluationWindow on it), and closes it as the main
 * screen's "Projekt schließen" does. The window needs a display (Xvfb); there is one per JVM.
 */
final class SurveyTestSupport {

    private SurveyTestSupport() {
    }

    /** Opens the project for a MANAGE account of its area (new on its first opening) and waits for the main window. */
    static void openProject(QuestorProApplication app, Evaluation project) throws Exception {
        User user = User.findByName("projekt" + project.getId());
        if (user == null) {
            user = User.create("projekt" + project.getId(), "Geheim-2026", false, AreaRole.MANAGE, "", "", "", null);
            user.updateFachs(List.of(project.getArea()));
            user.save();
        }
        app.showMainFrame();
        // The project selection's "Öffnen" for the selected project.
        app.openEvaluationWindow(user, AreaRole.MANAGE, project, app.createWindow(user, AreaRole.MANAGE));
        long end = System.currentTimeMillis() + 60_000;
        while (!(Application.hasDatabase() && Application.getMainFrame().isShowing())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the project window did not open");
            }
            Thread.sleep(100);
        }
        // The project's loaders that the window queued at its start.
        ExamTestSupport.waitForQueuedTasks();
    }

    /** The main window is hidden and let go, after which no project is open. */
    static void closeProject() throws Exception {
        ExamTestSupport.waitForQueuedTasks();
        JFrame window = Application.getMainFrame();
        Application.hideMainFrame();
        window.dispose();
    }
}

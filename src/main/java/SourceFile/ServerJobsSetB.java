/*
 * Fills the server jobs perspective with six views, project jobs first, each shown as its own
 * group in the order added.
 */
package SourceFile;

import java.util.List;

public class ServerJobsSetB extends ServerJobsBase {

    @Override
    void fillJobs(List<AbstractView> jobs) {
        jobs.add(new ProjectJobsPanel());

        jobs.add(new MailSettingsPage());
        jobs.add(EmptyRecoView.getInstance());
        jobs.add(new PlannedJobsPanel());
        jobs.add(new RunningJobPanel());
        jobs.add(new LogbookPanel());
    }
}

/*
 * Fills the server jobs perspective with eight views, each shown as its own group in the order
 * added, starting with global and planned jobs.
 */
package SourceFile;

import java.util.List;

public class ServerJobsSetA extends ServerJobsBase {

    @Override
    void fillJobs(List<AbstractView> jobs) {
        jobs.add(new GlobalJobsPanel());
        jobs.add(new PlannedJobsPanel());
        jobs.add(new LogbookPanel());

        jobs.add(new MailSettingsPage());
        jobs.add(EmptyRecoView.getInstance());
        jobs.add(new SystemJobsPanel());
        jobs.add(new RunningJobPanel());
        jobs.add(new SystemwideJoblogPanel());
    }
}

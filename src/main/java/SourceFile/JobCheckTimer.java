/*
 * Periodic task that, once started, queues the panel's shared RunningJobQuery with ActionRunner
 * every 10 seconds, instead of running it directly in tick.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.time.Duration;

class JobCheckTimer extends PeriodicTask {

    final RunningJobPanel panel;

    public JobCheckTimer(RunningJobPanel panel2) {
        super("Aufgaben prüfen", Duration.ofSeconds(10));
        panel = panel2;
    }

    @Override
    protected void tick() {
        ActionRunner.enqueueAction(panel.checkTask);
    }
}

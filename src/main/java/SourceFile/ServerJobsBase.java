/*
 * Base perspective for the timed server job views. Subclasses list the views in fillJobs, and
 * getViewGroups builds them on the first call. It wraps each view as its own one-view group and
 * caches the result until dispose clears it. Titles, description and key are shared by all
 * subclasses.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

import one.util.streamex.StreamEx;

public abstract class ServerJobsBase extends ViewPerspective {

    private AbstractView[][] cachedJobs;

    ServerJobsBase () { }

    @Override
    protected AbstractView[][] getViewGroups() {
        // Lazy build: fillJobs runs once per cache lifetime, so its views are created again only
        // after dispose.
        if (cachedJobs == null) {
            LinkedList<AbstractView> jobs = new LinkedList<>();
            fillJobs(jobs);
            cachedJobs = StreamEx.of(jobs).map(j -> ViewPerspective.asViewArray(j)).toArray(AbstractView[].class);
        }
        return cachedJobs;
    }

    abstract void fillJobs(List<AbstractView> jobs);

    @Override
    public String getShortTitle() {
        return "Aufgaben";
    }

    @Override
    public String getTitle() {
        return "Aufgaben";
    }

    @Override
    public String getDescription() {
        return "Zeitgesteuerte Server-Aufgaben";
    }

    @Override
    public String getKey() {
        return "np_serverjobs";
    }

    @Override
    public void dispose() {
        cachedJobs = null;
        super.dispose();
    }
}

/*
 * Groups the scanned pages in the inherited pages list into clusters, walking them in order.
 * Ignored pages are collected together, and a cover sheet sets the course context. Every other run
 * of pages becomes a booklet, which is checked against the most recent cover sheet. The walk stops
 * at the first incomplete or locked booklet and copies the unprocessed pages into remaining.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BookletValidator extends StapleTask {
    @Override
    protected boolean staplePages() {
        // Set by each cover sheet and kept for every following booklet until the next cover sheet;
        // null means no cover sheet has been seen yet.
        Course currentCourse = null;
        int idx = 0;
        // Id of the generic page seen while no cover sheet has been read. A later booklet with a
        // different id is reported: ids 7 then 9 lock the second booklet, and offMode becomes 9.
        Integer offMode = null;
        // Fixed at entry, so the loop and the final subList only cover the pages present when the
        // walk started.
        int sizeAtStart = pages.size();
        // Booklet ids (getId2) that were marked at their first check; later booklets with the same
        // id skip the course checks.
        Set<Integer> problemShown = new HashSet<>();
        while (idx < sizeAtStart) {
            fireProgress(idx, pages.size(), "Hefte Bögen", String.format("Seite %d von %d", idx, sizeAtStart));
            ImgRecPair pair = pages.get(idx);
            AbstractRecognizedPage page = PageFactory.pageOf(pair);
            // Ignored pages are grouped by collectPages with no course check, and idx moves past
            // the whole group.
            if (page.isIgnored()) {
                Cluster list = collectPages(idx);
                idx += list.size();
                clusters.add(list);
                continue;
            }
            AnswerDao questionnaire = AnswerDao.loadFromDB2(page.getId());
            // A cover sheet switches the course context for the booklets that follow it.
            if (questionnaire.getType() == QuestionnaireMode.TYPE_COVER_SHEET) {
                currentCourse = questionnaire.getCourse();
                Cluster cluster = new CoverSheetCluster(pair);
                idx += cluster.size();
                clusters.add(cluster);
                continue;
            }
            Cluster block = buildBooklet(idx);
            // Course checks run only for renamable booklets with a confirmed pseudonym whose id
            // has not been marked before.
            if (block.isRenamable() && block.isPseudonymConfirmed() && !problemShown.contains(block.getId2())) {
                AbstractRecognizedPage genericPage = PageFactory.pageOf(block.getPage(0));
                Course course = AnswerDao.loadFromDB2(genericPage.getId()).getCourse();
                // Without a preceding cover sheet, a course for which findMainCourse finds
                // something only marks the id and records no failure.
                if (currentCourse == null && Course.findMainCourse(course) != null) {
                    problemShown.add(block.getId2());
                } else if (currentCourse == null) {
                    // Without a cover sheet, the first generic page id is remembered; only a
                    // change to a different id is a failure.
                    if (offMode != null && offMode != genericPage.getId()) {
                        recordFailure("Der generische Fragebogen '" + block.getName() + "' kann nicht eindeutig einer Veranstaltung zugeordnet werden, und es gab kein vorhergehendes Deckblatt.");
                        block.lock();
                    }
                    offMode = genericPage.getId();
                } else if (!currentCourse.getMainSurvey().equals(questionnaire.getCourse())) {
                    recordFailure("Der generische Fragebogen '" + block.getName() + "' passt nicht zum vorhergehenden Deckblatt.");
                    block.lock();
                }
            }
            clusters.add(block);
            idx += block.size();
            // The failing booklet stays as the last cluster, and the pages after it are kept in
            // remaining.
            if (!block.isComplete() || block.isLocked()) {
                // subList is a view of pages, so it is copied to keep remaining independent of
                // later changes to pages.
                remaining = new ArrayList<>(pages.subList(idx, sizeAtStart));
                return false;
            }
        }
        // Reaching the end means every page was clustered, so nothing remains.
        remaining = new ArrayList<>();
        return true;
    }
}

/*
 * Background task that fills a StatementCollector. It first sets hasGroups, then runs the find
 * methods in a fixed order and appends their results. Finally it sorts the list and marks the
 * collector computed. Progress is reported as steps out of six, and cancellation is checked
 * between steps.
 */
package SourceFile;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class StatementTask extends ActionTask {
    final StatementCollector owner;

    StatementTask(StatementCollector owner) {
        this.owner = owner;
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public void execute() {
        // Stelle fest, ob mehrere Gruppen von Fragen existieren.
        {
            // hasGroups must be set before any find method runs, because they read it when
            // building texts. The scan stops at the second first-level heading.
            int mainheadings = 0;
            Iterator<SurveyItem2> items = owner.survey.getItemIterator();
            double total = 6;
            double done = 1;
            fireProgress(done, total, "Aussagen berechnen",
                    "Beste Bewertung finden");
            checkCanceled();
            while (items.hasNext()) {
                SurveyItem2 item = items.next();
                if (item instanceof TextItem
                && (((TextItem) item).getLevel() == TextLevel.FIRST_LEVEL_HEADING)) {
                    ++mainheadings;
                }
                if (mainheadings > 1) {
                    owner.hasGroups = true;
                    break;
                }
            }
    
            // Step order: best ratings, then significance (published surveys only), filter groups,
            // two groups and correlations.
            List<Statement2> work = owner.findBestRatingStatements();
            owner.statements.addAll(work);
            done++;
            fireProgress(done, total, "Aussagen berechnen",
                    "Signifikanzen bestimmen");
            checkCanceled();
            if (owner.survey.isPublished()) {
                owner.statements.addAll(owner.findSignificantStatements());
            }
            done++;
            fireProgress(done, total, "Aussagen berechnen",
                    "Signifikanzen bestimmen");
            checkCanceled();
    
            owner.statements.addAll(owner.findFilterStatements());
            done++;
            fireProgress(done, total, "Aussagen berechnen",
                    "Signifikanzen bestimmen");
            checkCanceled();
            owner.statements.addAll(owner.findTwoGroupStatements());
            done++;
            fireProgress(done, total, "Aussagen berechnen",
                    "Signifikanzen mit Korellationen abgleichen");
            checkCanceled();
            owner.statements.addAll(owner.findCorrelationStatements());
            done++;
            fireProgress(done, total, "Aussagen berechnen",
                    "Bewertungen sortieren");
            checkCanceled();
            // Shuffling first randomizes ties, because Collections.sort is stable. The ascending
            // sort then puts the lowest priority values at the front, which is where
            // getTopStatements reads from.
            Collections.shuffle(owner.statements);
            // sortiere aufsteigend nach Priorität.
            Collections.sort(owner.statements, (a, b) -> Double.valueOf(
                    a.getPriority()).compareTo(b.getPriority()));
            // Set last, once the list is fully built and sorted.
            owner.computed = true;
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getName() {
        return "Aussagen berechnen";
    }

}

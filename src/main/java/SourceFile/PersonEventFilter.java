/*
 * Restricts a data refresh to one area: a course counts only when its evaluation lies in that area
 * and passes ExportUtil.checkPermission, and persons are looked up and created in that area.
 * importData passes a null term, which nothing reads because both methods using term are
 * overridden here.
 */
package SourceFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PersonEventFilter extends DataRefreshTask {

    private Area2 group;
    private Map<Evaluation, Boolean> matchCache;

    PersonEventFilter(Area2 g) {
        matchCache = new HashMap<>();
        this.group = g;
    }

    @Override
    protected boolean isRelevant(Course course) {
        if (course == null) {
            return false;
        } else {
            Evaluation evaluation = course.getEvaluation();
            if (!evaluation.getArea().equals(group)) {
                return false;
            }
            // Each evaluation is checked once; the result is kept for collectUnmatched.
            matchCache.computeIfAbsent(evaluation, ExportUtil::checkPermission);
            return matchCache.get(evaluation);
        }
    }

    @Override
    protected Area2 getGroup() {
        return group;
    }

    public void importData(Map<String, PersonData> personen, Map<String, String> hashs, Map<ImportRecord2, Course> hat) {
        setContext(null, personen, hashs, hat);
    }

    public Set<Evaluation> collectUnmatched() {
        Set<Evaluation> unmatched = new HashSet<>();
        matchCache.forEach((evaluation, v) -> {
            if (!v) {
                unmatched.add(evaluation);
            }
        });
        return unmatched;
    }
}

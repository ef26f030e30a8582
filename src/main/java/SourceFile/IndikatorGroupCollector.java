/*
 * Sorts indicators into IndikatorGroup entries: an indicator joins an existing group when type,
 * user id (compared collated), names and the set of question record ids all match; otherwise it
 * starts a new group. Each indicator's scale and id are then recorded in its group's counts map.
 * getSortedGroups sorts the collector's own list in place by place and returns that same list.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IndikatorGroupCollector {

    // when set, an indicator matching an existing group is not recorded in it
    private boolean sorted;

    private List<IndikatorGroup> groups = new ArrayList<IndikatorGroup>();

    public IndikatorGroupCollector(){
        this(false);
    }

    public IndikatorGroupCollector(boolean sorted){
        this.sorted = sorted;
    }

    public List<IndikatorGroup> getSortedGroups(){
        Collections.sort(groups);
        return groups;
    }

    public void collect(Indicator indicator){

        IndikatorGroup group = null;

        // The checks run from cheapest to dearest; the question id set is only built once type,
        // user and names match.
        for (IndikatorGroup grp : groups){
            if (!indicator.getType().equals(grp.getType())) continue;
            if (!Messages.equalsCollated(indicator.getUserId(),grp.getUserId())) continue;
            if (indicator.getNames().equals(grp.getNames())){

                Set<Integer> frageIds = new HashSet<Integer>();

                for (int i=0;i<indicator.getQuestionCount();i++)
                    frageIds.add(indicator.getQuestion(i).getRecordId());

                if (frageIds.equals(grp.getFrageIds())) {
                    group = grp;
                    break;
                }
            }
        }

        if (group == null){

            HashSet<Integer> frageIds = new HashSet<Integer>();

            for (int i=0;i<indicator.getQuestionCount();i++) frageIds.add(indicator.getQuestion(i).getRecordId());

            group = new IndikatorGroup(indicator,frageIds);
            groups.add(group);
        } else if (sorted) return;

        // A later indicator with the same scale replaces the earlier id in the counts map.
        group.getCounts().put(indicator.getScale(),indicator.getIdOrNull());
    }

    /**
     * Same as {@link #collect(Indicator)}.
     */
    public void add(Indicator indicator) {
        collect(indicator);
    }

    /**
     * Same as {@link #getSortedGroups()}.
     */
    public List<IndikatorGroup> getSorted() {
        return getSortedGroups();
    }
}

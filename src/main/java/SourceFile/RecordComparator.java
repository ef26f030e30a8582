/*
 * Orders maps of participation records of the shape held in UnkeyedRecords. Larger maps come
 * first. Equal-size maps are ordered by their first entry's key, then optionally by group name,
 * then by record id, and for paper-parked records by participant, event and time. compare casts
 * both arguments to maps.
 */
package SourceFile;

import java.util.Comparator;
import java.util.Map;

@SuppressWarnings("unchecked")
class RecordComparator implements Comparator {
    private boolean mappingEnabled;

    RecordComparator(ParticipantType participantFacade) {
        mappingEnabled = participantFacade.supportsGroups() && participantFacade != ParticipantType.KNOWN_INVISIBLE_MAPPING && participantFacade != ParticipantType.KNOWN_NO_MAPPING;
    }

    public int compareMaps(Map<String, SurveyParticipation> map1, Map<String, SurveyParticipation> map2) {
        // Example: sizes 3 and 1 give r = -2, so the larger map sorts first; two empty maps
        // compare equal.
        int r = map2.size() - map1.size();
        if (r != 0 || map2.isEmpty())
            return r;
        Map.Entry<String, SurveyParticipation> e1 = map1.entrySet().iterator().next();
        Map.Entry<String, SurveyParticipation> e2 = map2.entrySet().iterator().next();
        String s1 = e1.getKey();
        String s2 = e2.getKey();
        // A null key sorts before any non-null key, and two null keys fall through to the next
        // step.
        if (s1 == null) {
            if (s2 != null)
                return -1;
        } else if (s2 == null)
            return 1;
        else {
            int cr = s1.compareTo(s2);
            if (cr != 0)
                return cr;
        }
        SurveyParticipation rec1 = e1.getValue();
        SurveyParticipation rec2 = e2.getValue();
        if (mappingEnabled) {
            Participant g1 = rec1.getGroup();
            Participant g2 = rec2.getGroup();
            // Groups are compared by collated toString only when both groups have an id.
            if (g1 != null && g1.getId() != null && g2 != null && g2.getId() != null) {
                int cr = Messages.compareCollated(g1.toString(), g2.toString());
                if (cr != 0)
                    return cr;
            }
        }

        int diff = rec1.getId() - rec2.getId();
        if (diff != 0)
            return diff;
        r = 0;
        // The tie-break by participant, event and time applies only when rec1 is paper-parked.
        if (rec1.isPaperParked()) {
            r = rec1.getParticipantId() - rec2.getParticipantId();
            if (r != 0)
                return r;
            r = rec1.getEventId() - rec2.getEventId();
            if (r != 0)
                return r;
            r = rec1.getTimeRep().compareTo(rec2.getTimeRep());
        }
        return r;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareMaps((Map) o1, (Map) o2);
    }

}

/*
 * Builds a map from each course listed in a grouped token row to the access tokens linked with it.
 * Each token text is turned into an AccessToken once and reused when it comes again. The token is
 * then appended to the list of every course the row lists.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParticipantTokenCollector implements Worker {

    Map<String, AccessToken> tokensByKey;
    final Map participantMap;

    ParticipantTokenCollector(Map participantMap) {
        this.participantMap = participantMap;
        this.tokensByKey = new HashMap<>();
    }

    public void collect(TokenGroupRowMapper row) {
        AccessToken token = tokensByKey.get(row.textRep);
        if (token == null) {
            token = row.toToken();
            tokensByKey.put(row.textRep, token);
        }

        for (Course courseId : row.participantIds) {
            // The raw Map is assumed to hold lists of tokens. A course's list is created the first
            // time that course appears.
            List<AccessToken> list = (List<AccessToken>) participantMap.computeIfAbsent(courseId, k -> new ArrayList<>());
            list.add(token);
        }
    }

    @Override
    public void work(RowCollector row) {
        collect((TokenGroupRowMapper)row);
    }

}

/*
 * Builds the reverse of ParticipantTokenCollector's map, from each access token to the courses of
 * its grouped rows. Tokens are reused by text form, so groups with the same token text add to the
 * same map key.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TokenParticipantCollector implements Worker {

    Map<String, AccessToken> tokensByKey;
    final Map participantMap;

    TokenParticipantCollector(Map participantMap) {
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
            // The raw map is keyed by the reused token object, and its list of courses is created
            // on the token's first course.
            List<Course> list = (List<Course>) participantMap.computeIfAbsent(token, k -> new ArrayList<>());
            list.add(courseId);
        }
    }

    @Override
    public void work(RowCollector row) {
        collect((TokenGroupRowMapper)row);
    }

}

/*
 * Turns a group of result rows that share one token into a token plus the list of courses it
 * belongs to. The token's own columns are read from the first row of the group. Each row then adds
 * its course, and clear resets the object for the next group.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

class TokenGroupRowMapper implements RowCollector {
    String textRep;
    private Long expires; // millis
    private TokenType2 tokenType;
    private AuthDomain authDomain;
    private String universal;
    List<Course> participantIds = new ArrayList<>();
    private String pushId;

    @Override
    public void clear() {
        textRep = null;
        expires = null;
        tokenType = null;
        authDomain = null;
        universal = null;
        participantIds.clear();
        pushId = null;
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        // A null textRep marks the first row since clear. Later rows of the group only add their
        // course.
        if (textRep == null) {
            textRep = rs.getString("textrep");
            // A null expiry stays null; otherwise it is stored as epoch milliseconds.
            Timestamp expires = rs.getTimestamp("expires");
            this.expires = null;
            if (expires != null) {
                this.expires = expires.getTime();
            }
            tokenType = TokenType2.fromCode(rs.getInt("tokentyp"));
            authDomain = AuthDomain.loadFromDB2(rs.getInt("authdomainid"));
            universal = rs.getString("universal");
            pushId = rs.getString("pushid");
        }
        participantIds.add(Course.loadById(rs.getInt("veranstaltungid")));
    }

    public AccessToken toToken() {
        return new AccessToken(textRep, authDomain, tokenType, expires, universal, pushId);
    }

}

/*
 * Maps a single token row to an AccessToken. Each addRow overwrites every field, so toToken
 * reflects the most recent row. clear resets all fields to null.
 */
package SourceFile;

import java.sql.Timestamp;

class TokenRowMapper implements RowCollector {
    String textRep;
    private Long expires; // millis
    private TokenType2 tokenType;
    private AuthDomain authDomain;
    private String universal;
    private String pushId;

    @Override
    public void clear() {
        textRep = null;
        expires = null;
        tokenType = null;
        authDomain = null;
        universal = null;
        pushId = null;
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        textRep = rs.getString("textrep");
        Timestamp expires = rs.getTimestamp("expires");
        // The Timestamp is stored as epoch milliseconds, and a null column gives a null expiry.
        this.expires = null;
        if (expires != null) {
            this.expires = expires.getTime();
        }
        tokenType = TokenType2.fromCode(rs.getInt("tokentyp"));
        authDomain = AuthDomain.loadFromDB2(rs.getInt("authdomainid"));
        universal = rs.getString("universal");
        pushId = rs.getString("pushid");
    }

    public AccessToken toToken() {
        return new AccessToken(textRep, authDomain, tokenType, expires, universal, pushId);
    }
}

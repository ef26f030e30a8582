/*
 * Holds one token row: text, domain and type are fixed, while expiry and push id can change.
 * equals and hashCode use only the text, so instances with the same text count as one in sets and
 * maps even when their expiry or push id differ. Changing those two fields therefore doesn't
 * disturb a hash-based collection that holds the object.
 */
package SourceFile;

import java.util.Objects;

/**
 * The stored fields of one row of the token table, as {@link AccessToken} keeps them.
 */
class TokenData {

	final String textRep;
	final AuthDomain authDomain;
	final TokenType2 tokenType;
	/**
	 * Expiry in milliseconds, or null for a token that never expires.
	 */
	Long expires;
	String pushId;
	/**
	 * The text of the universal token this token was issued under, or null.
	 */
	final String universal;

	/**
	 * The fifth value is the universal text, as in the token table, whose columns run textrep,
	 * authdomainid, tokentyp, expires, universal, pushid.
	 */
	TokenData(String textRep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String universal) {
		// Delegates with pushId null, for rows that have no push id.
		this(textRep, authDomain, tokenType, expires, universal, null);
	}

	TokenData(String textRep, AuthDomain authDomain, TokenType2 tokenType, Long expires, String universal, String pushId) {
		this.textRep = textRep;
		this.authDomain = authDomain;
		this.tokenType = tokenType;
		this.expires = expires;
		this.universal = universal;
		this.pushId = pushId;
	}

	/**
	 * @return true for a universal token, which many participants share and which is therefore
	 *         never marked as used
	 */
	boolean isUsed() {
		return tokenType == TokenType2.UNIVERSALTOKEN;
	}

	/**
	 * @return true for a token issued under a universal token; a vote with it only clears the
	 *         pending usage
	 */
	boolean isBlocked() {
		// Decided only by whether a universal text is present; the token type is not consulted.
		return universal != null;
	}

	/**
	 * Token texts are unique in the table, so the text identifies the token.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The getClass comparison means an instance of a subclass never equals a TokenData with
		// the same text.
		return Objects.equals(textRep, ((TokenData) o).textRep);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal tokens always share a hash; a null text
		// hashes to 0.
		return Objects.hashCode(textRep);
	}
}

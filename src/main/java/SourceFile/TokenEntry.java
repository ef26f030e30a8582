/*
 * Holds an access token together with the text printed for it, which may omit the prefix, and that
 * prefix; the token list generator builds these for every output.
 */
package SourceFile;

/**
 * container class to combine access token with text representation
 *
 *
 */
public class TokenEntry {
	private AccessToken tokenRecord;
	private String tokenText;
	private String tokenPrefix;

	public TokenEntry(AccessToken tokenRecord, String tokenText, String tokenPrefix) {
		this.tokenRecord = tokenRecord;
		this.tokenText = tokenText;
		this.tokenPrefix = tokenPrefix;
	}

	public AccessToken getTokenRecord() {
		return tokenRecord;
	}

	public String getTokenText() {
		return tokenText;
	}

	public String getTokenPrefix() {
		return tokenPrefix;
	}
}

/*
 * Kinds of token output, each printed as its localized label; getSelectableTypes returns every
 * kind except EMAIL and ITERATOR, in declaration order.
 */
package SourceFile;

import java.util.Collection;
import java.util.Vector;

public enum TokenType {

	DIRECT_TOKENS(Messages.getString("whichtokens.direct_tokens")), //
	DIRECT_TOKEN_LINKS(Messages.getString("whichtokens.direct_tiken_links")), //
	ASCII_TOKENS(Messages.getString("whichtokens.ascii_tokens")), //
	ASCII_TOKEN_LINKS(Messages.getString("whichtokens.ascii_token_links")), //
	EMAIL(Messages.getString("whichtokens.email")), //
	PDF(Messages.getString("whichtokens.pdf")), //
	/**
	 * ITERATOR keeps a fixed label, and the token mail dialog sets EMAIL as its output mode
	 * itself.
	 */
	ITERATOR("Iterator internal only");

	private String label;

	TokenType(String label) {
		this.label = label;
	}


	@Override
	public String toString() {
		return label;
	}

	public static Collection<TokenType> getSelectableTypes() {
		Collection<TokenType> re = new Vector<>();
		for (TokenType type : TokenType.values()) {
			if (type != EMAIL && type != ITERATOR)
				re.add(type);
		}
		return re;
	}

}

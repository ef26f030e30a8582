/*
 * Immutable pair of an opening tag and its closing tag, used by TagBalancer.
 */
package SourceFile;

class TagPair {
	final String openTag;
	final String closeTag;

	TagPair(String openTag, String closeTag){
		this.openTag = openTag;
		this.closeTag = closeTag;
	}
}

/*
 * Single-method predicate that decides whether a given text matches.
 */
package SourceFile;

public interface StringMatcher
{
	boolean matches(String text);

}

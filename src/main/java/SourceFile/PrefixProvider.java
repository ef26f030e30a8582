/*
 * A single-method callback that produces a prefix string on demand.
 */
package SourceFile;

public interface PrefixProvider
{
    String genPrefix();
}

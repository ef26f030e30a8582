/*
 * Empty abstract base class with no members, extended by ShortlinkResolver.
 */
package SourceFile;

public abstract class AbstractShortlinkBase {

}

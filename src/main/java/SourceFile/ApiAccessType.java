/*
 * Abstract base that groups the versioned API access types; it adds no members.
 */
package SourceFile;

public abstract class ApiAccessType implements AccessType
{
}

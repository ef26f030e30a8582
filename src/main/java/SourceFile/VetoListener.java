/*
 * Lets a selection model ask whether a selection change must be refused.
 */
package SourceFile;

public interface VetoListener {

    public boolean hasVeto();

}

/*
 * Decides, for a course and a person, whether a result is accepted.
 */
package SourceFile;

public interface ResultFilter {

    boolean accepts(Course va, Person doz);

}

/*
 * Source of person identities: a display name and the evaluation option that holds the ids.
 */
package SourceFile;

public interface IdentitySource {
    String getName();

    EvaluationOption getIdType();
}

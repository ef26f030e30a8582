/*
 * Contract for supplying usage instruction text for a given evaluation.
 */
package SourceFile;

public interface UsageProvider {
    public String usageInstruction(Evaluation db);
}

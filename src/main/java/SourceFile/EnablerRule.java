package SourceFile;

/**
 * Tells why an action cannot be applied to the selected elements, see
 * {@link ReportApplicabilityChecker}; actions take it as their validator or enabler.
 */
@FunctionalInterface
public interface EnablerRule extends ReportApplicabilityChecker {
}

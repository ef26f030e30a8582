/*
 * Behaves exactly like SwitchExamSettingsApplier, with no members of its own.
 */
package SourceFile;

public class LegacyExamSettingsApplier extends SwitchExamSettingsApplier {
}

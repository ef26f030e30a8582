package SourceFile;

/**
 * Marks the data object that the steps of a wizard fill in and read; each wizard has its own
 * model class, and the steps are typed by it.
 */
public interface WizardModel {
}

package SourceFile;

/**
 * The model of an import wizard: the data that its steps read from the file and hand on to the
 * import, see {@link WizardModel}.
 */
public interface ImportPayload extends WizardModel {
}

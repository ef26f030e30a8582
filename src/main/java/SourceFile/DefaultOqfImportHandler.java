/*
 * Adds nothing to the base OQF import handler and uses all of its element handling as it is.
 */
package SourceFile;

public class DefaultOqfImportHandler extends OqfImportHandler {
    public DefaultOqfImportHandler(QuestionnaireImportTask importContext) {
        super(importContext);
    }
}

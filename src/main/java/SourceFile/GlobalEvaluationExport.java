/*
 * Export entry that stores and looks up one logo image per language and scale index for the area
 * of an evaluation. Every call reads the evaluation from the supplier again and asks the owning
 * resolver for the area's mode, so mode changes take effect without rebuilding the entry. Writes
 * and removals happen only in CUSTOM mode. getContent and getFile follow the same
 * NONE/DEFAULT/CUSTOM rules: the first returns a path and the second a file.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.function.Supplier;

class GlobalEvaluationExport implements LocalizedResourceStore {

    final Supplier entrySupplier;
    final ResolutionScale options;
    final String label;
    /**
     * Captured at creation; the lookups below take the area from the supplier's current evaluation
     * instead.
     */
    final Area2 evaluation;
    final Area2 parentEvaluation;
    final Supplier languageSupplier;
    final ExportModeResolver owner;

    GlobalEvaluationExport(final ExportModeResolver owner, Supplier entrySupplier, ResolutionScale sc, String title, Area2 a, Area2 parentArea,
                           Supplier langProv) {
        this.owner = owner;
        this.entrySupplier = entrySupplier;
        this.options = sc;
        this.label = title;
        this.evaluation = a;
        this.parentEvaluation = parentArea;
        this.languageSupplier = langProv;
    }

    @Override
    public void saveFile(Language language, File file, String imageInfo) {

        // Saving is skipped unless the area is in CUSTOM mode, so an area in DEFAULT mode never
        // gets its own file written here.
        if (this.owner.resolveMode(((Evaluation) entrySupplier.get()).getArea()) == FlagSetting.CUSTOM) {
            owner.webLogo.writeBinaryValue((TextStore) entrySupplier.get(), language, options.getIndex(), file, imageInfo, label);
        }
    }

    @Override
    public void saveText(Language language, String logoText) {
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public String getContent(final Language language) {

        // Mirrors getDefaultLogoFile, but returns a path instead of a file. The mode and the
        // lookups both use the area from the current
        // evaluation.
        final FlagSetting renderMode = owner.resolveMode(((Evaluation) entrySupplier.get()).getArea());

        if (renderMode == FlagSetting.NONE) {
            return null;
        }

        if (renderMode == FlagSetting.DEFAULT) {

            // In DEFAULT mode with no parent area there is no logo to inherit.
            if (((Evaluation) entrySupplier.get()).getArea().getParentArea() == null) {
                return null;
            }

            if (owner.resolveMode(((Evaluation) entrySupplier.get()).getArea().getParentArea()) == FlagSetting.CUSTOM) {

                return
                        owner.webLogo.getLogoPath(((Evaluation) entrySupplier.get()).getArea().getParentArea().getIdentifier(), language, options.getIndex());
            }

            return null;
        }
        else if (renderMode == FlagSetting.CUSTOM) {
            return this.owner.webLogo.getLogoPath(((Evaluation) entrySupplier.get()).getArea().getIdentifier(), language, options.getIndex());
        }

        throw new IllegalStateException("unhandled enum value:" + renderMode.name());
    }

    @Override
    public String getTitle(Language language) {
        return label;
    }

    @Override
    public String getBasePath() {
        return this.owner.webLogo.getBasePath();
    }

    @Override
    public File getFile(Language language) {
        // Passes the current area and its parent, so the resolver can apply the DEFAULT fallback
        // to the parent.
        return owner.getDefaultLogoFile(((Evaluation) entrySupplier.get()).getArea(), ((Evaluation) entrySupplier.get()).getArea().getParentArea(), language, options.getIndex());
    }

    @Override
    public void reset() {

        // Removes only the language given by languageSupplier, and only in CUSTOM mode, matching
        // the condition in saveFile.
        if (this.owner.resolveMode(((Evaluation) entrySupplier.get()).getArea()) == FlagSetting.CUSTOM) {
            owner.webLogo.remove((Evaluation) entrySupplier.get(), options.getIndex(), (Language) languageSupplier.get());
        }
    }
}

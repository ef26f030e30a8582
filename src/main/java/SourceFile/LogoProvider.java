/*
 * Resolves web-logo files per evaluation, language and resolution index through a multi-valued
 * DefaultLanguageParameter. getLogoFile first reads the evaluation's own logo, then falls back to
 * the published evaluations of its area and then of the root area, copying a found file with its
 * mime type and file name onto the evaluation. Later calls for that evaluation then find the
 * copied file at the first step. ensureLogoFiles runs this lookup for each ResolutionScale, and
 * copyLogo pushes an evaluation's logos up to an area.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogoProvider {
    protected final DefaultLanguageParameter webLogo;

    public LogoProvider(DefaultLanguageParameter webLogo) {
        // Each resolution needs its own slot, so a single-valued parameter is rejected at
        // construction.
        if (!webLogo.isMultiple()) {
            throw new IllegalStateException("Web logos have to be lists to support multi-resolution images");
        }
        this.webLogo = webLogo;
    }

    public String getLogoName() {
        return this.webLogo.getKey();
    }

    /**
     * Looks for the logo on the evaluation, then on its area, then on the coordination area.
     * A logo found on an area is copied to the evaluation.
     *
     * @return file containing the logo, or null if none is set
     */
    public File getLogoFile(Evaluation evaluation, Language language, Integer LogoType) {
        // Only allowed in Questor or Klops mode, otherwise it throws. LogoType is unboxed, so
        // passing null throws a NullPointerException.
        if (Initializer.isQuestor() || Initializer.isKlops()) {
            File file = this.webLogo.readFile(evaluation, language, LogoType.intValue());
            if (file != null) return file;
            // The second read under the lock handles a caller that copied the logo while this one
            // waited, so the fallback copy is not written twice.
            synchronized (this) {
                File logo = this.webLogo.readFile(evaluation, language, LogoType.intValue());
                if (logo != null) return logo;
                Area2 area = evaluation.getArea();
                File areaLogo = this.webLogo.readFile(area.getPublishedEvaluations(), language, LogoType.intValue());
                if (areaLogo != null) {
                    String mimetype = this.webLogo.readEvaluated(area.getPublishedEvaluations(), language, LogoType.intValue());
                    String fileName = this.webLogo.readFileName(area.getPublishedEvaluations(), language, LogoType.intValue());
                    this.webLogo.writeBinaryValue(evaluation, language, LogoType.intValue(), areaLogo, mimetype, fileName);
                    return areaLogo;
                } else {
                    File koordLogo = this.webLogo.readFile(Area2.getRoot().getPublishedEvaluations(), language, LogoType.intValue());
                    if (koordLogo != null) {
                        String mimetype = this.webLogo.readEvaluated(Area2.getRoot().getPublishedEvaluations(), language, LogoType.intValue());
                        String fileName = this.webLogo.readFileName(Area2.getRoot().getPublishedEvaluations(), language, LogoType.intValue());
                        this.webLogo.writeBinaryValue(evaluation, language, LogoType.intValue(), koordLogo, mimetype, fileName);
                        return koordLogo;
                    }
                }
                return null;
            }
        } else {
            throw new IllegalStateException("This method should be called in Questor/QuestorPro or Klops only.");
        }
    }

    public File getDefaultLogoFile(@NotNull Area2 area, @Nullable Area2 fallbackArea, Language language, Integer LogoType) {
        return null;
    }

    public File getLogoFileForSize(Evaluation evaluation, Language language, @NotNull ResolutionScale resolutionScale) {
        return this.webLogo.readFile(evaluation, language, resolutionScale.getIndex());
    }

    public LocalizedResourceStore createLogoEntry(Supplier<Evaluation> evaluationSupplier, ResolutionScale size, Supplier<Language> languageSupplier) {
        String name = this.webLogo.getName() + " " + size.getDescription();
        return new LogoEntry2(this, evaluationSupplier, size, name, languageSupplier);
    }

    public void copyLogo(Area2 targetArea, Evaluation survey, Language language) {
        ResolutionScale[] values2 = ResolutionScale.values();
        // Scales without a file on the source evaluation are skipped, leaving the target's
        // existing entry for them untouched.
        for (ResolutionScale size : values2) {
            int index = size.getIndex();
            File fil = this.webLogo.readFile(survey, language, index);
            if (fil != null) {
                String mimetype = this.webLogo.readFileName(survey, language, index);
                String fileName = this.webLogo.readEvaluated(survey, language, index);
                this.webLogo.writeBinaryValue(targetArea.getPublishedEvaluations(), language, index, fil, fileName, mimetype);
            }
        }
    }

    public String getDescription() {
        return this.webLogo.getUsageText();
    }

    public void ensureLogoFiles(Evaluation eval, Language language) {
        ResolutionScale[] values = ResolutionScale.values();
        // Results are discarded; the calls are made for their side effect of copying area or root
        // logos onto the evaluation.
        for (ResolutionScale scale : values) {
            this.getLogoFile(eval, language, scale.getIndex());
        }
    }
}

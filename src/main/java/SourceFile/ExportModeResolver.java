/*
 * Decides which logo file applies to an area from a per-area flag setting, and builds export
 * entries that reuse that decision. resolveMode reads the area's stored token and falls back to
 * the setting's default. getDefaultLogoFile then returns nothing for NONE and the area's own file
 * for CUSTOM. For DEFAULT it returns the parent area's file only when the parent is CUSTOM.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolve context settings.
 */
public class ExportModeResolver extends LogoProvider {
    @NotNull
    private EnumSetting2<FlagSetting> modeProvider;

    public ExportModeResolver(DefaultLanguageParameter pathAsString, @NotNull EnumSetting2<FlagSetting> modeProvider) {
        super(pathAsString);
        this.modeProvider = modeProvider;
    }

    @Override
    public LocalizedResourceStore createLogoEntry (Supplier<Evaluation> nadp, ResolutionScale sc, Supplier<Language> langProv) {

        // The area comes from the evaluation supplied at this moment, while the export entry keeps
        // the supplier so it can read it again later.
        final Area2 a = nadp.get().getArea();
        final Area2 parentArea = a.getParentArea();

        // webLogo is inherited from LogoProvider; the title is its name followed by the scale
        // label.
        final String title = webLogo.getName() + " " + sc.getLabel();

        return new GlobalEvaluationExport(this, nadp, sc, title, a, parentArea, langProv);
    }

    @Override
    public File getDefaultLogoFile(@NotNull Area2 a, @Nullable Area2 kgbb, Language l, Integer idx) {

        final FlagSetting renderMode = resolveMode(a);

        if (renderMode == FlagSetting.NONE) {
            return null;
        }

        if (renderMode == FlagSetting.DEFAULT) {

            if (kgbb == null) {
                return null;
            }

            final FlagSetting mode = resolveMode(kgbb);

            if (mode == FlagSetting.CUSTOM) {

                // The parent's logo is read in the requested language only if its left-logo
                // setting says so; otherwise the canonical language is used.
                Language kgbbLang = PortalLogoSettings.isLeftLogoUseLanguage(kgbb) ? l : Language.CANONICAL_LANGUAGE;

                return webLogo.readFile(kgbb.getIdentifier(), kgbbLang, idx);
            }

            return null;
        }
        else if (renderMode == FlagSetting.CUSTOM) {
            return webLogo.readFile(a.getIdentifier(), l, idx);
        }

        // Reached only for a FlagSetting value that is not handled above.
        throw new IllegalStateException("unhandled enum value:" + renderMode.name());
    }

    public FlagSetting resolveMode(@NotNull Area2 a) {

        final String renderModeToken = modeProvider.readValue(a.getIdentifier());

        // A blank token means the area has no value of its own, so the setting's default for the
        // default language is used instead.
        if (!Stuff.isBlank(renderModeToken)) {
            return FlagSetting.fromDbId(renderModeToken);
        }
        else {
            String defaultToken = modeProvider.getDefaultValue(null, Language.getDefaultLanguage());
            return FlagSetting.fromDbId(defaultToken);
        }
    }
}

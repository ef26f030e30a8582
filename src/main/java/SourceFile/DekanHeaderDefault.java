/*
 * Gives the default header text for key dekan.de.header. One formatted term, chosen by the global
 * mode, fills its placeholder.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class DekanHeaderDefault extends ResourceDefault {
    DekanHeaderDefault() {
        super("dekan.de.header");
    }

    @Override
    public String getDefault(@Nullable Evaluation context, Language language) {
        // In Unizensus mode the term is "evaluation", otherwise "project". The context argument is
        // ignored, so the result depends only on language and mode.
        final String domainSpecificTerm = Initializer.isUnizensusMode() ? "evaluation" : "project";
        return format(language, Messages.getDdValueFormatted(domainSpecificTerm, true));
    }
}

/*
 * Gives the default title text for key dekan.de.title. The parameters depend on the global mode.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class DekanTitleDefault extends ResourceDefault {

    DekanTitleDefault() {
        super("dekan.de.title");
    }

    @Override
    public String getDefault(@Nullable Evaluation context, Language language) {
        if (Initializer.isUnizensusMode()) {
            // The literals "grouptype" and "group" are passed unformatted. The other branch passes
            // one formatted project term.
            return format(language, "grouptype", "group");
        } else {
            return format(language, Messages.getDdValueFormatted("project", true));
        }
    }
}

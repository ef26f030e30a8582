/*
 * Gives the default legend text for key dekan.de.legende. Unizensus mode passes more parameters
 * than the other mode.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class DekanLegendDefault extends ResourceDefault {

    DekanLegendDefault() {
        super("dekan.de.legende");
    }

    @Override
    public String getDefault(@Nullable Evaluation context, Language language) {
        // Six parameters in this order: five formatted terms plus the raw literal
        // "hgunterschiedlich" in fourth place. The message's placeholders must follow the same
        // order.
        if (Initializer.isUnizensusMode()) {
            return format(language, Messages.getDdValueFormatted("graphicallegend", true),
                Messages.getDdValueFormatted("bestval", true),
                Messages.getDdValueFormatted("worstval", true), "hgunterschiedlich",
                Messages.getDdValueFormatted("hgeinzelpers", true), Messages.getDdValueFormatted("hgmehrerepers", true));
        } else {
            // Only the first three parameters are passed here, so any later placeholder in the
            // message gets no argument.
            return format(language, Messages.getDdValueFormatted("graphicallegend", true),
                Messages.getDdValueFormatted("bestval", true), Messages.getDdValueFormatted("worstval", true));
        }
    }
}

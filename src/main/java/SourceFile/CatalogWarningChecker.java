/*
 * Runs a series of optional consistency checks over the catalogs modified in this session and lets
 * the user stop before continuing. confirmWarnings fetches the catalogs once from the supplier.
 * For each check that is allowed by feature or mode and switched on by its config key, it collects
 * problem texts, and showWarning presents them in a WarningDialog. The first dialog the user
 * declines makes confirmWarnings return false and skips the remaining checks. True means every
 * list was empty or every dialog was confirmed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

public class CatalogWarningChecker {

    /**
     * Shown as a hint line in every WarningDialog this checker opens.
     */
    String title;
    private Supplier<List<Survey>> catalogsSupplier;

    public CatalogWarningChecker(String title, Supplier<List<Survey>> catalogsSupplier) {
        this.title = title;
        this.catalogsSupplier = catalogsSupplier;
    }

    public boolean confirmWarnings() {

        // Fetched once so that all checks see the same list.
        List<Survey> catalogs = catalogsSupplier.get();
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && Config.getBoolean("acp.translations.do.warn")) {
            // Translation check: modified catalogs that are multilingual, or that ignore
            // translation, and are not fully translated, named by toString.
            if (showWarning(StreamEx.of(catalogs).filter(Item::isModified)
                    .filter(c -> !c.isSingleLanguage() || c.isTranslationIgnored())
                    .filter(c -> ! c.isFullyTranslated())
                    .map(Object::toString).toList(),
                    "Die \u00dcbersetzungen der folgenden, in dieser Sitzung von Ihnen bearbeiteten, Kataloge sind unvollst\u00e4ndig:", "\u00dcbersetzungen unvollst\u00e4ndig",
                    "acp.translations.do.warn")) { return false; }
        }

        // The two media-type checks run only when QuestionnaireChannel is available.
        if (QuestionnaireChannel.isAvailable()) {
            if (Config.getBoolean("acp.mediatype.fully.disabled.do.warn")) {
                // Lists blocks from getBlocks(true) that carry a media restriction but have an
                // empty media type set, so they show on no medium.
                if (showWarning(StreamEx.of(catalogs)
                                .filter(Item::isModified)
                                .map(c ->c.getBlocks(true)).flatMap(Collection::stream)
                                .filter(Item::hasMediaRestriction)
                                .filter(bl -> bl.getMediaTypes().isEmpty())
                                .map(Item::getDisplayName)
                                .toList(),
                        "Mindestens ein Element mit Medien-Typen-Beschr\u00e4nkung in einem oder mehreren von Ihnen bearbeiteten Katalogen wird auf keinem Medium auftauchen. Komplett ausgeblendete Elemente:",
                        "Probleme bei Medien-Typen-Beschr\u00e4nkung", "acp.mediatype.fully.disabled.do.warn")
                ) { return false; }
            }

            if (Config.getBoolean("acp.mediatype.bad.filter.do.warn")) {
                // Lists named blocks of modified catalogs that have a filter formula and a filter
                // count above zero; the cast requires every such block to be a QuestionBlock2, or
                // a ClassCastException is thrown.
                if (showWarning(StreamEx.of(catalogs)
                        .filter(Item::isModified)
                        .map(c ->c.getBlocks(false)).flatMap(Collection::stream)
                        .filter(bl -> bl.getFilterFormula() != null) // Block is filtered
                        .map(QuestionBlock2.class::cast)
                        .filter(bl -> bl.getFilterCount() > 0)
                        .map(QuestionBlock2::getName)
                        .filter(n -> n != null)
                        .toList(),
                        "Mindestens ein gefilterter Block in einem oder mehreren von Ihnen bearbeiteten Katalogen wird von Fragen gefiltert, die nicht auf allen Medien eingeblendet werden, wie der Block selbst. Namen der problematischen gefilterten Bl\u00f6cke:",
                        "Probleme bei gefilterten Bl\u00f6cken mit Medien-Typen-Beschr\u00e4nkung", "acp.mediatype.bad.filter.do.warn")
                ) { return false; }
            }
        }

        if (Initializer.isUnizensusMode() && Config.getBoolean("acp.blockvalidation.do.warn")) {
            // cross pairs each modified catalog with each of its languages; each pair yields the
            // catalog's hint for that language, and a null hint means no problem.
            if (showWarning(StreamEx.of(catalogs)
                            .filter(Item::isModified)
                            .cross(c -> c.getAllLanguages().stream())
                            .map(e -> e.getKey().getHintFor(e.getValue()))
                            .filter(Objects::nonNull).toList(),
                            "Mindestens ein Block mit G\u00fcltigkeitsbedingung in einem oder mehreren von Ihnen bearbeiteten Katalogen ist fehlerhaft:",
                            "Probleme bei Bl\u00f6cken mit G\u00fcltigkeitsbedingungen", "acp.blockvalidation.do.warn")
            ) { return false; }
        }

        if (Initializer.isUnizensusMode() && Config.getBoolean("acp.filterformula.do.warn")) {
            // One entry for each modified catalog whose getBlockText is not null.
            if (showWarning(StreamEx.of(catalogs).filter(Item::isModified)
                        .map(Survey::getBlockText)
                        .filter(Objects::nonNull).toList(),
                        "Mindestens ein Block mit Filterformel in einem oder mehreren von Ihnen bearbeiteten Katalogen ist fehlerhaft:",
                        "Probleme bei Bl\u00f6cken mit Filterformeln", "acp.filterformula.do.warn")
            ) { return false; }
        }

        if (Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION) && Config.getBoolean("acp.formulaquestion.do.warn")) {
            // Uses the same catalog-language pairing as the block validation check, collecting
            // formula error texts that are not null.
            if (showWarning(StreamEx.of(catalogs)
                            .filter(Item::isModified)
                            .cross(c -> c.getAllLanguages().stream())
                            .map(e -> e.getKey().getFormulaErrors(e.getValue()))
                            .filter(Objects::nonNull).toList(),
                            "Mindestens eine Formel einer Formelfrage ist fehlerhaft:", "Probleme in Formelfragen",
                            "acp.formulaquestion.do.warn")) {
                return false;
            }
        }

        return true;
    }

    private boolean showWarning(List<String> warnings, String formatTitle, String title, String initialSuppressKey) {
        // An empty list shows no dialog and does not stop the caller.
        if (warnings.isEmpty()) {
            return false;
        }
        // Builds HTML with the lead text as a paragraph followed by one list item per warning.
        String message = HtmlTags.wrapHtml(HtmlTags.wrapParagraph(formatTitle) + StreamEx.of(warnings).map(HtmlTags::wrapListItem).joining());

        // The config key goes to the dialog, which writes the negated state of its don't-ask
        // checkbox back to that key.
        WarningDialog wd = new WarningDialog(this, title, message, initialSuppressKey
        );
        wd.pack();
        wd.setVisible(true);

        // Returns true, meaning stop, whenever the dialog ends unconfirmed, for example when the
        // user picks No.
        return ! wd.isConfirmed();
    }

}

/*
 * Declares the profile-line settings as shared static fields and exposes them through one eagerly
 * created instance. getItems returns the full array of 13 settings in declaration order.
 * getItemsFor ignores its context and always yields a new set holding only headingText, so none of
 * the other settings, including the on/off switch, affect which items it reports.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Options for profileline.
 */
public class ProfileLineOptions extends ItemCollector {
    /**
     * getItemsFor does not consult this switch.
     */
    public static final YesNoSetting2 showProfileLine = new YesNoSetting2("dozProActive",
            "Profillinie: Anzeigen", false, Initializer.compactTextProvider);

    /**
     * Same ChartStyle setup as comparisonMeanDisplay, except for the extra single-element list
     * holding NONE passed before the enum class.
     */
    public static final EnumSetting2<ChartStyle> primaryMeanDisplay = new EnumSetting2<>("dozProPrim", "Profillinie: Darstellung des Mittelwerts",
            ChartStyle.LINE, Collections.singletonList(ChartStyle.NONE), ChartStyle.class, null, Initializer.compactTextProvider);

    public static final EnumSetting2<ChartStyle> comparisonMeanDisplay = new EnumSetting2<>("dozProSec", "Profillinie: Darstellung des Vergleichsmittelwerts",
            ChartStyle.LINE, ChartStyle.class, null, Initializer.compactTextProvider);

    /**
     * NumberDisplay is shared with stddevDisplay and stddevNumberDisplay; only those two pass a
     * list holding BOTH.
     */
    public static final EnumSetting2<NumberDisplay> meanNumberDisplay = new EnumSetting2<>("dozDisNum",
            "Profillinie: Zahl zu Mittelwerten anzeigen",
            NumberDisplay.NONE, NumberDisplay.class,
            "<html><h2>Zahl zu Mittelwerten anzeigen</h2><p>Wählen Sie, ob die exakten Zahlenwerte in der Grafik eingezeichnet werden " +
                    "sollen. Sie können die Zahlwerte ausblenden, für jeden Wert einzeln einblenden oder für beide einblenden.</html>", Initializer.compactTextProvider);

    public static final EnumSetting2<NumberDisplay> stddevDisplay = new EnumSetting2<>("dozProFork", "Profillinie: Standardabweichung anzeigen",
            NumberDisplay.NONE, List.of(NumberDisplay.BOTH), NumberDisplay.class, null, Initializer.compactTextProvider);

    public static final EnumSetting2<NumberDisplay> stddevNumberDisplay = new EnumSetting2<>("dozProStddev", "Profillinie: Zahl zur Standardabweichung anzeigen",
            NumberDisplay.NONE, List.of(NumberDisplay.BOTH), NumberDisplay.class,
            "Hinweis: Wenn die Standardabweichung nicht eingeblendet wird, wird auch keine Zahl angezeigt.", Initializer.compactTextProvider);

    /**
     * The help text is taken from LecturerDetailReport.explanationHelpText while the class
     * initializes, so that call runs once at class load.
     */
    public static final YesNoSetting2 showExplanations = new YesNoSetting2("dozProExpl",
            "Profillinie: Erläuterungen anzeigen", false, LecturerDetailReport.explanationHelpText(), Initializer.compactTextProvider);

    public static final YesNoSetting2 showValueTable = new YesNoSetting2("dozDisTab",
            "Profillinie: Wertetabelle anzeigen", false, "<html><h2>Wertetabelle anzeigen</h2><p>" +
            "Die exakten Zahlenwerte (Mittelwert und Standardabweichung), " +
            "bezogen auf diese Veranstaltung werden neben der grafische " +
            "Darstellung in Form einer Wertetabelle angezeigt.</html>",
            Initializer.compactTextProvider);

    /**
     * Both column headers take their default from a LocalizedDefaultProvider key and their help
     * text from Messages.getString at class load.
     */
    public static final TextOption meanColumnHeader = new TextOption("dozAvgTxt",
            "Profillinie: Wertetabelle: Überschrift Spalte Mittelwert", new LocalizedDefaultProvider("profile.valuetable.avg.text"), Messages.getString("profile.valuetable.avg.he"), Initializer.compactTextProvider);

    public static final TextOption stddevColumnHeader = new TextOption("dozStdDTxt",
            "Profillinie: Wertetabelle: Überschrift Spalte Standardabweichung", new LocalizedDefaultProvider("profile.valuetable.stddev.text"), Messages.getString("profile.valuetable.stddev.he"), Initializer.compactTextProvider);

    public static final YesNoSetting2 showCatalogHeadings = new YesNoSetting2("dozPrCaHd",
            "Profillinie: Katalogüberschriften anzeigen", false,
            "<html><h2>Katalogüberschriften im Profil</h2>Wenn diese Option an ist, so werden in der Profildarstellung die Namen der " +
                    "Fragenkataloge als Zwischenüberschriften angezeigt.", Initializer.compactTextProvider);

    public static final YesNoSetting2 showSubHeadings = new YesNoSetting2("dozProfSub",
            "Profillinie: Zwischenüberschriften anzeigen", false,
            "<html><h2>Zwischenüberschriften im Profil</h2>Wenn diese Option an ist, so werden in der Profildarstellung die im " +
                    "Fragenkatalog definierten Zwischenüberschriften angezeigt.<br>Dadurch wird die Darstellung der Linien " +
                    "unterbrochen und das Profil benötigt mehr Platz, aber abhängig von der Fragenformulierung ist sonst das Profil " +
                    "möglicherweise nicht verständlich.</html>", Initializer.compactTextProvider);

    /**
     * Protected, with an empty default and no help text; it is the one item getItemsFor returns.
     */
    protected static final TextOption headingText = new TextOption("dozProHdng",
            "Profillinie: Überschrift", "", null, Initializer.compactTextProvider);

    /**
     * Must stay below every setting it lists, because static fields initialize in textual order
     * and an earlier array would contain nulls. getItems returns this same array object each time.
     */
    private static Setting2[] allOptions = {showProfileLine, primaryMeanDisplay, comparisonMeanDisplay,
                                            meanNumberDisplay,
                                            stddevDisplay, stddevNumberDisplay,
                                            showExplanations, showValueTable, meanColumnHeader, stddevColumnHeader,
                                            showCatalogHeadings, showSubHeadings,
                                            headingText};

    /**
     * Created at class load after allOptions; the private constructor makes getInstance the only
     * source of an instance.
     */
    private static ProfileLineOptions instance = new ProfileLineOptions();

    private ProfileLineOptions() {
    }

    @Override
    public Setting2[] getItems() {
        return allOptions;
    }

    @Override
    public Set<Setting2> getItemsFor(TextStore context) {
        // The context parameter is not read: every call builds a new set with headingText as its
        // one element, whatever the switches above say.
        HashSet<Setting2> s = new HashSet<>();

        s.add(headingText);
        return s;
    }

    public static ProfileLineOptions getInstance() {
        return instance;
    }
}

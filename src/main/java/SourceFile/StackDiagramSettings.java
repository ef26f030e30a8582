/*
 * Declares the settings for the stack distribution document as static constants and exposes them
 * through one shared instance. Each setting carries a storage key, a German label, a default and,
 * for most, an HTML help text. The options array fixes the order in which getItems returns them.
 * getItemsFor ignores the unit it is given and returns collectActive().
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Set;

public class StackDiagramSettings extends ItemCollector {

    /**
     * Off by default. When it is switched on, an extra overview document showing the traffic-light
     * colours for one indicator is produced in addition to the evaluations.
     */
    public final static YesNoSetting2 stackDiaOption = new YesNoSetting2("dkStackDia",
            "Stapelverteilung erzeugen", false,
            "Wenn diese Option aktiviert ist, wird zusätzlich zu den Auswertungen " +
                    "ein Überblicksdokument erzeugt, in dem für einen Indikator " +
                    "die Ampelfarben zusammenfassend dargestellt werden.",
            Initializer.compactTextProvider);

    /**
     * The default key is "gesamt". The lambda builds the help for each evaluation, because the
     * plural term for the evaluated units comes from Course.getTermNamePlural(evaluation). The
     * help also states that the indicator must have been chosen in the previous step.
     */
    public final static TextSetting2 indicatorKeyOption = new TextSetting2("dsdIndiKey",
            "Stapelverteilung: Gruppierungsschlüssel des Indikators", "gesamt",
            (evaluation) -> {
                String txt = HtmlUtils.wrapH2("Gruppierungsschlüssel des Indikators") +
                        "In der Stapelverteilung sehen Sie, wie die " + Course.getTermNamePlural(evaluation) +
                        " der einzelnen Gruppierungen abgeschnitten haben." +
                        " Dafür wird das" +
                        " Ergebnis eines Indikators zugrunde gelegt, in derselben Weise, wie es auch für" +
                        " die Ampeldarstellung des Indikatorüberblicks herangezogen wird. Welcher Indikator" +
                        " so genutzt wird, müssen Sie hier festlegen. Dieser Indikator muss im vorigen" +
                        " Schritt gewählt worden sein, damit sein Ergebnis dargestellt werden kann.";
                return HtmlUtils.wrapHtml(txt);
            },
            Initializer.compactTextProvider);

    /**
     * Headline text with a localized default; its help adds line-break hints and the evaluation
     * placeholder.
     */
    final static FlagSetting2 titleText = new FlagSetting2("dsdTit", "Stapelverteilung: Überschrift",
            new LocalizedDefaultProvider("dekan.stackdia.de.title"),
            GuiFactory.buildHelpText(
                    "Dieser Text wird als Überschrift benutzt.", PdfDocumentUtils.lineBreakHelp
                    , SettingSupport.buildHtml(new String[]{"evaluation"}))
            , Initializer.compactTextProvider);

    /**
     * Shared help for the intro and outro texts, listing placeholders such as $$indiname$$ and the
     * conditions keinebewertung and veranstohnegruppe. The string closes one <ul> and opens
     * another that it leaves open, so the surrounding help markup must open the first list and
     * close the last.
     */
    private final static String helpText =
            HtmlUtils.wrapListItem("$$indiname$$ - Der Name des zugrundeliegenden Indikators.") +
                    HtmlUtils.wrapListItem("$$keinebewertungliste$$ - Liste der Gruppen, die keine Ergebnisse hatten") +
                    HtmlUtils.wrapListItem("$$anzahlohnegruppe$$ - Anzahl der Veranstaltungen, die keiner Gruppe zugeordnet sind") +
                    SettingSupport.buildHtml(new String[]{"evaluation"}) +
                    "</ul>" +
                    Messages.getString("pdfformatting.he.conditions.true.false") +
                    "<ul>" +
                    HtmlUtils.wrapListItem("keinebewertung - trifft zu, wenn es Gruppen gibt, die keine Ergebnisse hatten.") +
                    HtmlUtils.wrapListItem("veranstohnegruppe - trifft zu, wenn es Veranstaltungen gibt, die keiner Gruppe zugeordnet sind");

    /**
     * Intro text above the table; the outro text below it shares the same helpText. Both take
     * their defaults from localized keys.
     */
    final static ExtendedStringSetting introText = new ExtendedStringSetting("dsdIntro", "Stapelverteilung: Anschreiben",
            new LocalizedDefaultProvider("dekan.stackdia.de.anschreiben"),
            GuiFactory.buildHelpText("Dieser Text wird oberhalb der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting,
                    helpText),
            Initializer.compactTextProvider);

    final static ExtendedStringSetting outroText = new ExtendedStringSetting("dsdOutro", "Stapelverteilung: Legende",
            new LocalizedDefaultProvider("dekan.stackdia.de.legende"),
            GuiFactory.buildHelpText("Dieser Text wird unterhalb der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting,
                    helpText),
            Initializer.compactTextProvider);

    /**
     * Defaults to ORDER_BY_RESULT; the help inserts each constant through its toString label.
     * Example: a group with 10 considered courses, 6 green and 1 red, has a result of (6 - 1) / 10
     * = 0.5, a green share of 0.6 and a red share of 0.1.
     */
    final static EnumSetting2<ResultOrder> orderOption = new EnumSetting2<>("dsdOrder",
            "Stapelverteilung: Sortierung der Einträge",
            ResultOrder.ORDER_BY_RESULT,
            ResultOrder.class,
            "<html><h2>Sortierung der Einträge</h2>" +
                    "Die Einträge können nach den folgenden Kriterien sortiert werden:" +
                    "<dl><dt>" + ResultOrder.ORDER_BY_ALPHABET + "</dt><dd>" +
                    "Die Einträge werden alphabetisch nach dem Namen der Gruppe sortiert." +
                    "</dd><dt>" + ResultOrder.ORDER_BY_RESULT + "</dt><dd>" +
                    "Die Einträge werden nach dem Ergebnis sortiert: (Anzahl Grün - Anzahl Rot) geteilt durch die Anzahl der " +
                    "berücksichtigten Veranstaltungen der Gruppe." +
                    "</dd><dt>" + ResultOrder.ORDER_BY_GREEN + "</dt><dd>" +
                    "Die Einträge werden nach dem Grünanteil sortiert: Anzahl Grün geteilt durch die Anzahl der berücksichtigten" +
                    " Veranstaltungen der Gruppe." +
                    "</dd><dt>" + ResultOrder.ORDER_BY_RED + "</dt><dd>" +
                    "Die Einträge werden nach dem Rotanteil sortiert: Anzahl Rot geteilt durch die Anzahl der berücksichtigten" +
                    " Veranstaltungen der Gruppe." +
                    "</dd></html>",
            Initializer.compactTextProvider);

    /**
     * Defaults to DEKANSAUSWAHL; the help names both choices through their labels.
     */
    final static EnumSetting2<ColorScheme> colorOption = new EnumSetting2<>("dsdColors",
            "Stapelverteilung: Als Farben werden verwendet", ColorScheme.DEKANSAUSWAHL, ColorScheme.class,
            HtmlUtils.wrapHtml(HtmlUtils.wrapH2("Farbauswahl") + "Es gibt zwei Möglichkeiten für die Farben der 3 Gruppen:" +
                    "<dl>" + "<dt>" + ColorScheme.TRAFFIC_LIGHT + "</dt><dd> Die Ampelfarben Rot, Gelb und Grün </dd>" +
                    "<dl>" + "<dt>" + ColorScheme.DEKANSAUSWAHL + "</dt><dd> Die für die Farbfeld-Visualisierung im" +
                    " Indikatorüberblick konfigurierten Farben.</dd>"),
            Initializer.compactTextProvider);

    /**
     * Column headers for the worst, middle and best values, and further below for the name and
     * response-rate columns. Each default comes from a localized key.
     */
    final static FlagSetting2 colRedHeader = new FlagSetting2("dsdColRed",
            "Stapelverteilung: Spaltenüberschrift schlechtester Wert", new LocalizedDefaultProvider("dekan.stackdia.red"),
            Initializer.compactTextProvider);

    final static FlagSetting2 colYelHeader = new FlagSetting2("dsdColYel",
            "Stapelverteilung: Spaltenüberschrift mittlerer Wert", new LocalizedDefaultProvider("dekan.stackdia.yellow"),
            Initializer.compactTextProvider);

    final static FlagSetting2 colGreHeader = new FlagSetting2("dsdColGre",
            "Stapelverteilung: Spaltenüberschrift bester Wert", new LocalizedDefaultProvider("dekan.stackdia.green"),
            Initializer.compactTextProvider);

    /**
     * Its help says the grouptype placeholder is replaced by the name of the grouping.
     */
    final static FlagSetting2 colNameHeader = new FlagSetting2("dsdColName",
            "Stapelverteilung: Spaltenüberschrift ganz links", new LocalizedDefaultProvider("dekan.stackdia.name"),
            GuiFactory.buildHelpText("", PdfDocumentUtils.textFormattingHelp,
                    HtmlUtils.wrapListItem(Messages.getDdValueFormatted("grouptype", true) +
                            " - wird ersetzt durch den Namen der Gruppierung")),
            Initializer.compactTextProvider);

    final static FlagSetting2 colRespHeader = new FlagSetting2("dsdColResp", "Stapelverteilung: Spaltenüberschrift Rücklauf",
            new LocalizedDefaultProvider("dekan.stackdia.responserate"),
            Initializer.compactTextProvider);

    /**
     * Declared after all settings on purpose. Static fields initialize in textual order, and the
     * constructor fills options from them, so moving this line above any setting would put null
     * into options.
     */
    private final static StackDiagramSettings instance = new StackDiagramSettings();

    private StackDiagramSettings() {
    }

    public static StackDiagramSettings getInstance() {
        return instance;
    }

    /**
     * An instance field, filled when the single instance is constructed; the order here is the
     * order that getItems returns.
     */
    private Setting2[] options =
            new Setting2[]{stackDiaOption, indicatorKeyOption, titleText, introText, outroText,
                    orderOption, colorOption, colNameHeader, colRedHeader, colYelHeader, colGreHeader, colRespHeader};

    @Override
    protected Setting2[] getItems() {
        return options;
    }

    @Override
    protected Set<Setting2> getItemsFor(TextStore unit) {
        // The unit is not used; the result is whatever collectActive() yields for this collector.
        return collectActive();
    }
}

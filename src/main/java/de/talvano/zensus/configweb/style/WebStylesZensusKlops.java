/*
 * Declares the style settings of the web pages (colour groups, link styles, fonts, font size,
 * border radius, overlay colour, custom CSS and an on/off toggle) and resolves their values for an
 * evaluation. A static block gathers the single settings and every parameter of the colour and
 * link groups into one array, which getParams returns and getVariables filters. getValue first
 * checks the project evaluation of the evaluation's area, then the area values of the current
 * area, each only when the toggle is enabled there, and otherwise falls back to the setting's
 * default. The private constructor is used once, for the static instance.
 */
package de.talvano.zensus.configweb.style;

import SourceFile.AbstractSetting;
import SourceFile.AbstractTemplateVariables;
import SourceFile.AcceptAllFilter;
import SourceFile.Area2;
import SourceFile.ColorSetting;
import SourceFile.ColorStyleGroup;
import SourceFile.ColorTriple;
import SourceFile.EvalResolver;
import SourceFile.Evaluation;
import SourceFile.HtmlTags;
import SourceFile.LinkStyleSet;
import SourceFile.Setting2;
import SourceFile.StringSetting2;
import SourceFile.TextDecoration;
import SourceFile.TextSetting2;
import SourceFile.TextStore;
import SourceFile.YesNoSetting2;
import SourceFile.ZensusKlopsFirstGroup;
import SourceFile.ZensusKlopsSecondGroup;

import de.talvano.common.Language;
import de.talvano.common.annotation.Keep;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

@Keep
public class WebStylesZensusKlops extends AbstractTemplateVariables {
    private static final Logger logger = Logger.getLogger(WebStylesZensusKlops.class.getName());

    /**
     * Each group gets a key, a label and two colour triples with null between them. Only groups
     * listed in baseStyles contribute their parameters to allSettings.
     */
    public static final ColorStyleGroup headerFooterStyle = new ZensusKlopsFirstGroup("HEADERFOOTER", "Kopf- und Fußzeile", new ColorTriple("ffffff", "0b4c6d", "0b4c6d"), null, new ColorTriple("ffffff", "0082ba", "0082ba"));
    public static final ColorStyleGroup contentStyle = new ZensusKlopsSecondGroup("CONTENT", "Allgemeiner Inhalt", new ColorTriple("000000", "ffffff", "ffffff"), null, new ColorTriple("000000", "ffffff", "ffffff"));
    public static final ColorStyleGroup widgetStyle = new ColorStyleGroup("WIDGET", "Interaktive Elemente", new ColorTriple("000000", "ffffff", "daebf7"), null, new ColorTriple("000000", "ffffff", "daebf7"));
    public static final ColorStyleGroup clickableDefaultStyle = new ColorStyleGroup("CLICKABLE_DEFAULT", "Schaltflächen", new ColorTriple("ffffff", "0b4c6d", "0b4c6d"), null, new ColorTriple("ffffff", "0082ba", "0082ba"));
    public static final ColorStyleGroup clickableHoverStyle = new ColorStyleGroup("CLICKABLE_HOVER", "Schaltflächen hervorgehoben", new ColorTriple("ffffff", "0b4c6d", "e57500"), null, new ColorTriple("ffffff", "0b4c6d", "0b4c6d"));
    public static final ColorStyleGroup clickableActiveStyle = new ColorStyleGroup("CLICKABLE_ACTIVE", "Schaltflächen aktiv", new ColorTriple("ffffff", "e57500", "0b4c6d"), null, new ColorTriple("ffffff", "e57500", "0b4c6d"));

    public static final ColorStyleGroup headerStyle = new ColorStyleGroup("HEADER", "Überschriften und Fragetexte", new ColorTriple("0b4c6d", "daebf7", "daebf7"), null, new ColorTriple("000000", "daebf7", "daebf7"));

    public static final ColorStyleGroup highlightStyle = new ColorStyleGroup("HIGHLIGHT", "Hervorgehobene Elemente", new ColorTriple("ffffff", "e57500", "0b4c6d"), null, new ColorTriple("ffffff", "e57500", "0082ba"));
    public static final ColorStyleGroup successStyle = new ColorStyleGroup("SUCCESS", "Erfolgsmeldungen", new ColorTriple("000000", "dffddf", "12ff12"), null, new ColorTriple("000000", "dffddf", "12ff12"));
    public static final ColorStyleGroup errorStyle = new ColorStyleGroup("ERROR", "Fehlermeldungen", new ColorTriple("5f3f3f", "fddfdf", "ff1212"), null, new ColorTriple("5f3f3f", "fddfdf", "ff1212"));

    public static final ColorSetting overlayColor = new ColorSetting("OVERLAY", "Grundfarbe", "000000",
            HtmlTags.wrapHtml(
                    HtmlTags.wrapParagraph("Mit dieser Farbe (bei einer Deckkraft von 30%) wird der restliche Inhalt der Seite überlagert, wenn eine Einblendung im Vordergrund angezeigt wird.")
                            + "<br/>"
                            + HtmlTags.wrapParagraph("Die überlagerten Elemente sind dann in der Regel nicht benutzbar, bis die Einblendung geschlossen wurde.")
            ),
            AcceptAllFilter.INSTANCE
    );

    public static final AbstractSetting fontFamily = new TextSetting2("FONT_FAMILY", "Schriftart",
            "'Source Sans Pro', sans-serif;", "", AcceptAllFilter.INSTANCE
    );
    public static final AbstractSetting fontFamilyHeadings = new TextSetting2("FONT_FAMILY_HEADINGS", "Schriftart für Überschriften",
            "'Poppins', sans-serif;", "", AcceptAllFilter.INSTANCE
    );

    public static final AbstractSetting fontSize = new TextSetting2("FONT_SIZE", "Schriftgröße", "1",
            HtmlTags.wrapHtml(
                    "<p>Stellen Sie hier ein, wie groß Texte dargestellt werden. "
                            + "Die Angabe erfolgt in <i>em</i>, die Einheit wird dabei automatisch ergänzt. "
                            + "Erlaubt sind demnach beliebige Fließkommazahlen mit einem Punkt (\".\") als Dezimaltrennzeichen.</p>"
                            + "<p>Beachten Sie, dass Innen- und Außenabstände von Elementen in der Regel von der Schriftgröße "
                            + "abhängig sind und daher ebenfalls von diesem Wert beeinflusst werden.</p>"
                            + "<p>Die Schriftgrößen von Überschriften werden relativ zu diesem Wert berechnet.</p>"
                            + "<p><b>Achtung:</b> Die tatsächliche Schriftgröße auf einem Endgerät hängt von vielen Faktoren ab. "
                            + "Menschen mit eingeschränktem Sehvermögen haben im Browser häufig eine größere Schrift eingestellt. "
                            + "Bei Geräten mit besonders hochauflösenden Bildschirmen kann bereits durch das Betriebssystem "
                            + "eine Anpassung der Schriftgröße vorgenommen werden.<br>"
                            + "<u>Ändern Sie diesen Wert nur, wenn Sie wissen in welchem Kontext die "
                            + "Seite angezeigt werden soll.</u></p>"
            ), AcceptAllFilter.INSTANCE);


    /**
     * The default is computed on each call: "0" when Initializer reports flat style, otherwise
     * "2px".
     */
    public static final AbstractSetting borderRadius = new TextSetting2("BORDER_RADIUS", "Radius von Umrandungen",
            (e,l) -> Initializer.isFlatStyle() ? "0" : "2px", "", AcceptAllFilter.INSTANCE
    );

    /**
     * The default is on only when custom styling is available and the evaluation is non-null and
     * not the default evaluation, so a null evaluation always yields the off default.
     */
    public static final YesNoSetting2 useCustomColors = new YesNoSetting2("webUseCustomColors", "Eigene Schrift und Farben verwenden",
            (e,l) -> Initializer.isCustomStylingAvailable() && e != null && !e.isDefaultEval(),
            "", AcceptAllFilter.INSTANCE
    );

    public static final StringSetting2 customCssSetting = new StringSetting2("customCss", "Zusätzliches CSS", "", "", AcceptAllFilter.INSTANCE);

    /**
     * The content and header link sets reuse the prefixes "DEFAULT_" and "HOVER_" but are attached
     * to different colour groups (contentStyle and headerFooterStyle).
     */
    public static final LinkStyleSet defaultLinkContent = new LinkStyleSet("DEFAULT_", "Links", contentStyle,
            new ColorTriple("0b4c6d", "transparent", null),
            null, new ColorTriple("0b4c6d", "transparent", null), TextDecoration.SOLID,
            null, TextDecoration.SOLID);
    public static final LinkStyleSet hoverLinkContent = new LinkStyleSet("HOVER_", "Hervorgehobene Links", contentStyle,
            new ColorTriple("0b4c6d", "transparent", null),
            null, new ColorTriple("0b4c6d", "transparent", null), TextDecoration.NONE,
            null, TextDecoration.NONE);


    public static final LinkStyleSet defaultLinkHeader = new LinkStyleSet("DEFAULT_", "Links", headerFooterStyle,
            new ColorTriple("ffffff", "transparent", null),
            null, new ColorTriple("ffffff", "transparent", null), TextDecoration.NONE,
            null, TextDecoration.NONE);
    public static final LinkStyleSet hoverLinkHeader = new LinkStyleSet("HOVER_", "Hervorgehobene Links", headerFooterStyle,
            new ColorTriple("ffffff", "transparent", null),
            null, new ColorTriple("ffffff", "transparent", null), TextDecoration.SOLID,
            null, TextDecoration.SOLID);

    /**
     * The order here decides the order of the group parameters in allSettings; List.of makes the
     * list immutable.
     */
    public static final List<ColorStyleGroup> baseStyles = List.of(
            headerFooterStyle,
            contentStyle,
            widgetStyle,

            headerStyle,
            clickableDefaultStyle,
            clickableActiveStyle,
            clickableHoverStyle,

            highlightStyle,
            successStyle,
            errorStyle
    );

    /**
     * These must stay declared after the four link sets, because static fields initialize in text
     * order and earlier references would still be null.
     */
    private static final LinkStyleSet[] linkStyles = {defaultLinkContent, hoverLinkContent, defaultLinkHeader, hoverLinkHeader};
    /**
     * Filled once in the static block and handed out directly by getParams, so every caller shares
     * the same array.
     */
    private static final Setting2[] allSettings;

    // collects the single settings plus every parameter of the color and link groups
    static {
        // The single settings come first, followed by the colour group parameters and then the
        // link parameters.
        final List<Setting2> settings = new ArrayList<>(List.of(
                fontSize, fontFamily, fontFamilyHeadings, useCustomColors, overlayColor, borderRadius, customCssSetting
        ));

        for(ColorStyleGroup s:baseStyles) {
            Collections.addAll(settings, s.getParameters());
        }

        for(LinkStyleSet s:linkStyles) {
            Collections.addAll(settings, s.getParameters());
        }

        // Converting once means getParams does no work per call; settings added to the list after
        // this line would not be seen.
        allSettings = settings.toArray(new Setting2[0]);
    }

    /**
     * Reads the setting for the current evaluation directly, without the project and area fallback
     * of getValue.
     */
    public static String getCustomCss() {
        return customCssSetting.getValue(Evaluation.getCurrent());
    }
    /**
     * This stores the given text as the custom CSS of the current evaluation.
     */
    public static void setCustomCss(String s) {
        customCssSetting.setValue(Evaluation.getCurrent(), s);
    }

    /**
     * Created after allSettings, so getParams on it sees the filled array.
     */
    private static final WebStylesZensusKlops instance = new WebStylesZensusKlops();

    /**
     * Private, so the static instance is the only object of this class.
     */
    private WebStylesZensusKlops() {
    }

    @Override
    public Setting2[] getParams() {
        return allSettings;
    }

    @Override
    public String getDescription() {
        return "WebStyles";
    }

    @Override
    public String shortTitle() {
        return "WebStyles";
    }

    @Override
    public String getValue(Setting2 setting, @Nullable Evaluation eval) {
        // Only values for the default language are read, whichever evaluation is passed.
        final Language language = Language.getDefaultLanguage();

        // With no evaluation, the default is computed for a null evaluation; for example,
        // borderRadius still yields "0" or "2px".
        if(eval == null) {
            return setting.getDefaultValue(null, language);
        }

        // own values of the evaluation first, then the values of the project
        Evaluation evalRef = EvalResolver.resolveProjectEval(eval.getArea());

        // First lookup: the toggle and the value are both read from the project evaluation
        // resolved from eval's area, through a TextStore cast.
        if(useCustomColors.isEnabled((TextStore) evalRef)) {
            final String color = setting.getValues((TextStore) evalRef).get(language);

            // Only null falls through to the next source, so a stored empty string is returned as
            // it is.
            if(Objects.nonNull(color)) {
                return color;
            }
        }

        // Second lookup: the toggle is checked on the project evaluation of the current area, but
        // the value is read from that area's own values.
        Area2 project = Area2.getCurrent();
        evalRef = EvalResolver.resolveProjectEval(project);

        if(useCustomColors.isEnabled((TextStore) evalRef)) {
            final String color = setting.getAreaValues(project).get(language);
            if(Objects.nonNull(color)) {
                return color;
            }
        }

        // The fallback also passes null as the evaluation, so lambda defaults see e == null here;
        // useCustomColors, for example, is then false.
        return setting.getDefaultValue(null, language);
    }

    @Override
    public @Nullable Evaluation resolveTarget(Evaluation eval) {
        // Returns null when eval already belongs to the current area; otherwise it returns the
        // project evaluation of the current area.
        if(eval.getArea().equals(Area2.getCurrent())) {
            return null;
        }

        return EvalResolver.resolveProjectEval(Area2.getCurrent());
    }

    @Override
    public YesNoSetting2 getToggle() {
        // The toggle is the same setting that getVariables leaves out.
        return useCustomColors;
    }

    @Override
    public Collection<Setting2> getVariables() {
        // Returns all settings except the toggle as an immutable set; settings that are equal to
        // each other collapse into one entry.
        return StreamEx.of(allSettings).without(useCustomColors).toImmutableSet();
    }
}

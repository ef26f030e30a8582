/*
 * Defines the style settings for the web questionnaire (fonts, sizes, a layout breakpoint, page
 * colors, color groups and link styles), turns them into CSS and copies them between evaluations
 * and files. Static initialisation builds the settings in declaration order, registers each link
 * set under its group in linksByGroup, and collects everything into styleSettings; the singleton
 * is created after all of them. getValue finds an effective value by walking from an evaluation up
 * through the project evaluations of parent areas, falling back to defaults at the root. buildCss
 * joins stored font CSS, a static stylesheet and a template filled via replaceVars. applyDefaults,
 * exportSettings and importSettings move stored values for the default language at value index 0,
 * and applyColors derives all group colors from two input colors.
 */
package SourceFile;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Klasse, die alle web-relevanten Style-Elemente enthält.
 */
public class WebStylesQuestor extends AbstractTemplateVariables {

    /**
     * Filled only by createLink while the static fields below are initialised, and read by
     * CustomStyleGroup.getChildren. It must be declared before the first createLink call. Static
     * initialisers run in textual order, so a later declaration would still be null when the link
     * fields are built, and the add would throw a NullPointerException.
     */
    static final Map<ColorStyleGroup, List<LinkStyleSet>> linksByGroup = new HashMap<>();

    /**
     * Mit diesem Schalter können eigene Farb- und Schriftarteinstellungen
     * aktiviert werden.
     */
    public static final YesNoSetting2 useCustomColors = new YesNoSetting2("qp:webUseCustomColors",
                    "Eigene Schrift und Farben verwenden",
                    (e, l) -> e != null && !e.inheritsStyles(), "", AcceptAllFilter.INSTANCE);

    /**
     * Bestimmt, welche Schriftart für Fließtext verwendet wird.
     */
    public static final AbstractSetting fontFamily = new TextSetting2(
                    "qp:FONT_FAMILY", "Schriftart",
                    "'Source Sans Pro', sans-serif;", "", AcceptAllFilter.INSTANCE);

    /**
     * Like fontFamily, its default is a CSS font-family list that includes the trailing semicolon.
     */
    public static final AbstractSetting fontFamilyHeadings = new TextSetting2(
                    "qp:FONT_FAMILY_HEADINGS", "Schriftart für Überschriften",
                    "'Poppins', sans-serif;", "", AcceptAllFilter.INSTANCE);

    /**
     * The default is the plain string "1". This constructor variant takes the default text
     * directly, unlike borderRadius and breakpoint, which get their defaults from a lambda.
     */
    public static final AbstractSetting fontSize = new TextSetting2(
                    "qp:FONT_SIZE", "Schriftgröße", "1", HtmlTags.wrapHtml("<p>"
                                    + "Stellen Sie hier ein, wie groß Texte dargestellt werden. "
                                    + "Die Angabe erfolgt in <i>em</i>, die Einheit wird dabei "
                                    + "automatisch ergänzt. "
                                    + "Erlaubt sind demnach beliebige Fließkommazahlen mit "
                                    + "einem Punkt (\".\") als Dezimaltrennzeichen."
                                    + "</p><p>Beachten Sie, dass Innen- und Außenabstände von Elementen "
                                    + "in der Regel von der Schriftgröße abhängig sind und daher "
                                    + "ebenfalls von diesem Wert beeinflusst werden.</p>"
                                    + "<p>Die Schriftgrößen von Überschriften werden relativ zu "
                                    + "diesem Wert berechnet."
                                    + "</p>"
                                    + "<p><b>Achtung:</b> Die tatsächliche Schriftgröße "
                                    + "auf einem Endgerät hängt von vielen Faktoren ab. "
                                    + "Menschen mit eingeschränktem Sehvermögen haben im Browser "
                                    + "häufig eine größere Schrift eingestellt. "
                                    + "Bei Geräten mit besonders hochauflösenden Bildschirmen "
                                    + "kann bereits durch das Betriebssystem eine "
                                    + "Anpassung der Schriftgröße vorgenommen werden."
                                    + "<br><u>Ändern Sie diesen Wert nur, wenn Sie wissen in "
                                    + "welchem Kontext die Seite angezeigt werden soll.</u>"
                                    + "</p>"),
                    AcceptAllFilter.INSTANCE);

    /**
     * The default comes from a lambda that ignores both the evaluation and the language, so every
     * evaluation and language gets "3px" as its default.
     */
    public static final AbstractSetting borderRadius = new TextSetting2(
                    "qp:BORDER_RADIUS", "Radius von Umrandungen", (evaluation, language) -> "3px",
                    HtmlTags.wrapHtml("<p>Wenn die Ränder von Seitenelementen mit "
                                    + "abgerundeten Ecken dargestellt werden sollen, "
                                    + "kann hier der Radius der Rundung angegeben werden."
                                    + "</p><p>Erlaubt sind gültige CSS-Längenangaben "
                                    + "(z.B. \"4px\",\"1em\",\"50%\")</p>"
                                    + "<p>Wenn Ecken nicht abgerundet dargestellt werden sollen, "
                                    + "tragen Sie hier den Wert \"0\" (ohne Einheit) ein.</p>"),
                    AcceptAllFilter.INSTANCE);

    /**
     * Same lambda pattern as borderRadius: the default is "34em" regardless of evaluation or
     * language.
     */
    public static final AbstractSetting breakpoint = new TextSetting2(
    		"qp:BREAKPOINT", "Umschaltbreite", (evaluation, language) -> "34em",
        			HtmlTags.wrapHtml("<p>Ab der hier eingestellten Fensterbreite wird "
                                    + "zwischen mobilem und Desktop-Layout umgeschaltet.</p>"
                                    + "<p>Der Standardwert ist \"34em\". Dies entspricht auf "
                                    + "Geräten mit durchschnittlicher Pixeldichte bei einem "
                                    + "Zoomfaktor von 100% etwa 544px.</p>"
                                    + "<p>Erlaubt sind absolute CSS-Längenangaben "
                                    + "(z.B. \"768px\", \"48em\")</p>"),
                    AcceptAllFilter.INSTANCE);

    /**
     * Color defaults are written as six hex digits without a leading '#'. Every group and link
     * default below uses the same form, apart from the "transparent" keyword.
     */
    public static final ColorSetting overlayColor = new ColorSetting(
                    "qp:OVERLAY", "Überlagerungsfarbe", "000000",
                    HtmlTags.wrapHtml("<p>Mit dieser Farbe (bei einer Deckkraft von "
                                    + "30%) wird der restliche Inhalt der Seite überlagert, "
                                    + "wenn eine Einblendung im Vordergrund angezeigt wird.</p>"
                                    + "<p>Die überlagerten Elemente sind dann in der Regel nicht "
                                    + "benutzbar, bis die Einblendung geschlossen wurde.</p>"),
                    AcceptAllFilter.INSTANCE);

    public static final ColorSetting focusColor = new ColorSetting(
    		"qp:FOCUS", "Tastaturfokus", "e57500",
        			HtmlTags.wrapHtml("<p>Das aktuell fokussierte Element wird deutlich "
                                    + "sichtbar mit dieser Farbe umrandet.</p>"
                                    + "<p>Dies ist vor allem bei der Bedienung per Tastatur "
                                    + "von Bedeutung.</p>"),
                    AcceptAllFilter.INSTANCE);

    /**
     * Page background with no help text. It is the parent setting for most groups below, and
     * applyColors overwrites it with a fixed grey.
     */
    public static final ColorSetting backgroundColor = new ColorSetting(
                    "qp:BACKGROUND",
                    "Hintergrund", "f5faff" , null, AcceptAllFilter.INSTANCE);

    /**
     * The arguments after the label are the default text, background and border colors, then the
     * parent color setting. createStyleGroupFull prefixes the name, so this group is named
     * "qp:HEADER".
     */
    public static final ColorStyleGroup header = createStyleGroup(
                    "HEADER", "Kopfzeile",
                    "0082ba", "ffffff", "0082ba",
                    backgroundColor);

    public static final ColorStyleGroup footer = createStyleGroup(
                    "FOOTER", "Fußzeile",
                    "000000", "ffffff", "0082ba",
                    backgroundColor);

    public static final ColorStyleGroup clickableDefault = createStyleGroup(
                    "CLICKABLE_DEFAULT", "Schaltflächen",
                    "ffffff", "0082ba", "0082ba",
                    backgroundColor);

    public static final ColorStyleGroup clickableHover = createStyleGroup(
                    "CLICKABLE_HOVER", "Schaltflächen hervorgehoben",
                    "ffffff", "0b4c6d", "e57500",
                    backgroundColor);

    public static final ColorStyleGroup headings = createStyleGroup(
                    "HEADINGS", "Überschriften",
                    "ffffff", "0082ba", "0082ba",
                    backgroundColor,
                    HtmlTags.wrapHtml("<p>Überschriften die Teil des Fragebogens sind.</p>"));

    public static final ColorStyleGroup questions = createStyleGroup(
                    "QUESTIONS", "Fragen",
                    "000000", "ffffff", "0082ba",
                    backgroundColor);

    /**
     * This group and the four after it use the background setting of questions as parent instead
     * of the page background. For that, questions must be initialised earlier in the file;
     * otherwise it would still be null here and the call would throw.
     */
    public static final ColorStyleGroup mandatoryIcon = createStyleGroup(
                    "MANDATORY_ICON", "Pflichtfeldsymbol",
                    "ffffff", "0082ba", "0082ba",
                    questions.getBackgroundColor());

    public static final ColorStyleGroup answers = createStyleGroup(
                    "ANSWERS", "Antworten",
                    "000000", "ffffff", "d1d1d7",
                    questions.getBackgroundColor());

    public static final ColorStyleGroup answersHover = createStyleGroup(
                    "ANSWERS_HOVER", "Antworten hervorgehoben",
                    "000000", "f5f5fa", "d1d1d7",
                    questions.getBackgroundColor());

    public static final ColorStyleGroup answersSelected = createStyleGroup(
                    "ANSWERS_SELECTED", "Antworten ausgewählt",
                    "000000", "f5f5fa", "0082ba",
                    questions.getBackgroundColor());

    /**
     * The background default is the CSS keyword "transparent" rather than a hex value; applyColors
     * keeps it that way by calling setTransparent instead of setting a color.
     */
    public static final ColorStyleGroup textInput = createStyleGroup(
                    "TEXTINPUT", "Textfelder",
                    "000000", "transparent", "4d4d4d",
                    questions.getBackgroundColor());

    public static final ColorStyleGroup textBlock = createStyleGroup(
                    "TEXTBLOCK", "Textabschnitt",
                    "000000", "ffffff", "0082ba",
                    backgroundColor);

    public static final ColorStyleGroup popupContent = createStyleGroup(
                    "POPUP_CONTENT", "Pop-ups (Inhalt)",
                    "000000", "ffffff", "0082ba",
                    backgroundColor);

    public static final ColorStyleGroup popupTitle = createStyleGroup(
                    "POPUP_TITLE", "Pop-ups (Titel)",
                    "ffffff", "0082ba", "0082ba",
                    backgroundColor );

    public static final ColorStyleGroup error = createStyleGroup(
                    "ERROR", "Fehlermeldungen",
                    "5f3f3f", "fddfdf", "ff1212",
                    backgroundColor);

    public static final ColorStyleGroup progress = createStyleGroup(
                    "PROGRESS", "Fortschrittsbalken",
                    "000000", "ffffff", "0082ba",
                    backgroundColor,
                    "<p>Wenn der Fortschritt im Fragebogen bei 0% ist, werden "
                                    + "die hier eingestellten Farben zur Darstellung des "
                                    + "Fortschrittsbalkens benutzt.<br>Die Darstellung des "
                                    + "ausgefüllten Bereichs bei einem größeren Fortschritt erfolgt "
                                    + "über die Gruppe \"Fortschrittsbalken (gefüllt)\"</p>");

    /**
     * Built without a border: createBorderlessGroup passes null as the border default together
     * with BorderStyle.WITHOUT_BORDER. Its parent is the background setting of progress, so
     * progress must be initialised first.
     */
    public static final ColorStyleGroup progressDone = createBorderlessGroup(
                    "PROGRESS_DONE", "Fortschrittsbalken gefüllt",
                    "000000", "daebf7", progress.getBackgroundColor(),
                    "<p>Hintergrund- und Schriftfarbe für den ausgefüllten Teil "
                                    + "des Fortschrittsbalkens</p>");

    /**
     * Besides creating the set, createLink adds it to linksByGroup under textBlock. Because the
     * default set is registered before the hover set, textBlock's children come back in that
     * order.
     */
    public static final LinkStyleSet defaultLink = createLink(
                    "DEFAULT_", "Links", "0082ba",
                    "transparent", "transparent", TextDecoration.SOLID,
                    textBlock);

    public static final LinkStyleSet hoverLink = createLink(
                    "HOVER_", "Hervorgehobene Links", "0082ba",
                    "transparent", "transparent", TextDecoration.NONE,
                    textBlock);

    /**
     * Uses the same name "DEFAULT_" as defaultLink and defaultQuestionHint, so after prefixing all
     * three are named "qp:DEFAULT_". They differ only by group and, for the question hint, by
     * label.
     */
    public static final LinkStyleSet footerDefaultLink = createLink(
                    "DEFAULT_", "Links", "0082ba",
                    "transparent", "transparent", TextDecoration.SOLID,
                    footer);

    public static final LinkStyleSet footerHoverLink = createLink(
                    "HOVER_", "Hervorgehobene Links", "0082ba",
                    "transparent", "transparent", TextDecoration.NONE,
                    footer);

    public static final LinkStyleSet defaultQuestionHint = createLink(
                    "DEFAULT_", "Fragehinweise", "0082ba",
                    "transparent", "transparent", TextDecoration.SOLID,
                    questions);

    public static final LinkStyleSet hoverQuestionHint = createLink(
                    "HOVER_", "Hervorgehobene Fragehinweise", "0082ba",
                    "transparent", "transparent", TextDecoration.NONE,
                    questions);

    /**
     * Collects the general settings first, then the params of each group and link set in a fixed
     * order. getVariables exposes this array, so it drives export, import and applyDefaults. It
     * must follow all group and link declarations, because reading a not yet initialised static
     * field here would yield null. The toggle useCustomColors is not included, so those loops
     * never copy it.
     */
    private static final Setting2[] styleSettings = StreamEx.of(new Setting2[] {
                    fontFamily, fontFamilyHeadings, fontSize, borderRadius, breakpoint,
                    overlayColor, backgroundColor, focusColor})
                    .append(header.getParams())
                    .append(footer.getParams())
                    .append(clickableDefault.getParams())
                    .append(clickableHover.getParams())
                    .append(headings.getParams())
                    .append(questions.getParams())
                    .append(mandatoryIcon.getParams())
                    .append(answers.getParams())
                    .append(answersHover.getParams())
                    .append(answersSelected.getParams())
                    .append(textInput.getParams())
                    .append(textBlock.getParams())
                    .append(popupContent.getParams())
                    .append(popupTitle.getParams())
                    .append(error.getParams())
                    .append(progress.getParams())
                    .append(progressDone.getParams())
                    .append(defaultLink.getParams())
                    .append(hoverLink.getParams())
                    .append(footerDefaultLink.getParams())
                    .append(footerHoverLink.getParams())
                    .append(defaultQuestionHint.getParams())
                    .append(hoverQuestionHint.getParams())
                    .toArray(Setting2.class);

    /**
     * Holds everything in styleSettings with the toggle appended as the last element.
     * ArrayUtils.add returns a new array, so styleSettings itself keeps its length.
     */
    private static final Setting2[] allSettings = ArrayUtils.add(
                    styleSettings, useCustomColors);

    /**
     * Shorthand for groups without a description. It passes null as the description, and the group
     * ends up with BorderStyle.DEFAULT.
     */
    private static ColorStyleGroup createStyleGroup(final String name,
                                                    final String label,
                                                    final String textColor,
                                                    final String bgColor,
                                                    final String borderColor,
                                                    final ColorSetting parent) {
        return createStyleGroup(name, label, textColor, bgColor, borderColor, parent, null);
    }

    private static ColorStyleGroup createStyleGroup(final String name,
                                                    final String label,
                                                    final String textColor,
                                                    final String bgColor,
                                                    final String borderColor,
                                                    final ColorSetting parent,
                                                    final String description) {
        return createStyleGroupFull(name, label, textColor, bgColor, borderColor,
                    parent, BorderStyle.DEFAULT, description);
    }

    /**
     * Variant for groups drawn without a border. The border default is null, so the group has only
     * text and background defaults.
     */
    private static ColorStyleGroup createBorderlessGroup(
                    final String name, final String label,
                    final String textColor, final String bgColor,
                    final ColorSetting parent, final String description) {
        return createStyleGroupFull(name, label, textColor, bgColor, null, parent,
                        BorderStyle.WITHOUT_BORDER, description);
    }

    /**
     * Every group is built here as a CustomStyleGroup whose name is prefixed with "qp:". The three
     * default color strings travel together as one ColorValues in the fourth constructor argument,
     * while the third and fifth arguments are null. parent becomes the group's getOptionalColor
     * result and description its getOptionalKey result.
     */
    private static ColorStyleGroup createStyleGroupFull(
    				final String name, final String label,
    				final String textColor, final String bgColor, final String borderColor,
    				final ColorSetting parent,
    				final BorderStyle options,
    				final String description) {
        return new CustomStyleGroup("qp:" + name, label,
                        null,
                        new ColorValues(textColor, bgColor, borderColor),
                        null, options, parent, description);
    }

    /**
     * Builds a link set named "qp:" + name that belongs to group. The text, background and border
     * defaults are packed into one ColorValues, the decoration is passed through, and the
     * remaining slots are null.
     */
    private static LinkStyleSet createLink(final String name, final String label,
                    final String defaultColor, final String defaultBgColor,
                    final String border, final TextDecoration decoration,
                    final ColorStyleGroup group) {
        LinkStyleSet linkStyleSet = new LinkStyleSet("qp:" + name, label,
                        group, null,
                        new ColorValues(defaultColor, defaultBgColor, border),
                        null, null, decoration, null);
        // Each group gets its list lazily when its first link is added. The capacity of 2 matches
        // the use here, where textBlock, footer and questions each receive exactly two link sets,
        // default first and hover second.
        linksByGroup.computeIfAbsent(group, g -> new ArrayList<>(2)).add(linkStyleSet);
        return linkStyleSet;

    }

    /**
     * Declared after every static setting, so the singleton is created only once all settings,
     * groups and link registrations exist.
     */
    private static final WebStylesQuestor INSTANCE = new WebStylesQuestor();

    private WebStylesQuestor() {}

    /**
     * Liefert das Singleton-Objekt (s. {@link WebStylesQuestor#getInstance()}).
     *
     * @return Objekt für die CSS-Variablen des Qp-Webfragebogens
     */
    public static WebStylesQuestor getInstance() {
        return INSTANCE;
    }

    /**
     * @return true if the evaluation uses its own font and colours instead of the inherited ones
     */
    public boolean isCustomColorsUsed(Evaluation evaluation) {
        // Reads the toggle straight from the given evaluation, without the resolution and parent
        // walk that getValue performs.
        return useCustomColors.getBoolean(evaluation);
    }

    /**
     * Alle verfügbaren Einstellungen.
     */
    @Override
    public Setting2[] getParams() {
        // Returns the shared static array itself, with the toggle as its last element; changing an
        // element changes it for every caller.
        return allSettings;
    }

    @Override
    public String getDescription() {
        return "WebStylesQuestor";
    }

    @Override
    public String shortTitle() {
        return "WebStylesQuestor";
    }

    /**
     * Holt CSS für eine Evaluation.
     * <p>
     * Wenn keine Evaluation angegeben ist oder in der Evaluation die vereinfachten
     * Layout-Einstellungen verwendet werden, wird das generierte CSS geliefert,
     * ansonsten das in der Evaluation gespeicherte CSS.
     * </p>
     *
     * @return Ergebnis von {@link OnlineSettings#getWebCss(Evaluation)} oder
     * {@link #buildCss(Evaluation)}.
     */
    @NotNull
    public String applyFallbacks(@Nullable Evaluation eval) {
        // Checking null first keeps isSimpleSettingsUsed from receiving null. For a non-null
        // evaluation, the simple-settings flag chooses between generated and stored CSS.
        if ((eval == null) || OnlineSettings.isSimpleSettingsUsed(eval)) {
            return buildCss(eval);
        }
        return OnlineSettings.getWebCss(eval);
    }

    @NotNull
    public String buildCss(@Nullable Evaluation eval) {
        final StringBuilder css = new StringBuilder();
        // The output has up to three sections in fixed order: stored custom font CSS (only when
        // present), then the static stylesheet qp.css, then the template with its variables
        // replaced for eval. Without stored fonts, the result starts directly with the STATIC
        // marker.
        if (FontFaceBuilder.hasStoredCss()) {
            css           .append("/*** CUSTOM FONTS ****/\n\n")
                          .append(FontFaceBuilder.loadStoredCss())
                          .append("\n\n");
        }
        return css
                      .append("/*** STATIC ***/\n\n")
                      .append(loadResource("qp.css"))
                      .append("\n\n")
                      .append("/*** GENERATED ***/\n\n")
                      .append(replaceVars(eval, loadResource("css-template-qp.css")))
                      .toString();
    }

    /**
     * Spezialfall für Anzeige ohne Auswahl einer Evaluation
     *
     * @param eval    Evaluation, für die die Werte geprüft werden sollen.
     * @return CSS der Evaluation; ohne Auswahl einer Evaluation das CSS mit
     * eingeschalteten eigenen Schrift- und Farbeinstellungen.
     */
    public String buildCssForDefault(@Nullable Evaluation eval) {
        // Any evaluation other than the no-selection marker is handled exactly like buildCss. By
        // the equals contract, a null eval is not equal to the marker, so it also goes to
        // buildCss.
        if (!Evaluation.getNoSelection().equals(eval)) {
            return buildCss(eval);
        }
        final YesNoSetting2 toggle = getToggle();
        // In the no-selection case, the CSS is built from the root area's published evaluations
        // instead of the passed marker.
        eval = Area2.getRoot().getPublishedEvaluations();
        // The previous toggle value is saved and written back after building. Toggle checks on
        // this evaluation therefore see true only while buildCss runs.
        boolean oldValue = toggle.getBoolean(eval);
        toggle.setBoolean(eval, true);
        final String css = buildCss(eval);
        toggle.setBoolean(eval, oldValue);
        return css;
    }

    @Override
    public String getValue(final Setting2 setting, @Nullable final Evaluation eval) {
        // With no evaluation, the setting's default text in the default language is returned; the
        // parent walk below also ends here once it reaches the root area.
        if (eval == null) {
            return setting.getDefaultText(null, Language.getDefaultLanguage());
        }
        // Resolution may yield a different evaluation than eval, and every later check uses the
        // resolved one.
        final Evaluation resolvedEval = EvalResolver.resolveEval(eval);
        // An evaluation supplies its own stored value if it does not inherit styles or has the
        // toggle on; only the default-language entry is read. For example, a resolved evaluation
        // that inherits styles and has the toggle off falls through to the parent lookup.
        if (!resolvedEval.inheritsStyles() || getToggle().getBoolean(resolvedEval)) {
            return setting.getStringValues3(resolvedEval).get(Language.getDefaultLanguage());
        }
        final Area2 area = resolvedEval.getArea();
        // The root area has no parent to ask, so the defaults are taken through the null branch.
        if (Area2.ROOT_ID.equals(area.getNumber())) {
            return getValue(setting, null);
        }
        // Otherwise the lookup repeats for the project evaluation of the parent area. For example,
        // an inheriting evaluation in an area directly below the root asks the root's project
        // evaluation. If that one also inherits with the toggle off and sits in the root area, the
        // defaults are returned.
        return getValue(setting, EvalResolver.resolveProjectEval(area.getParent()));
    }

    @Override
    protected YesNoSetting2 getToggle() {
        // The toggle is useCustomColors. Its default is true for a non-null evaluation that does
        // not inherit styles, and false otherwise.
        return useCustomColors;
    }

    /**
     *
     * @param eval    Evaluation
     * @return null für den Wurzelbereich, sonst die Projekt-Evaluation des Bereichs
     */
    @Override
    @Nullable
    protected Evaluation resolveTarget(Evaluation eval) {
        // Root detection here compares the area object with Area2.getRoot(), whereas getValue
        // compares area numbers with ROOT_ID. Any other area yields the project evaluation of the
        // evaluation's own area.
        final Area2 area = eval.getArea();
        if (area.equals(Area2.getRoot())) {
            return null;
        }
        return EvalResolver.resolveProjectEval(area);
    }

    @Override
    protected Collection<Setting2> getVariables() {
        // Arrays.asList gives a fixed-size list view backed by styleSettings, so the toggle is not
        // among the variables, and add or remove on the list throws.
        return Arrays.asList(styleSettings);
    }

    public static void applyDefaults(final Evaluation eval) {
        // Values are computed from eval but written to the project evaluation of eval's area, not
        // to eval itself.
        final Evaluation target = EvalResolver.resolveProjectEval(eval.getArea());
        final WebStylesQuestor styles = WebStylesQuestor.getInstance();
        // Each setting receives eval's effective value, which getValue may take from eval, from an
        // ancestor's project evaluation or from the defaults. It is stored as value index 0 for
        // the default language only, which turns inherited styling into explicit values on target.
        for (final Setting2 setting: styles.getVariables()) {
            setting.setStringValues(target, 0, Map.of(
                    Language.getDefaultLanguage(),
                    styles.getValue(setting, eval)
            ));
        }
        // The toggle is switched on only after the loop. getValue checks the toggle, so switching
        // it on first could make getValue return the target's own stored values instead of the
        // inherited ones being copied. Afterwards, getValue on target reads these copies.
        useCustomColors.setBoolean(target, true);
    }

    @SneakyThrows
    public static void exportSettings(final File target, final Evaluation eval) {
        // Only the style variables are exported, each as its default-language value at index 0;
        // the toggle is not part of the file.
        final Language l = Language.getDefaultLanguage();
        final Evaluation resolvedEval = EvalResolver.resolveEval(eval);
        final JSONObject json = new JSONObject();
        // JsonParamStore writes each value into json for resolvedEval, and the JSON text is
        // produced only after all settings have been added.
        final JsonParamStore store = new JsonParamStore(json, resolvedEval);
        WebStylesQuestor.getInstance().getVariables().forEach(
                        setting -> store.setText(setting, l, 0,
                                        setting.getStringValues3(resolvedEval).get(l))
        );
        // The file is created if missing and truncated if present, so an existing file is fully
        // replaced. @SneakyThrows lets an IOException escape without a throws clause.
        Files.writeString(target.toPath(), json.toString(), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @SneakyThrows
    public static void importSettings(final File source, final Evaluation eval) {
        // An IOException while reading the file escapes unchecked through @SneakyThrows; only JSON
        // problems are turned into a DetailedException below.
        final String source2 = Files.readString(source.toPath(), StandardCharsets.UTF_8);
        final Language l = Language.getDefaultLanguage();
        final Evaluation resolvedEval = EvalResolver.resolveEval(eval);
        // Settings are written one by one in getVariables order, so if a JSONException occurs
        // midway, the settings written before it stay changed. The toggle is not touched by the
        // import.
        try {
            final JSONObject json = new JSONObject(source2);
            final JsonParamStore store = new JsonParamStore(json, resolvedEval);
            WebStylesQuestor.getInstance().getVariables().forEach(
                            setting -> setting.setStringValues(resolvedEval, 0,
                                            Map.of(l, store.getText(setting, l, 0)))
            );
        } catch (final JSONException ex) {
            // Any JSONException raised in the try block, whether from parsing or later, ends up as
            // this message.
            throw new DetailedException("Die gewählte Datei enthält keine Werte für "
                            + "Schrift und Farben.");
        }
    }

    /**
     * Setzt alle Farbeinstellungen ausgehend von einer Haupt- und einer Hervorhebungsfarbe.
     */
    public void applyColors(final Evaluation eval,
                            final Color primaryColor, final Color activeColor) {
        // The text colors for elements filled with the primary or the active color are derived
        // once here and reused for every group drawn on those colors.
        Color textOnPrimary = ColorContrast.contrastingTextColor(primaryColor);
        Color textOnActive = ColorContrast.contrastingTextColor(activeColor);
        // This local shadows the static backgroundColor field, which is why the next line
        // qualifies the field with the class name. The same grey is reused for the page background
        // and for the hover and selected answer backgrounds.
        Color backgroundColor = new Color(240,240,240);

        WebStylesQuestor.backgroundColor.setColor(eval, backgroundColor);

        // The header uses the primary color for text and border on a white background, whereas
        // buttons and headings use it as their fill.
        header.getTextColor().setColor(eval, primaryColor);
        header.getBackgroundColor().setColor(eval, Color.WHITE);
        header.getBorderColor().setColor(eval, primaryColor);

        footer.getTextColor().setColor(eval, Color.BLACK);
        footer.getBackgroundColor().setColor(eval, Color.WHITE);
        footer.getBorderColor().setColor(eval, primaryColor);

        clickableDefault.getTextColor().setColor(eval, textOnPrimary);
        clickableDefault.getBackgroundColor().setColor(eval, primaryColor);
        clickableDefault.getBorderColor().setColor(eval, primaryColor);

        clickableHover.getTextColor().setColor(eval, textOnActive);
        clickableHover.getBackgroundColor().setColor(eval, activeColor);
        clickableHover.getBorderColor().setColor(eval, activeColor);

        headings.getTextColor().setColor(eval, textOnPrimary);
        headings.getBackgroundColor().setColor(eval, primaryColor);
        headings.getBorderColor().setColor(eval, primaryColor);

        questions.getTextColor().setColor(eval, Color.BLACK);
        questions.getBackgroundColor().setColor(eval, Color.WHITE);
        questions.getBorderColor().setColor(eval, primaryColor);

        mandatoryIcon.getTextColor().setColor(eval, textOnPrimary);
        mandatoryIcon.getBackgroundColor().setColor(eval, primaryColor);
        mandatoryIcon.getBorderColor().setColor(eval, primaryColor);

        answers.getTextColor().setColor(eval, Color.BLACK);
        answers.getBackgroundColor().setColor(eval, Color.WHITE);
        answers.getBorderColor().setColor(eval, Color.GRAY);

        answersHover.getTextColor().setColor(eval, Color.BLACK);
        answersHover.getBackgroundColor().setColor(eval, backgroundColor);
        answersHover.getBorderColor().setColor(eval, Color.GRAY);

        answersSelected.getTextColor().setColor(eval, Color.BLACK);
        answersSelected.getBackgroundColor().setColor(eval, backgroundColor);
        answersSelected.getBorderColor().setColor(eval, primaryColor);

        textInput.getTextColor().setColor(eval, Color.BLACK);
        // The text input background stays transparent, matching its "transparent" default.
        setTransparent(textInput.getBackgroundColor(), eval);
        textInput.getBorderColor().setColor(eval, primaryColor);

        textBlock.getTextColor().setColor(eval, Color.BLACK);
        textBlock.getBackgroundColor().setColor(eval, Color.WHITE);
        textBlock.getBorderColor().setColor(eval, primaryColor);

        popupContent.getTextColor().setColor(eval, Color.BLACK);
        popupContent.getBackgroundColor().setColor(eval, Color.WHITE);
        popupContent.getBorderColor().setColor(eval, primaryColor);

        popupTitle.getTextColor().setColor(eval, textOnPrimary);
        popupTitle.getBackgroundColor().setColor(eval, primaryColor);
        popupTitle.getBorderColor().setColor(eval, primaryColor);

        // The error colors are fixed and do not depend on either input color.
        error.getTextColor().setColor(eval, Color.RED.darker());
        error.getBackgroundColor().setColor(eval, Color.PINK.brighter());
        error.getBorderColor().setColor(eval, Color.RED.darker());

        progress.getTextColor().setColor(eval, Color.BLACK);
        progress.getBackgroundColor().setColor(eval, Color.WHITE);
        progress.getBorderColor().setColor(eval, primaryColor);

        // Only text and background are set, because progressDone was built without a border
        // default.
        progressDone.getTextColor().setColor(eval, textOnPrimary);
        progressDone.getBackgroundColor().setColor(eval, primaryColor);

        // All six link sets share the color ColorContrast.darkestColor picks from the two inputs
        // as their text color, along with a transparent background. Each also gets its decoration
        // written as its CSS value: SOLID for the default sets and NONE for the hover sets.
        Color darkestColor = ColorContrast.darkestColor(primaryColor, activeColor);
        defaultLink.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(defaultLink.getLinkBackgroundColor(), eval);
        defaultLink.getDecoration().writeValue(eval, TextDecoration.SOLID.getCssValue());

        hoverLink.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(hoverLink.getLinkBackgroundColor(), eval);
        hoverLink.getDecoration().writeValue(eval, TextDecoration.NONE.getCssValue());

        footerDefaultLink.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(footerDefaultLink.getLinkBackgroundColor(), eval);
        footerDefaultLink.getDecoration().writeValue(eval, TextDecoration.SOLID.getCssValue());

        footerHoverLink.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(footerHoverLink.getLinkBackgroundColor(), eval);
        footerHoverLink.getDecoration().writeValue(eval, TextDecoration.NONE.getCssValue());

        defaultQuestionHint.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(defaultQuestionHint.getLinkBackgroundColor(), eval);
        defaultQuestionHint.getDecoration().writeValue(eval, TextDecoration.SOLID.getCssValue());

        hoverQuestionHint.getLinkTextColor().setColor(eval, darkestColor);
        setTransparent(hoverQuestionHint.getLinkBackgroundColor(), eval);
        hoverQuestionHint.getDecoration().writeValue(eval, TextDecoration.NONE.getCssValue());
    }

}

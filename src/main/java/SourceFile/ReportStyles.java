/*
 * Resolves the style IDs of a fixed set of named paragraph styles in a docx4j Word template.
 * forDocument builds a case-insensitive map from style name to ValueHolder out of the template's
 * style definitions, throws MessageListException if any required name is absent, and caches the
 * result in the package's user data under "docxStyle". The accessor methods then look up one fixed
 * name each and throw IllegalArgumentException if it is not in the map.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.StyleDefinitionsPart;
import org.docx4j.wml.Style;
import org.docx4j.wml.Styles;
import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

public class ReportStyles {
    /**
     * Display names every template must define; they are compared ignoring case, and missingStyles
     * reports absentees in this order.
     */
    public static final List<String> requiredStyleNames = List.of(

            "Auswertung Standard",
            "Auswertung Überschrift",
            "Auswertung Unterüberschrift",
            "Auswertung Kodierte Antworten",
            "Auswertung Fragetext",
            "Auswertung Antworttext",
            "Auswertung Freitextkommentar",
            "Auswertung Tabellenüberschrift",
            "Auswertung Kopfzeile",
            "Auswertung Fußzeile"
    );



    /**
     * Keys are lower-cased style names; each value wraps the matching style's ID.
     */
    HashMap<String, ValueHolder> styleMap = new HashMap<>();

    @SneakyThrows
    private static ReportStyles buildStyleMap(WordprocessingMLPackage wordMLPackage) {
        List<Style> styles;
        StyleDefinitionsPart stylePart = wordMLPackage
                .getMainDocumentPart()
                .getStyleDefinitionsPart();
        Styles styles1 = stylePart.getContents();
        styles = styles1.getStyle();

        ReportStyles reportStyles = new ReportStyles();
        List<String> requiredStyleNamesLower = requiredStyleNames.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toList());
        for (Style style :
                styles) {
            // Lower-casing lets a template style named "auswertung standard" match "Auswertung
            // Standard".
            String stylename = style.getName().getVal().toLowerCase();

            // When two template styles have the same name ignoring case, the first one in the
            // style list wins.
            if (requiredStyleNamesLower.contains(stylename) && !reportStyles.styleMap.containsKey(stylename))
                reportStyles.styleMap.put(stylename, new ValueHolder(style.getStyleId()));
        }

        return reportStyles;
    }

    @SneakyThrows
    public static ReportStyles forDocument(WordprocessingMLPackage document) {
        // A successful build is cached on the package, so the styles are scanned only once per
        // document; a failed build is not cached and is redone on the next call.
        ReportStyles docxStyle = (ReportStyles) document.getUserData("docxStyle");
        if (docxStyle == null) {
            docxStyle = buildStyleMap(document);
            List<String> missingStyles = docxStyle.missingStyles();
            // Example: a template lacking only "Auswertung Fußzeile" yields a message ending in
            // that name and a list holding just that one entry.
            if (missingStyles.size() > 0) throw new MessageListException("Not all neccesary styles are available in the template! following styles are missing:" + String.join(",", missingStyles), missingStyles );
            document.setUserData("docxStyle", docxStyle);
        }
        return docxStyle;
    }
    @NotNull
    public List<String> missingStyles(){
        List<String> missingStyles = new ArrayList<>();
        for (String r : requiredStyleNames) {
            if (!styleMap.containsKey(r.toLowerCase())) missingStyles.add(r);
        }
        return missingStyles;
    }
    private ValueHolder styleFor(String name) {
        // Once forDocument has succeeded, this throws only for names outside requiredStyleNames.
        if (!styleMap.containsKey(name.toLowerCase()))
            throw new IllegalArgumentException();
        return styleMap.get(name.toLowerCase());
    }

    public ValueHolder standardStyle() {
        return styleFor("Auswertung Standard");
    }


    public ValueHolder headerStyle() {
        return styleFor("Auswertung Kopfzeile");
    }


    public ValueHolder headingStyle() {
        return styleFor("Auswertung Überschrift");
    }


    public ValueHolder tableHeadingStyle() {
        return styleFor("Auswertung Tabellenüberschrift");
    }


    public ValueHolder subheadingStyle() {
        return styleFor("Auswertung Unterüberschrift");
    }


    public ValueHolder questionTextStyle() {
        return styleFor("Auswertung Fragetext");
    }


    public ValueHolder codedAnswerStyle() {
        return styleFor("Auswertung Kodierte Antworten");
    }


    public ValueHolder freeTextCommentStyle() {
        return styleFor("Auswertung Freitextkommentar");
    }

}

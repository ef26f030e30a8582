package SourceFile;

import java.awt.Color;

public class PageColors {

    /**
     * Default background color for pages without special status
     */
    public static final Color defaultBackground = Color.WHITE;

    /**
     * Hintergrundfarbe für Seiten, die noch nicht zugeordnet sind
     */
    public static final Color unclusteredBackground = Application.getConfig().getBackgroundColor();

    /**
     * Hintergrundfarbe für Ignorierte Seiten
     */
    public static final Color ignoredBackground = Application.getConfig().getBackgroundColor();

    /**
     * Hintergrundfarbe für Bögen mit unvollständigen Daten
     */
    public static final Color notCompleteBackground = new Color(0xFF, 0x91, 0x91);

    /**
     * Hintergrundfarbe für ausgefüllte freie Stellen
     */
    public static final Color autoCompletedBackground = new Color(0xAA, 0xAA, 0xAA);

    public static final Color coversheetBackground = new Color(0xFA, 0xA5, 0x46);

    public static final Color textBackground = Color.WHITE;

    public static final Color accentColor = new Color(0x00, 0x82, 0xBA);

    public static final Color selectionColor = new Color(0xBF, 0xD6, 0xEC);

    /**
     * The OR forces the alpha to fully opaque, whatever alpha the warning colour has.
     */
    public static final Color ignoredColor = new Color(AnnotatedPageView.WARNING_AMBER.getRGB() | 0xff000000);

    public static final Color borderColor = Color.BLACK;

    /**
     * Color for text that is to be ignored
     */
    public static final Color ignoredTextColor = PageColors.ignoredColor;

    public static final Color accentDarkColor = accentColor.darker();

    public static final Color accentLightColor = accentColor.brighter();

    public static final Color labelBackground = Color.WHITE;
}

package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Nicht editierbares Panel für HTML Inhalt mit optionalen zusätzlichen Styles.
 */
public class HtmlPane extends JEditorPane {

    /**
     * Standard Konstruktor mit reinem Text.
     *
     * @param htmlText Der Text der gerendert werden soll
     */
    public HtmlPane(String htmlText) {
        this(htmlText, null);
    }

    /**
     * Konstruktor mit Styles
     *
     * @param htmlText Der Text der gerendert werden soll
     * @param styles   (optional) Styles, die angewendet werden sollen
     */
    public HtmlPane(String htmlText, @Nullable String styles) {
        // The text is wrapped in html and body tags here, so callers pass only the body content.
        super("text/html", wrapHtml(htmlText));

        // Styles are applied later on the event thread, so right after construction the pane still
        // shows default styles and can still be edited.
        SwingUtilities.invokeLater(() -> {
            applyStyles(styles);
        });
    }

    private void applyStyles(@Nullable String styles) {
        StyleSheet style = getStyleSheet2();
        // The default rule is added before the caller's styles, so caller rules with the same
        // selectors win.
        style.addRule(defaultStyleRule());

        if (styles != null) {
            style.addRule(styles);
        }
        setBackground(AbstractDialog.defaultBackground());
        setOpaque(true);
        setEditable(false);
    }

    /**
     * Setzt die Standard Schriftart und Schriftgröße für den Html Text
     *
     * @return Mit Platzhaltern gefüllter Regelstring mit den Standard Schriftarten
     */
    private String defaultStyleRule() {
        String htmlTable = "table { border-spacing:0; border-width: 1 0 0 0; border-style: solid none none none; }"
                + "tr { border-width: 0 0 0 1; border-style: none none none solid; }"
                + "th { border-width: 0 1 1 0; border-style: none solid solid none; }"
                + "td { border-width: 0 1 1 0; border-style: none solid solid none; }"
                + "td, th { padding: 3 4 3 4; }";
        // Font family and size come from the small GUI font, so the HTML matches the rest of the
        // dialog.
        return String.format("body { font-family: %s; font-size: %d; }",
                GuiFonts.SMALL_FONT.getFamily(), GuiFonts.SMALL_FONT.getSize()) +
                "p { margin-top:8; margin-bottom:8; margin-left:0; margin-right:0;}" +
                htmlTable;
    }

    /**
     * Liefert das StyleSheet des HTML Dokuments
     *
     * @return StyleSheet des Dokuments
     */
    protected StyleSheet getStyleSheet2() {
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    /**
     * Setzt Text des Panels als html
     *
     * @param text Inhalt
     */
    @Override
    public void setText(String text) {
        // Swing components must be changed on the event thread; calls from other threads are
        // queued there instead.
        if (SwingUtilities.isEventDispatchThread()) {
            setHtmlText(text);
        } else {
            SwingUtilities.invokeLater(() -> setHtmlText(text));
        }

    }

    private void setHtmlText(String text) {
        super.setText(wrapHtml(text));
        // Moves the caret back to the start so the view shows the top of the new text rather than
        // scrolling to the end.
        setCaretPosition(0);
    }

    private static String wrapHtml(String text) {
        // Null or blank text gives an empty body instead of the literal "null".
        return String.format("<html><body>%s</body></html>",
                StringUtils.defaultIfBlank(text, ""));
    }
}

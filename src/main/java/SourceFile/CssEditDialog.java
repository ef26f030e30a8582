/*
 * Offers a field with an edit button for extra portal CSS. Opening the larger editor first asks
 * for confirmation. The edited text is stored as the custom CSS only when it differs from the
 * value stored before editing began.
 */
package SourceFile;

import de.talvano.zensus.configweb.style.WebStylesZensusKlops;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssEditDialog extends ExpandableTextPanel {

    @NonNls
    private static final String WARNING_HTML = "<html>"
            + HtmlTags.wrapH2("Achtung!")
            + HtmlTags.wrapParagraph("Unsachgemäße Nutzung kann zu Darstellungsfehlern im Portal führen!")
            + HtmlTags.wrapParagraph("Sind Sie sich sicher, dass Sie das CSS bearbeiten möchten?")
            + "<br/></html>";

    @NonNls
    public static final String INFO_HTML = "<html>"
            + HtmlTags.wrapParagraph("Hier können Sie zusätzliches CSS definieren, welches nach allen anderen Styles eingebunden wird.")
            + HtmlTags.wrapParagraph("Achtung: Unsachgemäße Nutzung kann zu Darstellungsfehlern im Portal führen!")
            + "</html>";


    public CssEditDialog() {
        super(UiConstants.MONOSPACED_FONT, null);
    }

    @Override
    protected void openEnlargedDialog() {
        // Any answer other than Yes, including closing the prompt, leaves the editor closed and
        // the stored CSS untouched.
        int result = JOptionPane.showConfirmDialog(Application.getMainFrame(), WARNING_HTML, "Bearbeitung von CSS", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        // Read before the editor opens, so the comparison below sees the value as it was before
        // this edit.
        String existingCss = WebStylesZensusKlops.getCustomCss();

        // The text is read right after the superclass has opened the larger editor.
        super.openEnlargedDialog();
        String newCss = getText();
        // no need to check further
        if (existingCss.compareTo(newCss) == 0) {
            return;
        }


        // Only reached when the text changed; for example, one added rule makes compareTo nonzero,
        // and the new text replaces the old CSS.
        WebStylesZensusKlops.setCustomCss(newCss);
    }

    /** The CSS field with its edit button, see {@link #getComponent()}. */
    public JComponent getPanel() {
        return getComponent();
    }

    @Override
    protected String getDialogTitle() {
        return "Zusätzliches CSS";
    }

    @Override
    @NotNull
    protected String getTooltipText() {
        return Messages.getString("abstracteditor.ti.edit", "Zusätzliches CSS");
    }

    @Override
    @NotNull
    protected IconButton createEnlargeButton() {
        return GuiFactory.createButton("Bearbeiten");
    }


}

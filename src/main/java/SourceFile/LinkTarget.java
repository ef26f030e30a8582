/*
 * Ties PDF content to named destinations built as prefix_name. One name marks where this target
 * lives, the other names the destination its links jump to, and either may be null to leave that
 * part out. applyLinks attaches both to the chunks of elements already built. addLinkAnnotations
 * places a marker and a clickable button directly on the current page through the writer.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PushbuttonField;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Add local link targets to pdf
 *
 */
public class LinkTarget {
    private static final Logger LOG = Logger.getLogger(LinkTarget.class.getName());

    @NonNls
    private String prefix;

    @NonNls
    private String localName;

    @NonNls
    private String actionName;

    private Color background;

    private String caption;

    public LinkTarget(@NonNls String prefix, @NonNls String localName, @NonNls String actionName, String caption, Color background) {
        this.prefix = prefix;
        this.localName = localName;
        this.actionName = actionName;
        this.caption = caption;
        this.background = background;
    }

    public String getLocalDestination() {
        // A null local name means no destination; prefix "sec" and name "intro" give "sec_intro".
        if (localName == null) return null;
        return prefix + "_" + localName;
    }

    public String getActionDestination() {
        if (actionName == null) return null;
        return prefix + "_" + actionName;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Sets the local destination on the first chunk and the link action on the chunks of the given elements
     */
    public void applyLinks(Vector<Element> elements) {
        // Only the first Chunk across all elements receives the local destination, while every
        // Chunk gets the go-to action and the optional background.
        boolean previousEmpty = true;

        for(Element e : elements) {
            for(Object o : e.getChunks()) {
                if(o instanceof Chunk) {
                    Chunk c = (Chunk) o;

                    if(previousEmpty) {
                        String localDestination = getLocalDestination();
                        if(localDestination != null) {
                            c.setLocalDestination(localDestination);
                        }
                        previousEmpty = false;
                    }

                    String actionDestination = getActionDestination();
                    if(actionDestination != null) {
                        c.setAction(PdfAction.gotoLocalPage(actionDestination, false));
                        if(background != null) {
                            c.setBackground(background);
                        }
                    } else {
                        // Without an action destination, the method stops at the first Chunk,
                        // which may already have received the local destination.
                        return;
                    }
                }
            }
        }
    }

    /**
      * Adds the local destination marker and a push button linking to the action destination
      */
    public void addLinkAnnotations(PdfWriter writer) {
        // Positions assume an A4 page height and place items 20 points from the left and top
        // edges.
        float pageHeight = PageSize.A4.getHeight();

        String localDestination = getLocalDestination();
        if(localDestination != null) {
            Chunk linkTarget = new Chunk(" ");
            linkTarget.setLocalDestination(localDestination);
            Phrase p = new Phrase(linkTarget);
            // A single-space chunk carries the destination, so the marker takes almost no visible
            // room.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, p, 20.0f, pageHeight - 20.0f, 0);
        }

        try {
            String actionDestination = getActionDestination();
            if(actionDestination != null) {
                String caption = getCaption();
                // A missing caption becomes empty, which makes the button zero wide because its
                // width is 5 points per caption character. For example, "Back" spans x 20 to 40,
                // and the button is 10 points tall.
                if(caption == null) caption = "";

                // position of the button
                Rectangle rect = new Rectangle(20.0f, pageHeight - 30.0f, 20 + 5 * caption.length(), pageHeight - 20.0f);
                PushbuttonField button = new PushbuttonField(writer, rect, "pushAction_" + localDestination);


                if(background != null) {
                    button.setBackgroundColor(background);
                }
                button.setBorderColor(Color.BLACK);

                // button name
                button.setText(caption);

                // action field
                PdfFormField actionField = button.getField();
                actionField.setFlags(0);
                actionField.setAction(PdfAction.gotoLocalPage(actionDestination, false));
                writer.addAnnotation(actionField);
            }
        } catch (IOException | DocumentException ex) {
            // Failures while building the button are logged and not rethrown.
            LOG.log(Level.SEVERE, "While adding pdf link", ex);
        }
    }

}

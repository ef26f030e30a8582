/*
 * Shows a QR code for a given string, with one button that exports the image and another that
 * copies the string to the system clipboard. The constructor builds everything once, and the image
 * field is package-visible so SaveImageButton can write it out.
 */
package SourceFile;

import com.google.zxing.WriterException;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

@SuppressWarnings("serial")
public class QrCodePanel extends ScrollablePanel
{
    private final String content;
    BufferedImage image;

    public QrCodePanel (String content)
    {
        this.content = content;
        buildContent ();
    }

    private final void buildContent ()
    {
        ScrollablePanel panel = new ScrollablePanel ();
        try
        {
            // If encoding throws, the stack trace is printed and image stays null, so no picture
            // is shown but both buttons are still added.
            image = CodeImages.qrImage (content, 200);
        }
        catch (WriterException e)
        {
            e.printStackTrace ();
        }

        if (image != null)
            panel.add (new JLabel (new ImageIcon (image)), new CC ().gapAfter ("20"));

        SaveImageButton saveBtn = new SaveImageButton (this, "Exportieren");
        IconButton copyBtn = GuiFactory.createButton (
                Messages.getString ("generic.copy.to.clipboard"), event -> {
                    Clipboard c = Toolkit.getDefaultToolkit ().getSystemClipboard ();
                    // The StringSelection serves as both the transferable content and the
                    // clipboard owner.
                    StringSelection selection = new StringSelection (content);
                    c.setContents (selection, selection);
                });

        panel.add (saveBtn);
        panel.add (copyBtn);
        add (panel);
    }

}

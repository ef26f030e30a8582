/*
 * Button that saves the QR image of its owning QrCodePanel as a PNG file chosen by the user; it
 * registers itself as its own action listener.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

class SaveImageButton extends
        TextButton implements
        ActionListener
{
    final QrCodePanel owner;

    public SaveImageButton (QrCodePanel owner, String label)
    {
        super(label);
        this.owner = owner;
        this.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Speicherort w\u00E4hlen");
        // Because the filter is added rather than set, the chooser's accept-all filter stays
        // available.
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("*.png", "png"));
        // Any result other than approve, such as cancel or an error, ends the action without
        // writing.
        int value = chooser.showSaveDialog(this);
        if (value != JFileChooser.APPROVE_OPTION)
            return;
        String filePath = chooser.getSelectedFile().getAbsolutePath();
        // The extension is appended when missing, so a chosen name report becomes report.png,
        // while a name already ending in .png is kept.
        if (!filePath.endsWith(".png"))
            filePath = filePath + ".png";
        try
        {
            ImageIO.write(owner.image, "png", new File(filePath));
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

    }

}

/*
 * Dialog asking for one name. It shows a headline and a details line, then a caption with the text
 * field on the same row. Callers pre-fill the field with setInputText, show the dialog, and read
 * the result with getInputText, which returns the normalized text. Cancelling clears the field
 * before the base cancel runs.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class NameInputDialog extends ZensusDialog implements Marker {
    
    private GenericTextField inputField;
    private String title;
    private String headline;
    private String footnote;
    private String details;

    public NameInputDialog(String title, String headline, String details, String footnote,
			int size) {
    	super(title);
        this.title = title;
        this.headline = headline;
        this.details = details;
        this.footnote = footnote;
        inputField = GuiFactory.createSizedField(10, size);
	}

	@Override
    public String createTitle() {
        return title;
    }

    @Override
    public boolean validateInput() {
        return true;
    }

    /**
     * Clears the field first, so a later getInputText no longer returns the pre-filled name.
     */
    @Override
    public void cancel() {
        inputField.setText(null);
        super.cancel();
    }
    
    @Override
    public JComponent createContent() {
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
        panel.add(GuiFactory.createLabel2(headline));
        panel.add(GuiFactory.createLabel2(details), new CC().gapBottom("unrel"));
        // split(2) places the footnote label and the following input field in one row; gapBottom
        // on the details adds an unrelated-size gap above them.
        panel.add(GuiFactory.createLabel2(footnote), new CC().split(2));
        panel.add(inputField,new CC().growX());
        return panel;
    }

    @Override
    public void onShow() {
    }

    /**
     * Passes the raw text through Stuff.normalize with true; callers treat a null result as no
     * name given.
     */
    public String getInputText() {
        return Stuff.normalize(inputField.getText(),true);
    }
    
    public void setInputText(String text) {
    	inputField.setText(text);
    }

}

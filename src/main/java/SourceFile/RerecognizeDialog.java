/*
 * Asks how to handle pages that have already been recognized before recognition runs again.
 * doAction sets the info text and button labels from current directory counts, and shows the "only
 * new" button only when ANALYSED or PARKED pages exist. The ok button submits, and the action
 * returned by getAction is a MoveFilesTask that re-marks and sorts every collected file before
 * calling parent.startRecognition. The "only new" button cancels the dialog and calls
 * parent.startRecognition directly, skipping the move.
 */
package SourceFile;

import static SourceFile.ProcessingStage.*;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class RerecognizeDialog extends DataDialog<Object>
{
    /**
     * MoveFilesTask reaches collectFiles and startRecognition through this field, and so does the
     * "only new" button.
     */
    final RecognitionView parent;
    private JButton recoNewButton;
    private JLabel infoLabel;

    /**
     * Standardkonstruktor
     *
     * @param parent  Erkennungsansicht, die den Dialog öffnet
     */
    protected RerecognizeDialog(RecognitionView parent)
    {
        super(Messages.getString("klausrecorecoview.rerecognize.pages"));
        this.parent = parent;
    }

    @Override
    public JComponent createContent()
    {
        ScrollablePanel panel;

        infoLabel = ComponentFactory.createLabel();

        panel = new ScrollablePanel();
        panel.add(infoLabel);
        return panel;
    }

    @Override
    public JComponent getFocusComponent()
    {
        // The "only new" button gets focus. It is created in createButtonPanel, so this returns
        // null before that runs.
        return recoNewButton;
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    @Override
    public ActionTask getAction()
    {
        // Each submit gets a fresh MoveFilesTask bound to this dialog.
        return new MoveFilesTask(this);
    }

    @Override
    public String getName()
    {
        return getActionText();
    }

    @Override
    public void doAction()
    {
        ScanDirectories dirs = Application.getScanDirectories();
        // Pages in the review, correction, ready and uploaded stages form the first count.
        // ANALYSED plus PARKED form the second.
        int withPossibleErrors = dirs.sumCounts(DIGIT_VERIFICATION, CHAR_VERIFICATION, CROSSES_VERIFICATION, NEED_CORRECTION, READY_FOR_UPLOAD, UPLOADED);
        int withoutErrors = dirs.sumCounts(ANALYSED, PARKED);

        // With, for example, 5 and 3 pages, the text shows both counts and both choices are
        // offered. With no ANALYSED or PARKED pages, only full re-recognition remains and the
        // "only new" button is hidden.
        if(withoutErrors > 0)
        {
        	String text = Messages.getString("klausrecorecoview.rerecognize.pages.text", withPossibleErrors, withoutErrors);
        	infoLabel.setText(HtmlTags.wrapHtml(text));

            text = Messages.getString("klausrecorecoview.bt.reco.all.pages");
            okButton.setText(text);
            recoNewButton.setVisible(true);
        }
        else
        {
            String text = Messages.getString("klausrecorecoview.rerecognize.all.pages.text", withPossibleErrors);
            infoLabel.setText(HtmlTags.wrapHtml(text));
            okButton.setText(Messages.getString("klausrecorecoview.bt.rereco.all.pages"));
            recoNewButton.setVisible(false);
        }
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }

    @Override
    public String getActionText()
    {
        return Messages.getString("klausrecorecoview.rerecognize.pages");
    }

    @Override
    public String check(Object item)
    {
        return null;
    }

    @Override
    public JButton getDefaultButton()
    {
        return recoNewButton;
    }

    @Override
    public JComponent createButtonPanel()
    {
        // hideMode(3) makes the hidden "only new" button take no space, so the remaining buttons
        // stay centred.
        LC hideMode = new LC().alignX("center").pack("pref:push", "").hideMode(3);
        ScrollablePanel buttonPanel;
        JLabel spaceLabel;
        ActionListener listener;
        buttonPanel = new ScrollablePanel(hideMode);

        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(Color.WHITE);

        spaceLabel = new JLabel();
        // This growing filler and the one added last push the buttons to the middle.
        buttonPanel.add(spaceLabel, new CC().growX().pushX());

        // Abbrechen
        cancelButton = new JButton();
        cancelButton.setText(Messages.getString("generic.bt.cancel"));
        listener = ae -> cancel();
        cancelButton.addActionListener(listener);

        // Alle
        okButton = new JButton();
        okButton.setText(Messages.getString("klausrecorecoview.bt.reco.all.pages"));
        listener = ae -> submit();
        okButton.addActionListener(listener);

        // Nur neue
        recoNewButton = new JButton();
        recoNewButton.setText(Messages.getString("klausrecorecoview.bt.reco.new.pages"));
        // Cancelling closes the dialog without running MoveFilesTask, so pages keep their state
        // and recognition starts directly.
        listener = ae ->
        {
            cancel();
            parent.startRecognition();
        };
        recoNewButton.addActionListener(listener);

        // The ok and cancel tags let the layout order these buttons by its platform button rules.
        buttonPanel.add(okButton, new CC().tag("ok"));
        buttonPanel.add(recoNewButton);
        buttonPanel.add(cancelButton, new CC().tag("cancel"));
        buttonPanel.add(new JLabel(), new CC().growX().pushX());
        return buttonPanel;
    }
}

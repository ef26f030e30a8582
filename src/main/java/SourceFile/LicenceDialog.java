/*
 * Abstract dialog where the user enters either a licence key or a short activation code. submit
 * checks the text: input of at most 20 characters is sent for online activation through a reused
 * LicenseDownloadTask. Longer input must pass the subclass's checkKey before the normal
 * ActionDialog submit runs. Subclasses supply the task, notice text, registration data and key
 * check. The task is created in the constructor, so createTask runs before any subclass field is
 * initialised.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class LicenceDialog extends ActionDialog {

    public static final Dimension LARGE_SIZE = new Dimension(250, 120);
    public static final Dimension SMALL_SIZE = new Dimension(250, 70);

    /**
     * Licence input.
     */
    protected JTextArea keyArea;

    /**
     * Online activation task.
     */
    protected LicenseDownloadTask worker;


    private ActionTask task;

    /**
     * New dialog.
     */
    protected LicenceDialog() {
        super(Messages.getString("licdia.wt.register.product"));

        // The finished listener is attached once here, and getAction returns this same task every
        // time.
        task = createTask();
        task.setFinishedListener(createFinishedListener());
    }

    protected ActionFinishedListener createFinishedListener() {
        return new RegistrationListener(this);
    }

    @Override
    public void cancel() {
        setVisible(false);

        if (getDialogListener() != null) {
            getDialogListener().canceled();
        }
    }


    /**
     * @return the actual worker for this dialog. Should be the one to implement.
     */
    protected abstract ActionTask createTask();

    /**
     * @return simple notes text
     */
    protected abstract String getNoticeText();

    /**
     * @return registration data.
     */
    protected abstract Vector<String[]> getLicenceInfo();

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * Compose panels.
     */
    @Override
    public JComponent createContent() {

        final ScrollablePanel p = new ScrollablePanel(new LC().fill().wrapAfter(1).minWidth("610"));

        final String text2 = getNoticeText();

        JComponent noticesScroller = null;

        // The agreement label and the notice scroller are added only when the notice text is not
        // blank.
        if (!Stuff.isBlank(text2)) {

            TextAreaPanel2 ta = new TextAreaPanel2(text2, false);
            noticesScroller = ta.getScrollPane();
            noticesScroller.setMinimumSize(LARGE_SIZE);
        }

        final TextAreaPanel2 pnlInpArea = new TextAreaPanel2("", true);

        keyArea = pnlInpArea.getTextArea();

        // Wrap the original ENTER action of the key area
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        InputMap im = keyArea.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap am = keyArea.getActionMap();
        // Keeps the text area's existing ENTER action so that LengthCheckedAction wraps it instead
        // of replacing it.
        Action original = am.get(im.get(ks));
        String identifier = "licKeyEnter";
        am.put(identifier, new LengthCheckedAction(this, original));
        // Binding ENTER to the new name makes the wrapper run on every ENTER pressed while the
        // area has focus.
        im.put(ks, identifier);

        final JComponent inpAreaScroller = pnlInpArea.getScrollPane();
        inpAreaScroller.setMinimumSize(SMALL_SIZE);

        final JLabel lblManualText = new JLabel(Messages.getString("licdia.licence.key") + "/" + Messages.getString("licdia.activation.code"));
        final JLabel lblDesc = new JLabel(Messages.getString("licdia.licence.agreement"));

        lblDesc.setFont(SwingHelpers.BOLD_FONT);


        // Adds the requirement label and the help button on one row through split(2); subclasses
        // may override this.
        addRequirement(p);

        p.add(lblManualText);
        p.add(inpAreaScroller, new CC().grow().push());

        if (noticesScroller != null) {

            p.add(lblDesc);
            p.add(noticesScroller, new CC().grow().push());
        }

        return p;
    }

    protected void addRequirement(ScrollablePanel p) {

        p.add(new JLabel(Messages.getString("licdia.you.need.a.valid.licence.key")), new CC().split(2));

        addHelpLink(p);
    }

    protected void addHelpLink(ScrollablePanel p) {

        String text = (Messages.getString("licdia.he"));

        p.add(SwingHelpers.createDefaultHelpButton(Messages.getString("generic.help"), text), new CC().tag("right"));
    }

    @Override
    public void submit() {

        String error = getErrorMessage();
        final String text = keyArea.getText().trim();
        final int length = text.length();

        // Only long input is checked locally; an empty string returned by checkKey is turned into
        // the generic invalid-key message.
        if (error == null && length > 20) {

            error = checkKey(text);

            if (error != null && error.isEmpty()) {
                error = Messages.getString("licence.er.invalid.key");
            }
        }

        if (error != null) {

            SwingHelpers.showErrorMessage(error);
            return;
        }

        // For example, a 12-character code goes online, while a 25-character key that passed
        // checkKey goes to super.submit.
        if (length <= 20) {
            activateOnline(text);
        } else {

            super.submit();
        }
    }

    /**
     * @return null if the key format is ok else an error message
     */
    protected abstract String checkKey(String text);

    @Override
    public String getErrorMessage() {

        // Whitespace-only input counts as missing.
        if (keyArea.getText().trim().isEmpty()) {
            return Messages.getString("licdia.er.licence.key.missing");
        }

        return null;
    }

    protected void activateOnline(String code) {

        if (code.isEmpty()) {
            return;
        }

        // The worker is created on first use and then reused, so its code, URL and parameters are
        // set again before each enqueue.
        if (worker == null) {
            worker = new LicenseDownloadTask();
            worker.setFinishedListener(new OwnerStatusListener(this));
        }

        worker.setCode(code);
        worker.setUrl("https://www.licensing.example/lizenzen/cgi_supplement.php");
        worker.setParams(getLicenceInfo());
        // Enqueued rather than run here; its finish is reported to the OwnerStatusListener set
        // above.
        ActionRunner.enqueueAction(worker);
    }

    protected void submitKey(String newKey) {

        // Unlike submit, this blocks on any non-null result, including an empty string, which is
        // shown as the generic message.
        String error = checkKey(newKey);

        if (error != null) {

            if (error.isEmpty()) {
                error = Messages.getString("licence.er.invalid.key");
            }

            SwingHelpers.showErrorMessage(error);
            return;
        }

        super.submit();
    }

    @Override
    public ActionTask getAction() {
        return task;
    }

    @Override
    public void doAction() {
        keyArea.setText("");
    }
}

package de.talvano.common.gui;

import SourceFile.SwingHelpers;
import SourceFile.Messages;
import SourceFile.Config;
import SourceFile.EscapeKeyListener;
import SourceFile.DialogCloseListener2;
import SourceFile.CloseDialogAction;
import SourceFile.CancelListener2;
import SourceFile.SubmitListener3;
import SourceFile.ScrollablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(AbstractDialog.class.getName());

    /**
     * Stays true until the first show has packed the dialog; setting it back to true forces
     * another full pack on the next show.
     */
    public boolean needsPack = true;

    public final static Color backgroundColor = new Color(245, 250, 255); // used for BG. of Comps.

    private final static Dimension minimumSize = new Dimension(300, 100);
    protected JButton cancelButton, okButton;
    private SubmitListener3 submitListener;
    private CancelListener2 dialogListener;
    private AbstractAction cancelAction;
    private boolean built;
    private boolean finished;
    private JScrollPane scrollPane;

    public AbstractDialog(String title, Frame owner) {
        this(title, owner, true);
    }

    public AbstractDialog(String title, Frame owner, boolean modal) {
        super(owner, title, modal);
    }

    public AbstractDialog(String title, Dialog owner, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * @return the default background for (elements of) all dialogs via Config-Property (default value: backgroundColor)
     */
    public static Color defaultBackground() {
        return SwingHelpers.parseColor(Config.getProperty("gui.background"), backgroundColor);
    }

    public void installResizeListener(Component c) {
        if (isCancelable())
            SwingHelpers.addKeyListenerRecursive(c, new EscapeKeyListener(this));
    }

    public void cancel() {
        setVisible(false);
        if (getDialogListener() != null)
            getDialogListener().canceled();
    }

    @Override
    public void pack() {
        // Deferred to the event thread; after the layout is packed, the window is clamped to the
        // screen. Exceptions are logged rather than thrown.
        SwingUtilities.invokeLater(() -> {
            try {
                super.pack();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "", t);
            }

            SwingHelpers.clampToScreen(this);
        });
    }

    /**
     * Checks all input fields of the dialog.
     *
     * @return whether all fields contain valid data
     */
    protected abstract boolean validateInput();

    /**
     * Creates the panel containing the ok & cancel buttons.
     */
    public JComponent createButtonPanel() {
        // The empty growing labels on both sides center the buttons.
        ScrollablePanel panel = new ScrollablePanel(new LC().alignX("center").pack("pref:push", ""));
        // first add spacer at left
        panel.add(new JLabel(), new CC().growX().pushX());
        // Both buttons are always created and given listeners, even when hidden, so okButton is
        // non-null after build for focus and the default button.
        cancelButton = new JButton();
        cancelButton.setText(getCancelText());
        cancelButton.addActionListener(evt -> cancel());
        okButton = new JButton();
        okButton.setText(getOkText());
        okButton.addActionListener(evt -> submit());

        if (hasOkButton())
            panel.add(okButton, new CC().tag("ok"));

        if (isCancelable() && hasCancelButton())
            panel.add(cancelButton, new CC().tag("cancel"));

        panel.add(new JLabel(), new CC().growX().pushX());
        return panel;
    }

    protected String getOkText() {
        return Messages.getString("dia.bt.ok");
    }

    protected String getCancelText() {
        return Messages.getString("dia.bt.cancel");
    }

    protected abstract JComponent createContent();

    /**
     * @return whether the escape-key can cancel the dialog
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * @return whether the cancel-button this dialog should be shown or not. Defaults to true.
     */
    protected boolean hasCancelButton() {
        return true;
    }

    /**
     * @return whether the ok-button this dialog should be shown or not. Defaults to true.
     */
    protected boolean hasOkButton() {
        return true;
    }

    protected JButton getDefaultButton() {
        return okButton;
    }

    public synchronized void build() {
        // built is set before the checks, so a finished dialog or null content is never retried on
        // a later show.
        if (built)
            return;
        built = true;
        if (finished)
            return;

        JComponent content = createContent();
        // Null content leaves the content pane empty, with no buttons and no close handling.
        if (content == null)
            return;

        // The configured "gui.background" overrides getContentBackground(), which is only the
        // fallback.
        Color contentBackground = SwingHelpers.parseColor(Config.getProperty("gui.background"), getContentBackground());
        Container contentPane = getContentPane();
        if (getCustomBackground() != null) {
            getRootPane().setBackground(getCustomBackground());
            setBackground(getCustomBackground());
            contentPane.setBackground(getCustomBackground());
        }
        contentPane.setLayout(new MigLayout(new LC().insetsAll("5")));
        // Applied after the custom background, so it overrides the content pane color set just
        // above.
        contentPane.setBackground(contentBackground);

        JComponent buttonPanel = createButtonPanel();

        if (shouldColorContent()) {
            content.setBackground(contentBackground);
            SwingHelpers.applyToggleBackground(content, contentBackground);
        }
        if (isScrollable()) {
            scrollPane = SwingHelpers.createSizedEmptyScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportView(content);
            scrollPane.setBorder(null);
            if (getCustomBackground() != null) {
                // With a custom background the viewport is made transparent and the content
                // painted opaque, so the custom color shows instead of the viewport color.
                scrollPane.getViewport().setOpaque(false);
                content.setOpaque(true);
                content.setBackground(getCustomBackground());
            }

            scrollPane.getViewport().setBackground(contentBackground);
            contentPane.add(scrollPane, new CC().grow().push().minWidth(getMinWidthConstraint(scrollPane)));
        } else
            contentPane.add(content, new CC().grow().push());

        // Button-Panel
        if (buttonPanel != null) {
            buttonPanel.setBackground(contentBackground);
            contentPane.add(buttonPanel, new CC().newline().height("pref!").growX().pushX());
        }

        JButton defaultButton = getDefaultButton();
        if (defaultButton != null)
            getRootPane().setDefaultButton(defaultButton);

        // schließen-Button abfangen
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloseListener2(this));

        installResizeListener(contentPane);
    }

    /**
     * gibt die HintergrundFarbe zurück für die Komponenten in diesem Dialog. Hat auch Auswirkungen auf die ButtonPane.
     * <p>
     * <b>Achtung: </b> die Methode kann beeinflussen, in wie fern die JCheckBox-PLAF die Checkbox-Farben anpasst!
     */
    @NotNull
    protected Color getContentBackground() {
        return backgroundColor;
    }

    /**
     * ändert ob über das Content-Panel eine Hintergrundfarbe gelegt wird oder nicht. <code>true</code> by default.
     */
    protected boolean shouldColorContent() {
        return true;
    }

    protected Color getCustomBackground() {
        return null;
    }

    @NonNls
    protected String getMinWidthConstraint(JScrollPane scrollPane2) {
        return "10";
    }

    /**
     * toggles a horizontal scrollbar policy
     *
     * @param on whether it should be shown as needed
     */
    protected void setHorizontalScrollPolicy(boolean on) {
        if (scrollPane != null) {
            int newPolicy = on ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
            scrollPane.setHorizontalScrollBarPolicy(newPolicy);
        }
    }

    /**
     * toggles a vertical scrollbar policy
     *
     * @param on whether it should be shown as needed
     */
    protected void setVerticalScrollPolicy(boolean on) {
        if (scrollPane != null) {
            int newPolicy = on ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER;
            scrollPane.setVerticalScrollBarPolicy(newPolicy);
        }
    }

    /**
     * @return whether the content is inside a scroll-pane.
     */
    public boolean isScrollable() {
        return true;
    }

    public void packDialog() {
        // Only fills in limits the caller has not set: at least 300x100 and at most the usable
        // screen size.
        if (!isMinimumSizeSet())
            setMinimumSize(minimumSize);
        if (!isMaximumSizeSet())
            setMaximumSize(SwingHelpers.getUsableScreenSize(this));

        // super.pack runs now, so the clamp and centering use the real size; the final pack()
        // queues another pass on the event thread.
        super.pack();

        // clamp to screen size.
        SwingHelpers.clampToScreen(this);
        // center again.
        SwingHelpers.centerWindow(this);

        pack();
    }

    /**
     * @return an Action that cancels this dialog, always the same action.
     */
    public Action getCancelAction() {
        if (cancelAction == null) {
            cancelAction = new CloseDialogAction(this);
        }
        return cancelAction;
    }

    public void submit() {
        logger.log(Level.FINE, "Submitting");

        // An invalid input leaves the dialog open and does not notify the listener.
        if (validateInput()) {
            logger.log(Level.FINE, "Submitting2");
            setVisible(false);

            if (submitListener != null)
                submitListener.submitted();
        }
    }

    /**
     * Sets a submit-listener (may be null).
     */
    public void setSubmitListener(SubmitListener3 submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Sets a cancel-listener (may be null).
     */
    public void setDialogListener(CancelListener2 cancelListener) {
        this.dialogListener = cancelListener;
    }

    /**
     * Same as {@link #setSubmitListener}: the dialog keeps one submit-listener.
     */
    public void addSubmitListener(SubmitListener3 submitListener) {
        setSubmitListener(submitListener);
    }

    /**
     * Same as {@link #setDialogListener}: the dialog keeps one cancel-listener.
     */
    public void addCancelListener(CancelListener2 cancelListener) {
        setDialogListener(cancelListener);
    }

    /**
     * Same as {@link #setDialogListener}.
     */
    public void setCancelListener(CancelListener2 cancelListener) {
        setDialogListener(cancelListener);
    }

    /**
     * @return the component to focus on dialog open or null.
     */
    @SuppressWarnings("SameReturnValue")
    public JComponent getFocusComponent() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // build runs before onShow, so subclasses see the built components; only the first
            // show packs, later shows only clamp.
            build();

            onShow();

            if (needsPack) {
                packDialog();
                needsPack = false;
            } else {
                SwingHelpers.clampToScreen(this);
            }

            JComponent focusComponent = getFocusComponent();

            if (focusComponent != null)
                focusComponent.requestFocusInWindow();
            else if (okButton != null)
                okButton.requestFocusInWindow();
        }

        // Runs when hiding as well as when showing.
        SwingHelpers.moveToOwnerScreen(this);
        super.setVisible(visible);
    }

    /**
     * Do stuff on every (re-)show of this component, before pack().
     */
    protected abstract void onShow();

    public CancelListener2 getDialogListener() {
        return dialogListener;
    }

    /**
     * @return whether this is the first time this dialog is going to be shown. This is irrelevant if the dialog has
     * been explicitly packed after this method returned true.
     */
    public boolean isFirstShow() {
        return needsPack;
    }

    /**
     * Checks whether this dialog fits in the current used work-area or not and moves it accordingly.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        logger.log(Level.FINE, "IN x: " + x + " y: " + y + " w: " + width + " h: " + height);
        Rectangle safe = SwingHelpers.getScreenWorkArea(new Point(x, y));
        logger.log(Level.FINE, "SAFE " + safe);

        // A dimension wider or taller than the work area is shrunk to fit and pinned to its left
        // or top edge; otherwise the window is shifted inside. For example, with area x 0, width
        // 1000, x 900, width 300, x becomes 700.
        if (width > safe.width) {
            width = safe.width;
            x = safe.x;
        }
        if (height > safe.height) {
            height = safe.height;
            y = safe.y;
        }
        if (x < safe.x)
            x = safe.x;
        if (y < safe.y)
            y = safe.y;
        if (x + width > safe.x + safe.width)
            x = safe.x + safe.width - width;
        if (y + height > safe.y + safe.height)
            y = safe.y + safe.height - height;

        logger.log(Level.FINE, "OUT x: " + x + " y: " + y + " w: " + width + " h: " + height);
        super.setBounds(x, y, width, height);
    }

    /**
     * After this, a build that has not yet happened creates no content.
     */
    public void markFinished() {
        finished = true;
    }
}

/*
 * A text field that draws a clear icon inside its right edge and shows a grey italic hint while it
 * is empty and unfocused. Three listeners work on it: a focus listener toggles the hint, a click
 * listener clears the text on the icon, and a motion listener swaps the cursor and tooltip over
 * the icon. They share the package fields iconInset, showingHint and the inherited listening flag,
 * which is cleared around the field's own programmatic text changes.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.util.logging.Logger;

public class ClearableTextField extends TextField2 {
    static final Logger LOG = Logger.getLogger(ClearableTextField.class.getName());

    static Cursor savedCursor;
    static String savedToolTip;

    private Image cancelIcon;

    /**
     * Width of the clickable icon strip, measured from the right edge: the right inset plus the
     * icon width.
     */
    int iconInset;

    private int iconHeight;

    private String hint;

    /**
     * Set by showHint; while it is true, getText returns an empty string for text that equals the
     * hint.
     */
    boolean showingHint;

    public ClearableTextField(int columns, int maxLength, ValueChangeListener changeListener, ValueChangeListener listener, boolean supportUndo, Integer compress, String hint) {
        super(columns, maxLength, changeListener, supportUndo, compress, false);

        init(listener, hint);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        // Keeps room for the icon: the height is at least the icon height plus 4, so a 16-pixel
        // icon forces at least 20.
        return new Dimension(pref.width, Math.max(pref.height, iconHeight + 4));
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension min = super.getMinimumSize();
        return new Dimension(min.width, Math.max(min.height, iconHeight + 4));
    }

    private void init(ValueChangeListener listener, String hint) {
        this.hint = hint;

        // The inset and height depend on the loaded icon, so they are computed right after loading
        // it.
        cancelIcon = ImageLoader.loadImageSized("cancel_filter", SwingHelpers.TINY_ICON_SIZE);
        iconInset = getInsets().right + cancelIcon.getWidth(this);
        iconHeight = cancelIcon.getHeight(this);

        // The field starts in hint mode, as if it were empty and unfocused.
        showHint();

        addFocusListener( new ClearFocusListener( this ));
        addMouseListener( new ClearClickListener( this, listener ));
        addMouseMotionListener( new ClearCursorListener( this ));

        setMargin(new Insets(0, 0, 0, 0));
    }

    protected String getClearToolTip() {
        return Messages.getString("erasablezensustextfield.tt.clear.filter");
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Centres the icon vertically; for example, a height of 24 with a 16-pixel icon gives y =
        // 4.
        int iconStart = (getHeight() - iconHeight) / 2;

        g.drawImage(cancelIcon, getWidth() - iconInset, iconStart, this);
    }

    @Override
    public String getText() {
        String text = super.getText();

        // Text equal to the hint counts as empty only while showingHint is set, so typed text that
        // happens to match the hint is still returned.
        if (showingHint && Messages.equalsCollated(text, hint)) {
            return "";
        }

        return text;
    }

    // the displayed text, including a shown hint
    String getRawText() {
        return super.getText();
    }

    void showHint() {
        listening = false;
        setText(hint);
        showingHint = true;

        // A running timer inherited from the base class is stopped when the hint is put in.
        if (timer != null) {
            timer.stop();
        }

        setFont(UiConstants.ITALIC_FONT);
        setForeground(Color.GRAY);

        listening = true;
    }
}

/*
 * A dialog that shows a message string either as rendered HTML or as a wrapped plain-text area
 * inside a borderless scroll pane. createContent chooses the form, wrapping plain text that
 * contains markup in HTML, and records the choice in usesTextArea. packDialog relies on that flag,
 * so it must run after createContent. A text area is sized by packing to its row count, while HTML
 * gets one of three fixed sizes estimated from text length and tag counts. The dialog can be
 * cancelled only when created as closeable.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.AbstractDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the MessageDialog which shows a Message in a text pane.
 */
public class MessageDialog extends AbstractDialog {

    /**
     * Fixed pixel sizes that packDialog chooses between for HTML messages.
     */
    public static final Dimension LARGE = new Dimension(600, 500);
    public static final Dimension MEDIUM = new Dimension(500, 350);
    public static final Dimension SMALL = new Dimension(450, 300);
    
    /**
     * Message to display.
     */
    private String message;
    
    /**
     * Indicates if a text area has been used for the content.
     */
    private boolean usesTextArea;

    /** True when the message is shown in a text area, where Escape closes the dialog. */
    boolean usesTextArea() {
        return usesTextArea;
    }
    
    /**
     * Controls both whether cancelling is allowed and whether a cancel button is shown.
     */
    private boolean closeable;
    /**
     * Set only by cancel and read by isClosed.
     */
    private boolean closed;

    public MessageDialog(String message, String title, Frame parent, boolean modal) {
        this(message, title, parent, modal, false);
    }
    
    public MessageDialog(String message, String title, Frame parent, boolean modal, boolean closeable) {
        super(title, parent, modal);
        this.message = message;
        this.closeable = closeable;

        // Null messages are rejected because createContent and packDialog call methods on the
        // message without null checks.
        if (message == null) {
            throw new IllegalArgumentException("Information must be non null here.");
        }
    }

    public MessageDialog(String message, String title, Dialog parent, boolean modal) {
        this(message, title, parent, modal, false);
    }

    public MessageDialog(String message, String title, Dialog parent, boolean modal, boolean closeable) {
        super(title, parent, modal);
        this.message = message;
        this.closeable = closeable;

        if (message == null) {
            throw new IllegalArgumentException("Information must be non null here.");
        }
    }
    
  /**
   * Adds Enter and Escape key handling to the dialog's components recursively when the resize
   * listener is installed.
   */
  @Override public void installResizeListener(Component source) {
    super.installResizeListener(source);
    SwingHelpers.addKeyListenerRecursive(this, new EnterEscapeKeyListener(this));
  }

    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public JComponent createContent() {
        // Markup outside an html wrapper is wrapped, so the next check picks the HTML pane. Both
        // checks use trimmed, lower-cased text, so leading spaces or an upper-case tag still
        // count.
        if (!Messages.toLowerCaseLocale(message.trim()).startsWith("<html>") 
                && Stuff.containsMarkup(message)) {
            message = HtmlTags.wrapHtml(message);
        }

        JTextComponent mText;
        if (Messages.toLowerCaseLocale(message.trim()).startsWith("<html>")) {
            mText = SwingHelpers.createHtmlPane(message);
            Stuff.configureEditorPane((JEditorPane)mText);
        } else {
            usesTextArea = true;
            // The row count grows with length: under 100 characters gives 2, under 600 gives 12,
            // otherwise 20, and it is then raised to the newline count plus 2. For example, a
            // 50-character message with 4 newlines gets 6 rows of 55 columns.
            int lines;
            if (message.length() < 100) {
                lines = 2;
            } else if (message.length() < 600) {
                lines = 12;
            } else {
                lines = 20;
            }
            lines = Math.max(lines, StringUtils.countMatches(message, "\n") + 2);
            mText = new JTextArea(message, lines, 55);
            ((JTextArea)mText).setWrapStyleWord(true);
            ((JTextArea)mText).setLineWrap(true);
        }
        mText.setEditable(false);
        mText.setFont(SwingHelpers.SMALL_FONT);
        mText.setBackground(AbstractDialog.defaultBackground());

        mText.setOpaque(true);
        // Putting the caret at 0 keeps the view at the start of the text.
        mText.setCaretPosition(0);
        mText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Horizontal scrolling is turned off, so long lines must rely on the text area's word
        // wrap.
        JScrollPane scroll = SwingHelpers.createScrollPane(mText, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        
        return scroll;
    }

    @Override
    public void packDialog() {
        // A text area sizes itself from its rows and columns, so pack is enough.
        if (usesTextArea) {
            pack();
        } else {
            // Tags are stripped to measure the visible length. The line count is estimated from
            // tags: each <br, <p, <ul and <li counts one line and each <h two, plus 2. For
            // example, "<html>a<br>b</html>" gives 1 + 2 (the <html> tag matches <h) + 2 = 5 lines
            // with length 2, hence SMALL.
            String text = message.replaceAll("<[^>]*>", "");
            
            int length = text.length();
            int lines = 0;
            String msg = Messages.toLowerCaseLocale(message);
            if (msg.startsWith("<html>")) {
                lines = StringUtils.countMatches(msg, "<br")
                    + 2 * StringUtils.countMatches(msg, "<h")
                    + StringUtils.countMatches(msg, "<p")
                    + StringUtils.countMatches(msg, "<ul")
                    + StringUtils.countMatches(msg, "<li");
                lines += 2;
            } else {
                // Reached when text precedes <html>, such as leading whitespace, because this
                // check does not trim.
                lines = StringUtils.countMatches(msg, "\n") + 2;
            }
   
            Dimension dim;
            // Both limits must hold for the smaller size; for example, 150 characters over 8 lines
            // gives MEDIUM.
            if (length <= 200 && lines <= 6) {
                dim = SMALL;
            } else if (length <= 600 && lines <= 10) {
                dim = MEDIUM;
            } else {
                dim = LARGE;
            }
            setSize(dim);
            setPreferredSize(dim);
            // Setting the minimum as well keeps the window from being resized below the chosen
            // size.
            setMinimumSize(dim);
        }

        SwingHelpers.centerWindow(this);
    }
    
    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return closeable;
    }

    @Override
    public boolean hasCancelButton() {
        return closeable;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void cancel() {
        // The flag is set before the superclass runs its own cancel handling.
        closed = true;
        super.cancel();
    }

    public boolean isClosed() {
        return closed;
    }
}

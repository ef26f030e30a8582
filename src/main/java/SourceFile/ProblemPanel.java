/*
 * Shows HTML problem text above a button that jumps to the next problem through PageFactory.
 * setContent replaces the text and setNextProblemVisible shows or hides the button.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ProblemPanel extends MigPanel {

    private JEditorPane textPane;
    private JButton nextProblemButton;

    public ProblemPanel() {
        // wrapAfter(1) gives a single column, so the text pane and the button stack vertically.
        super(new LC().wrapAfter(1));
        setBackground(Application.getConfig().getBackgroundColor());

        nextProblemButton = new JButton(Messages.getString("reco.bt.next.problem"), IconLoader.loadIconSized("tb_right", SwingHelpers.TINY_ICON_SIZE));
        nextProblemButton.addActionListener(e -> PageFactory.getInstance().navigate(NavDirection.NEXT_PROBLEM));

        textPane = new JTextPane();
        this.textPane.setContentType("text/html");
        this.textPane.setEditable(false);

        Font font = nextProblemButton.getFont();
        // A body rule built from the button's font family and point size makes the HTML text match
        // the button, e.g. "body { font-family: Dialog; font-size: 12pt; }".
        String labelFont = String.format("body { font-family: %s; font-size: %dpt; }", font.getFamily(), font.getSize());
        HTMLDocument doc = (HTMLDocument) textPane.getDocument();
        StyleSheet sheet = doc.getStyleSheet();
        sheet.addRule(labelFont);
        // The text pane grows and pushes to take the free space, leaving the button its preferred
        // size below it.
        add(textPane, new CC().grow().push());
        add(nextProblemButton);
    }

    public void setContent(String content) {
        // When Stuff.isEmpty reports the content empty, a non-breaking space is set instead of an
        // empty html wrapper.
        if (Stuff.isEmpty(content, true)) {
            textPane.setText("&nbsp;");
        } else {
            textPane.setText("<html>" + content + "</html>");
            // Moving the caret to 0 keeps newly set long content scrolled to its start.
            textPane.setCaretPosition(0);
        }
    }

    public void setNextProblemVisible(boolean visible) {
        nextProblemButton.setVisible(visible);
    }
}

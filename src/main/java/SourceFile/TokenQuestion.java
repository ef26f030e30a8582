/*
 * Shows a random ten-character token and accepts either that token or the master answer, compared
 * loosely.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class TokenQuestion extends QuestionBase {
    JTextField answerField;
    private String expectedToken;
    private JLabel tokenLabel;

    @Override
    public String validate() {
        String attemptedToken = answerField.getText();
        // Either match passes; any other input, including an empty one, gets the same enter-token
        // message.
        if (Messages.equalsLoosely(expectedToken, attemptedToken) || Messages.equalsLoosely(masterAnswer, attemptedToken)) {
            return null;
        }
        return Messages.getString("obnoxiousquestion.er.enter.token");
    }

    @Override
    ScrollablePanel buildForm() {
        ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0"));
        answerField = new JTextField(12);
        tokenLabel = GuiFactory.createLabel("", UiConstants.TITLE_BOLD_FONT);

        // split(2) puts the prompt and the token label in one cell; wrap then moves the answer
        // field to the next row.
        panel.add(GuiFactory.createLabel(Messages.getString("obnoxiousquestion.enter.token"), UiConstants.TITLE_BOLD_FONT),
                new CC().split(2));
        panel.add(tokenLabel, new CC().wrap());

        panel.add(answerField, new CC().gapTop("rel"));

        return panel;
    }

    @Override
    public void reset() {
        // A new token is drawn on every reset, so an answer copied from an earlier round fails;
        // the answer field is cleared to match.
        expectedToken = RandomUtil.randomText(10);
        tokenLabel.setText(expectedToken);
        answerField.setText(null);
    }

    @Override
    public String getKind() {
        return "token";
    }
}

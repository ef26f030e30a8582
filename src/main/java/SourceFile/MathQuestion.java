/*
 * Arithmetic check: reset draws two numbers and either plus or minus and shows them. validate
 * accepts the master answer or the correct integer result.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MathQuestion extends QuestionBase {
    /**
     * Assigned in buildForm, which runs from the QuestionBase constructor; giving these fields
     * initializers would overwrite those values afterwards.
     */
    private JTextField answerField;
    private int firstOperand;
    private int secondOperand;
    private boolean minusMode;
    private JLabel firstLabel;
    private JLabel secondLabel;
    private JLabel operatorLabel;

    @Override
    public String validate() {
        if (Messages.equalsLoosely(answerField.getText(), masterAnswer)) {
            return null;
        }

        int result;
        try {
            // Input with surrounding spaces or any non-digit text fails the parse and gets the
            // no-number message, not the wrong-result one.
            result = Integer.parseInt(answerField.getText());
        } catch (NumberFormatException e) {
            return Messages.getString("obnoxiousquestion.er.basic.arith.no.number");
        }

        // Example: 900 minus 100 expects 800, and 900 plus 100 expects 1000. A minus result stays
        // positive because the first operand's range lies wholly above the second's.
        if (result == (minusMode ? (firstOperand - secondOperand) : (firstOperand + secondOperand))) {
            return null;
        }
        return Messages.getString("obnoxiousquestion.er.basic.arith");
    }

    @Override
    ScrollablePanel buildForm() {
        answerField = new JTextField(8);
        firstLabel = GuiFactory.createLabel("", UiConstants.TITLE_BOLD_FONT);
        secondLabel = GuiFactory.createLabel("", UiConstants.TITLE_BOLD_FONT);
        operatorLabel = GuiFactory.createLabel("", UiConstants.TITLE_BOLD_FONT);

        ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0"));

        panel.add(firstLabel, new CC().gapAfter("20"));
        panel.add(operatorLabel, new CC().gapAfter("20"));
        panel.add(secondLabel, new CC().gapAfter("20"));
        panel.add(GuiFactory.createLabel("=", UiConstants.TITLE_BOLD_FONT), new CC().gapAfter("20"));
        panel.add(answerField);

        return panel;
    }

    @Override
    public void reset() {
        // Operands and labels are only set here, so reset must run before the numbers appear or
        // validate has anything to compare.
        minusMode = RandomUtil.randomBoolean();
        firstOperand = RandomUtil.randomBetween(799, 1234);
        secondOperand = RandomUtil.randomBetween(27, 678);

        firstLabel.setText(String.valueOf(firstOperand));
        secondLabel.setText(String.valueOf(secondOperand));
        operatorLabel.setText(minusMode ? "minus" : "plus");
        answerField.setText(null);
    }

    @Override
    public String getKind() {
        return "math";
    }
}

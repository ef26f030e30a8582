/*
 * Base for the confirmation questions. The constructor puts a heading above the subclass form.
 * Subclasses check input in validate and redraw in reset, and createAll and pickRandom supply the
 * full set and one random choice.
 */
package SourceFile;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

public abstract class QuestionBase {
    private ScrollablePanel panel;
    /**
     * Accepted by each subclass's validate in addition to the normal answer.
     */
    @NonNls protected String masterAnswer =
            "Jonas";

    protected QuestionBase() {
        panel = new ScrollablePanel(new LC().wrapAfter(1));

        SwingHelpers.addHeading(panel, Messages.getString("obnoxiousquestion.text"));
        panel.add(buildForm());
    }

    public ScrollablePanel getPanel() {
        return panel;
    }

    public abstract String validate();

    abstract ScrollablePanel buildForm();

    public abstract void reset();

    public static QuestionBase[] createAll() {
        return new QuestionBase[]{new MathQuestion(), new PalindromQuestion(), new TokenQuestion()};
    }

    public static QuestionBase pickRandom(QuestionBase[] questions) {
        return questions[RandomUtil.randomBetween(0, questions.length)];
    }

    public abstract String getKind();
}

/*
 * Fills in code-plan values for every question of the given surveys. For each survey it collects
 * the elements, and for each item that holds a question it builds a code from the pattern and
 * stores it as the plan value. A question with a secondary scale also gets a code for that scale.
 * One counter runs across all surveys, so numbers continue from one survey to the next instead of
 * restarting.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

public class AssignCodePlanTask extends ActionTask {

    private final List<Survey> items;
    private final int codeLength;
    private final String codePattern;
    /**
     * Next number to hand out; it starts at 1 and goes up by one on every buildCode call.
     */
    private int counter = 1;

    public AssignCodePlanTask(List<Survey> items, String codePattern, int codeLength) {
        this.codePattern = codePattern;
        this.items = items;
        this.codeLength = codeLength;
    }

    @Override
    public void execute() {
        for (Survey item : items) {
            assignCodes(item);
        }
    }

    private void assignCodes(QuestionBlock topSurvey) {
        List<Item> blocks = topSurvey.collectElements(true);

        for (Item block : blocks) {
            if (block.hasElement()) {
                AbstractQuestion it = block.getElement();
                // When the question has a second scale, that scale takes the next number, e.g.
                // element 0001 and second scale 0002.
                it.setPlanValue(buildCode(it));
                if (it.isScaled()) {
                    if (it.asScaled().hasSecondaryScale()) {
                        Question it2 = it.asScaled();
                        it2.setPlanCode(buildCode(it2));
                    }
                }
            }
        }
    }

    private String buildCode(AbstractQuestion element) {
        String name = codePattern;
        // The number is zero-padded to codeLength digits: with codeLength 4 and counter 7, the
        // nummer variable becomes 0007 and the counter moves to 8. The typ and text variables are
        // then filled from the question.
        name = Stuff.replaceVariable(name, "nummer", String.format("%0" + codeLength + "d", counter++));
        name = Stuff.replaceVariable(name, "typ", element.getTypeName());
        name = Stuff.replaceVariable(name, "text", element.getQuestionText());
        // Ellipsis characters are removed before the name is normalized.
        return Stuff.normalize(name.replaceAll("…", ""));
    }

    @Override
    public String getName() {
        return "Automatisch Codeplanwerte vergeben";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}

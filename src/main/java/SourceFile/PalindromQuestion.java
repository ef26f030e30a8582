/*
 * Asks the user to type a palindrome of at least three characters, ignoring case. The master
 * answer is accepted as well.
 */
package SourceFile;

import de.talvano.common.Stuff;

import net.miginfocom.layout.LC;

public class PalindromQuestion extends QuestionBase {
    private GenericTextField inputField;

    @Override
    public String validate() {
        String text = inputField.getText();
        if (Messages.equalsLoosely(text, masterAnswer)) {
            return null;
        }
        // Length is checked before the palindrome test, so a two-letter input such as "aa" is
        // refused as too short.
        if (text.length() < 3) {
            return Messages.getString("obnoxiousquestion.er.palindrom.tooshort");
        }
        if (isPalindrome(text)) {
            return null;
        }
        return Messages.getString("obnoxiousquestion.er.palindrom.invalid", text);
    }

    private static boolean isPalindrome(String text) {
        if (Stuff.isNullOrBlank(text, true)) {
            return false;
        }
        // ignore casing
        String lctext = Messages.toLowerCaseLocale(text);

        // Character i is compared with its mirror from the end, for i from 0 up to mirror1, a
        // little past the middle. For example, "Otto" lowercases to "otto", and the loop checks
        // o/o, t/t, t/t.
        int mirror1, mirror2;
        if (lctext.length() % 2 == 0) { // even
            mirror1 = lctext.length() / 2;
        } else {
            mirror1 = (lctext.length() / 2) + 1;
        }

        mirror2 = lctext.length() - 1;

        for (int i = 0; i <= mirror1; i++, mirror2--) {
            if (lctext.charAt(i) != lctext.charAt(mirror2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    ScrollablePanel buildForm() {
        inputField = GuiFactory.createSizedField(30);

        ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0").wrapAfter(1));

        SwingHelpers.addHeading(panel, Messages.getString("obnoxiousquestion.palindrom.text"));
        panel.add(GuiFactory.createLabel2(Messages.getString("obnoxiousquestion.palindrom.example")));
        panel.add(inputField);

        return panel;
    }

    @Override
    public void reset() {
        // Clears only the input; nothing is drawn, because the task stays the same.
        inputField.setText(null);
    }

    @Override
    public String getKind() {
        return "palindrom";
    }
}

/*
 * Yes/no flag that defaults to no and reads as false whenever its row condition matches the
 * evaluation.
 */
package SourceFile;

public class InvertedYesNoSetting extends YesNoSetting2 {
    public InvertedYesNoSetting(String name, String key, String group, RowCondition condition) {
        super(name, key, false, group, condition);
    }

    @Override
    public boolean getBoolean(TextStore params) {
        // matchesCondition is tested first, so when it matches, the stored flag is never read and
        // the result is false; otherwise the stored "ja" decides.
        return !matchesCondition(params.getEvaluation()) && super.getBoolean(params);

    }

    @Override
    public boolean getBoolean(TextStore params, int index) {
        return !matchesCondition(params.getEvaluation()) && super.getBoolean(params, index);

    }
}

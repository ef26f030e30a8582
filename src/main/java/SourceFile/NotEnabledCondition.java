/*
 * Matches any evaluation, including null, only while SwingHelpers does not suppress dialogs.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class NotEnabledCondition implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation q) {
        return !SwingHelpers.getSuppressDialogs();
    }
}

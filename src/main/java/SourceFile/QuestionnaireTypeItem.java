/*
 * Paper settings item that shows as empty text, uses its id as key and orders through
 * compareSettings. compareTo casts its argument, so comparing with anything other than
 * PaperSettings2 throws ClassCastException.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Paper settings item with an empty text representation.
 */
class QuestionnaireTypeItem extends PaperSettings2 {

    @Override
    public String toString() {
        return "";
    }

    @Override
    public Object getKey() {
        return super.getId();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return super.compareSettings((PaperSettings2) o);
    }
}

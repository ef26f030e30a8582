/*
 * Base for option lists: subclasses supply the choices, and the lookups here match a value by
 * collated comparison or keep only choices that carry a value.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceSource {

    public abstract boolean isMultiple();

    public abstract Choice[] getChoices();

    /**
     * A null value returns null at once, and the first choice whose value matches under collation
     * wins.
     */
    public Choice findChoice(String value) {
        if (value == null)
            return null;
        for (final Choice choice : getChoices())
            if (Messages.equalsCollated(choice.value, value))
                return choice;
        return null;
    }

    public List<Choice> getValidChoices() {
        List<Choice> validChoices = new ArrayList<>(getChoices().length);
        // Choices with a null value are left out; the rest keep the order that getChoices gives.
        for (final Choice choice : getChoices())
            if (choice.value != null)
                validChoices.add(choice);
        return validChoices;
    }
}

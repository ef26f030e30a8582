/*
 * Wraps another QuestionRule and narrows visibility to lecturer-owned questions of one person. The
 * flag queries isFirstOnly, isSingleton, isFinal, isPrintable and isEnabled pass straight through
 * to the wrapped rule, while isHidden and acceptsType are fixed to false.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import org.jetbrains.annotations.NotNull;

/**
 * Restricts the questions of a {@link CalcSettings} to those of one person.
 */
class ScaleFilter extends QuestionRule {
    private final QuestionRule filterQuestions;

    /**
     * The {@link Person} that is visible.
     */
    private final Person person;

    public ScaleFilter(@NotNull QuestionRule filterQuestions, @NotNull Person person) {
        this.filterQuestions = filterQuestions;
        this.person = person;
    }

    @Override
    public boolean isVisible(Frage frage, Person person) {
        // Questions not owned by a lecturer are rejected first. The person check then compares the
        // parameter, which shadows the field, with this.person by reference. Only the very object
        // given to the constructor passes, and the wrapped rule makes the final decision.
        if (!frage.isOwnedByLecturer()) {
            return false;
        }

        //only show questions of the selected person
        if (person != this.person) {
            return false;
        }

        return filterQuestions.isVisible(frage, person);
    }

    @Override
    public boolean isFirstOnly() {
        return filterQuestions.isFirstOnly();
    }

    @Override
    public boolean isSingleton() {
        return filterQuestions.isSingleton();
    }

    @Override
    public boolean isFinal() {
        return filterQuestions.isFinal();
    }

    @Override
    public boolean isPrintable() {
        return filterQuestions.isPrintable();
    }

    @Override
    public boolean isEnabled() {
        return filterQuestions.isEnabled();
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean acceptsType(PageBreakScope qk) {
        return false;
    }
}

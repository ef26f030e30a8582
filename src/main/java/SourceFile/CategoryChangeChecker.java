/*
 * Checks a category selection before a mass change is applied. It returns a German message that
 * says why the change is refused, or null when the change may go ahead. The selectors go to the
 * base dialog, and the owning view is stored in a field.
 */
package SourceFile;

import java.util.List;

class CategoryChangeChecker extends MassChangeDialog {

    final CategoryView categoryView;

    CategoryChangeChecker(CategoryView categoryView, List<MassChangeOperation<Course>> selectors) {
        super(selectors);
        this.categoryView = categoryView;
    }

    @Override
    public String checkSelection(List item) {
        // A null or empty selection is refused at once.
        if (item == null || item.isEmpty())
            return "Nichts ausgewählt";
        // Each course is checked in this order: online, printed questionnaire, stored responses.
        // The first hit ends the loop, so a course that is both online and printed gives the
        // online message.
        for (Course c : (List<Course>) item)
        {
            if (c.getOnlineRunStatus() == EvaluationStatus.RUN)
                return "Keine Änderung möglich, da mindestens eine der gewählten Kategorien bereits online ist.";
            if (c.hasResults())
                return "Keine Änderung möglich, da für mindestens eine der gewählten Kategorien bereits ein Fragebogen gedruckt ist.";
            if (c.hasAnyResponses())
                return "Keine Änderung möglich, da für mindestens eine der gewählten Kategorien bereits Bewertungen gespeichert sind.";
        }
        return null;
    }

    @Override
    public String check(Object selected) {
        return checkSelection((List<Course>) selected);
    }

}

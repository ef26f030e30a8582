/*
 * Read-only column of the area table that shows the hints of an area's first two survey links,
 * under the extension's choices label. ArchiveModel adds it only when the project's choice source
 * has valid choices.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

class ChoicesColumn extends TableColumn2 {


    final ArchiveModel model;

    ChoicesColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Returns an empty string for a null list or a null first entry, and only the first hint when
     * the second entry is null. Otherwise it returns "hint1, hint2"; entries after the second are
     * not shown.
     */
    public String getChoiceLabels(int row) {
        List<Choice> choiceList = model.itemAt(row).getSurveyLinks();
        if (choiceList == null) {
            return "";
        }
        Choice choice1 = choiceList.get(0);
        if (choice1 == null) {
            return "";
        }
        Choice choice2 = choiceList.get(1);
        if (choice2 == null) {
            return choice1.getHint();
        }
        return choice1.getHint() + ", " + choice2.getHint();
    }


    @Override
    public String getName3() {
        return Initializer.getExtensions().getChoicesLabel();
    }


    @Override
    public Object getValue(int rowIndex) {
        return getChoiceLabels(rowIndex);
    }
}

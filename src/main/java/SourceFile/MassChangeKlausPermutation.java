/*
 * Sets each course's exam permutation from a combo box whose entries are the keys of the exam
 * model's permutation map. applyTo looks up the chosen key, stores its number as a string
 * attribute and saves the course at once. reset refills the entries from the map and uses the box,
 * so createComponent must come first.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class MassChangeKlausPermutation implements MassChangeOperation<Course> {

    private static final Logger LOGGER = Logger.getLogger(MassChangeKlausPermutation.class.getName());
    private AutoSizeComboBox permutationSelector;

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        if (permutationSelector == null) {
            permutationSelector = ComponentFactory.createActionBox(changeListener);
        }
        return permutationSelector;
    }

    @Override
    public void applyTo(Course c) {
        // If no entry is selected or the key is not in the map, get returns null, and unboxing it
        // throws a NullPointerException.
        int permutation = KlausApplication.getExamModel().getPermutations().get(permutationSelector.getSelectedItem());
        c.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(permutation));
        c.save();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getProgressTitle() {
        return Messages.getString("masschangeklauspermutation.ti.progress");
    }

    @Override
    public String getProgressMessage() {
        return Messages.getString("masschangeklauspermutation.message.progress");
    }

    @Override
    public String getLabelText() {
        return Messages.getString("masschangeklauspermutation.labeltext");
    }

    @Override
    public void reset() {
        // Entries follow the map's key order.
        permutationSelector.clearItems();
        for (String permutation : KlausApplication.getExamModel().getPermutations().keySet()) {
            permutationSelector.addItem(permutation);
        }
    }

    @Override
    public String getSelectionError(List<Course> list) {
        return null;
    }

    @Override
    public boolean isApplicable(List<Course> list) {
        // Not allowed once any selected course has results, or when the exam has no variants to
        // choose from.
        for (Course course : list) {
            if (course.hasResults()) {
                return false;
            }
        }
        // With no course holding results, the exam model's editability decides.
        return KlausApplication.getExamModel().isEditable();
    }

    @Override
    public CC getLayoutConstraints() {
        return null;
    }
}

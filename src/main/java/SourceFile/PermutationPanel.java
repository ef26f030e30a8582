/*
 * Tab of the results page for choosing the permutation order in which results are shown.
 * getComponent builds the combo box and the info label, and must run before updateState, which
 * reads both. updateState decides from the exam model whether permutations are in use, refills the
 * box through updateItems and uses the label to explain when the box is disabled. The box's item
 * listener writes the chosen entry into the owner's result model and result editor.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class PermutationPanel extends ObservableTab<Course> {

    FontComboBox permutationBox;
    private JLabel infoLabel;
    private boolean enabled;
    final ResultsView2 owner;

    PermutationPanel(ResultsView2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public JComponent getComponent() {
        permutationBox = ComponentFactory.createActionBox((ValueChangeListener) null);
        permutationBox.addItemListener(itemEvent -> {
            // Entry index minus two is the permutation number, e.g. index 4 selects permutation 2.
            // Index 1 passes -1 and index 0 passes null.
            int selectedIndex = permutationBox.getSelectedIndex();
            // Index 0 and 1 are the two fixed entries; the permutations follow from index 2
            if (selectedIndex > 1) {
                owner.resultModel.setGroupId(Integer.valueOf(selectedIndex - 2));
                owner.resultPanel.setPermutationIndex(Integer.valueOf(selectedIndex - 2));
            } else if (selectedIndex == 1) {
                owner.resultModel.setGroupId(Integer.valueOf(-1));
                owner.resultPanel.setPermutationIndex(Integer.valueOf(-1));
            } else {
                owner.resultModel.setGroupId((Integer) null);
                owner.resultPanel.setPermutationIndex((Integer) null);
            }
        });
        infoLabel = ComponentFactory.createLabel("", UiConstants.BODY_FONT);
        MigPanel panel = new MigPanel(new LC().fill().wrapAfter(1));
        panel.add(infoLabel, new CC().growX().pushX().gapBottom("unrel"));
        panel.add(ComponentFactory.createCaptionLabel(Messages.getString("klausresult.cb.choose.permutation")));
        panel.add(permutationBox, new CC().growX());
        return panel;
    }

    @Override
    public String getTabName() {
        return Messages.getString("klausresult.bt.permuations");
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setData(@Nullable Course newParticipant) {

    }

    @Override
    public String getTooltip() {
        return Messages.getString("klausresult.tt.choosePermutation");
    }

    public void updateState() {
        // Permutation counts as in use when exam parts are permuted or any permutation has a
        // non-empty pattern, and the model reports more than zero permutations.
        boolean examPartsPermuted = PermutationParamGroup.permuteExamParts.isActive((TextStore) Application.getDatabase());
        FragenkatalogQuestionCatalog kat = KlausApplication.getExamModel();
        int permutations = kat.getPermutationCount();
        boolean patternPermutation = false;
        PermutationManager permutationManager = new PermutationManager(kat);
        for (int i = 0; i < kat.getPermutationCount(); i++) {
            if (!"".equals(permutationManager.getPattern(i))) {
                patternPermutation = true;
                break;
            }
        }
        boolean newState = (examPartsPermuted || patternPermutation) && permutations > 0;
        // A count of -1 always gives newState false, so this returns early only when the panel is
        // already disabled, and the box is not refilled. For any other count, the items and the
        // label are rebuilt on every call.
        if (-1 == permutations && enabled == newState) {
            return;
        }
        enabled = newState;
        updateItems(permutations);
        permutationBox.setEnabled(enabled);

        // Label precedence: zero permutations first, then neither permutation source active;
        // otherwise the label is cleared. For example, three permutations with only patterns set
        // clear it.
        if (permutations == 0) {
            infoLabel.setText(Messages.getString("klausresult.err.permutations.not.active"));
        } else if (!examPartsPermuted && !patternPermutation) {
            infoLabel.setText(Messages.getString("klausresult.err.permsqquestperm.not.active"));
        } else {
            infoLabel.setText(null);
        }
    }

    private void updateItems(int permutations) {
        permutationBox.removeAllItems();
        // The prototype grows to the longest entry text, starting from the longer of the two fixed
        // texts, and is handed to setPrototype.
        String prototype =
                ResultsView2.SHOW_PERMUTATIONS_TEXT.length() > ResultsView2.EXAM_DESIGN_ORDER_TEXT.length() ?
                        ResultsView2.SHOW_PERMUTATIONS_TEXT :
                        ResultsView2.EXAM_DESIGN_ORDER_TEXT;
        // The two fixed entries must sit at indices 0 and 1, to match the offset of two in the
        // item listener.
        permutationBox.addItem(ResultsView2.SHOW_PERMUTATIONS_TEXT);
        permutationBox.addItem(ResultsView2.EXAM_DESIGN_ORDER_TEXT);
        for (int i = 0; i < permutations; i++) {
            String text = KlausApplication.getExamModel().getPermutationName(i);
            permutationBox.addItem(text);
            if (text.length() > prototype.length()) {
                prototype = text;
            }
        }
        permutationBox.setPrototype(prototype);
        permutationBox.setSelectedIndex(0);
    }

}

/*
 * Shows a variant combo box and its label only when the exam model has variants, and turns the
 * selected row into a variant index. refresh must run to fill and show the box; until then both
 * stay hidden.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class VariantSelector {

    private static final Logger logger = Logger.getLogger(VariantSelector.class.getName());

    private boolean variantsEnabled;
    private AutoSizeComboBox variantBox = new AutoSizeComboBox();
    private JLabel variantLabel = GuiFactory.createLabel2(
            Messages.getString("variant.combobox.label"));
    private boolean hasEmptyOption;

    public VariantSelector(boolean hasEmptyOption) {
        variantBox.setVisible(false);
        variantLabel.setVisible(false);
        this.hasEmptyOption = hasEmptyOption;
    }

    public void refresh() {
        variantBox.clearItems();
        FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
        variantsEnabled = model.hasVariants();
        if (variantsEnabled) {
            if (hasEmptyOption) {
                variantBox.addItem(ResultsView2.SHOW_PERMUTATIONS_TEXT);
            }
            variantBox.addItem(ResultsView2.EXAM_DESIGN_ORDER_TEXT);
            for (int i = 0; i < model.getVariantCount(); i++) {
                variantBox.addItem(model.getVariant(i));
            }
            variantBox.setPrototypeToLongest();
        }
        variantBox.setVisible(variantsEnabled);
        variantLabel.setVisible(variantsEnabled);
    }

    /**
     * Liefert die über die Combobox gewählte Variante oder <code>null</code>.
     */
    public Integer getSelectedVariant() {
        // Null when variants are off, the box is disabled, or the optional empty first row is
        // chosen.
        if (!variantsEnabled || !variantBox.isEnabled()
                || (hasEmptyOption && variantBox.getSelectedIndex() == 0)) {
            return null;
        }
        // The offset skips the fixed rows before the variants, so the design-order row yields -1.
        // With the empty option, index 1 gives -1 and index 3 gives variant 1; without it, index 1
        // gives variant 0.
        final int offset;
        if (hasEmptyOption) {
            offset = 2;
        } else {
            offset = 1;
        }
        return variantBox.getSelectedIndex() - offset;
    }

    public void addComponents(JPanel panel) {
        panel.add(variantLabel, new CC().split(2));
        panel.add(variantBox);
    }

    public void setVariantEnabled(boolean enabled) {
        variantBox.setEnabled(enabled);
    }
}

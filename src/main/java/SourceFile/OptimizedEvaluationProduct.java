/*
 * Supplies the about dialog for this product: a fixed title and message, the logo taken from the
 * application config, and an empty contact text.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class OptimizedEvaluationProduct extends AboutDialog {

    @Override
    public String createTitle() {
        return "Zensus 7 - optimierte Evaluation";
    }

    @Override
    ImageIcon getIcon() {
        return Application.getConfig().getLogo();
    }

    @Override
    String getContactText() {
        return "";
    }

    @Override
    public String getMessage() {
        return "Zensus 7";
    }
}

package SourceFile;

import javax.swing.tree.DefaultTreeModel;

/**
 * Baummodell, das Kürzel von Fragen, Beschreibungen von Erläuterungen und Überschriften von Blöcken anzeigt.
 *
 */
public class LabelTreeModel extends QuestionTree{

    public LabelTreeModel(DefaultTreeModel model) {
        super(model);
    }

    /**
     * Liefert den Text, der für dieses Element angezeigt werden soll: das Kürzel einer Frage, die
     * Beschreibung einer Erläuterung oder die Überschrift eines Blocks.
     *
     * @param element das relevante Element
     * @return der passende Text, falls vorhanden, <code>null</code> sonst
     */
    @Override
    protected String getPrefix(Item<?> element) {
        // Questions show their extra info, explanations their description, blocks their heading;
        // anything else has no title.
        if (element.isQuestion()){
            return element.getQuestion().getExtraInfoOne();
        }else if (element.isExplanation()){
            return element.asExplanation().getDescription();
        }else if(element.isBlock()){
            return element.getBlock().getHeading();
        }
        return null;
    }

    /**
     * Liefert an, ob dieses Baummodell Fragentitel anzeigen kann.
     *
     * @return <code>true</code>
     */
    @Override
    protected boolean isPrefixEnabled() {
        return true;
    }

}

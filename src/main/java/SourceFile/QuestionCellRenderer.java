/*
 * Renders entries of the question list. Question and block data get labels from
 * RecoQuestionLabelProvider, indented by block level and cached per object. Strings are shown as
 * they are. Questions and blocks the current page reports as needing correction are drawn in
 * ERROR_COLOR.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class QuestionCellRenderer implements ListCellRenderer<Object> {
    /**
     * Weak keys let cached labels go once an entry object is no longer referenced elsewhere.
     */
    private Map<Object, String> labelCache;
    private RecoQuestionLabelProvider labelProvider;
    final RecoPanel editor;

    public QuestionCellRenderer(RecoPanel recoPanel, RecoQuestionLabelProvider recoQuestionLabelProvider) {
        this.editor = recoPanel;
        this.labelCache = new WeakHashMap<>();
        this.labelProvider = recoQuestionLabelProvider;
    }

    @Override // javax.swing.ListCellRenderer
    public Component getListCellRendererComponent(JList<? extends Object> jList, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
        String text;
        // The cache is checked first, so an entry keeps its first label even if the provider would
        // now give a different one. Strings are never cached.
        if (this.labelCache.containsKey(obj)) {
            text = this.labelCache.get(obj);
        } else if (obj instanceof RecoQuestionData) {
            text = indent(this.labelProvider.questionLabel((RecoQuestionData) obj, ((RecoQuestionData) obj).getPage().getId()), ((RecoQuestionData) obj).getBlockLevel());
            this.labelCache.put(obj, text);
        } else if (obj instanceof RecoQuestionBlockData) {
            text = indent(this.labelProvider.blockLabel((RecoQuestionBlockData) obj, ((RecoQuestionBlockData) obj).getPage().getId()), ((RecoQuestionBlockData) obj).getBlockLevel());
            this.labelCache.put(obj, text);
        } else {
            if (!(obj instanceof String)) {
                // Any other entry type yields null instead of a component.
                return null;
            }
            text = (String) obj;
        }
        JLabel jLabel = new JLabel();
        jLabel.setForeground(Color.BLACK);
        // Colour is worked out on every call, not cached, so it follows corrections made on the
        // current page.
        if (this.editor.currentPage != null) {
            if ((obj instanceof RecoQuestionData) && this.editor.currentPage.needsCorrection((RecoQuestionData) obj)) {
                jLabel.setForeground(RecoPanel.ERROR_COLOR);
            }
            if ((obj instanceof RecoQuestionBlockData) && this.editor.currentPage.needsCorrection((RecoQuestionBlockData) obj, false)) {
                jLabel.setForeground(RecoPanel.ERROR_COLOR);
            }
        }
        jLabel.setText(text);
        jLabel.setFont(UiConstants.PLAIN_FONT_12);
        if (isSelected || cellHasFocus) {
            jLabel.setBackground(new Color(180, 180, 180, 100));
            jLabel.setOpaque(true);
        } else {
            jLabel.setOpaque(false);
        }
        return jLabel;
    }

    /**
     * Prepends two spaces per level. For example, level 2 adds four spaces, and level 0 or below
     * leaves the text unchanged.
     */
    private String indent(String str, int level) {
        for (int i = 0; i < level; i++) {
            str = "  " + str;
        }
        return str;
    }
}

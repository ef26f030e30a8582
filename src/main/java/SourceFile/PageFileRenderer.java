/*
 * Renders each file in the editor's page list. It fetches the file's recognition data through
 * recoFetcher and fills one shared label: the text and tooltip come from errorChecker.describe,
 * and the colour and font reflect the file's state.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class PageFileRenderer implements ListCellRenderer {
    /**
     * One label is reused for every cell, so each call resets font, foreground and opacity before
     * applying the file's state.
     */
    private final JLabel label;
    final RecoPanel editor;

    PageFileRenderer(RecoPanel recoPanel) {
        this.editor = recoPanel;
        this.label = new JLabel();
    }

    public Component renderFile(JList<? extends File> jList, File file, int index, boolean isSelected, boolean cellHasFocus) {
        AbstractRecognizedPage fetchRecData = this.editor.recoFetcher.fetchRecData(file);
        // The detailed description is used in the text only when the data has a needs-correction
        // reason. The tooltip always uses it.
        this.label.setText(this.editor.errorChecker.describe(fetchRecData, file, fetchRecData != null && fetchRecData.getPageNeedsCorrectionReason() != null));
        this.label.setToolTipText(this.editor.errorChecker.describe(fetchRecData, file, true));
        this.label.setFont(UiConstants.PLAIN_FONT_12);
        this.label.setForeground(Color.BLACK);
        if (isSelected || cellHasFocus) {
            // Selected or focused cells get a translucent grey background.
            this.label.setBackground(new Color(180, 180, 180, 100));
            this.label.setOpaque(true);
        } else {
            this.label.setOpaque(false);
        }
        // Checked in order: ignored pages are italic in BORDER_COLOR. Pending files that are not
        // problems get ERROR_COLOR. Problem files, pending or not, get HIGHLIGHT_COLOR.
        if (fetchRecData != null && fetchRecData.isIgnored()) {
            this.label.setFont(UiConstants.ITALIC_FONT_12);
            this.label.setForeground(RecoPanel.BORDER_COLOR);
        } else if (this.editor.pendingFiles.contains(file) && !this.editor.problemFiles.contains(file)) {
            this.label.setForeground(RecoPanel.ERROR_COLOR);
        } else if (this.editor.problemFiles.contains(file)) {
            this.label.setForeground(RecoPanel.HIGHLIGHT_COLOR);
        }
        return this.label;
    }

    @Override // javax.swing.ListCellRenderer
    public Component getListCellRendererComponent(JList jList, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
        return renderFile(jList, (File) obj, index, isSelected, cellHasFocus);
    }
}

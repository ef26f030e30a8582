/*
 * Builds a key panel for a StatisticsModel: a linked title header, then for each group a checkbox
 * with its icon, a linked name that opens a help popup and, when percentages are shown, a question
 * count. The panel registers with the model, and indexChanged rewrites a single count label.
 * Checkbox clicks are turned into a boolean visibility array for the QuestionGroupPanel given to
 * setListener; until that call the action listeners do nothing. The header and group link
 * listeners both call showPopup, which toggles one shared PopupDialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GroupSelectionPanel extends ScrollablePanel implements IndexListener {
    /**
     * One slot per group name; slots are filled only when the model shows percentages and stay
     * null otherwise.
     */
    private JLabel[] countLabels;
    private StatisticsModel data;
    private PopupDialog popup;
    /**
     * Header link target with package access, read by HeaderLinkListener at click time.
     */
    String href = "";
    private QuestionGroupPanel listener;
    /**
     * Kept in group order: a box's index in this list is its index in every visibility array.
     */
    private List<JCheckBox> checkBoxes = new ArrayList<>();

    public static GroupSelectionPanel create(StatisticsModel data) {
        return new GroupSelectionPanel(data);
    }

    private GroupSelectionPanel(StatisticsModel data) {
        super(new LC().insetsAll("0"));
        this.data = data;

        String linkCss = Stuff.toHtmlColor(ChartStyles.colorOf("link.text"));
        setOpaque(true);
        setBackground(ChartStyles.colorOf("key.bg"));
        setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("key.border"), 1));
        data.addListener(this);

        // These model arrays run in parallel by group index, so icons, selected icons,
        // descriptions and counts need at least as many entries as names.
        String[] groupNames = data.getNames();
        ImageIcon[] questionIcons = data.getIcons();
        ImageIcon[] selectedIcons = data.getSelectedIcons();
        String[] texts = data.getDescriptions();
        int[] counts = data.getCounts();
        JLabel label;

        countLabels = new JLabel[groupNames.length];

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridy = 0;
        c1.anchor = GridBagConstraints.LINE_START;
        c1.insets = new Insets(2, 5, 2, 0);

        Insets emptyInsets = new Insets(2, 0, 2, 0);
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridy = 0;
        c2.gridheight = 1;
        c2.anchor = GridBagConstraints.LINE_END;
        c2.insets = new Insets(2, 17, 2, 5);
        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 2;
        c3.gridy = 1;
        c3.anchor = GridBagConstraints.LINE_START;
        c3.insets = new Insets(0, 0, 2, 0);

        label = WidgetFactory.getInstance().createLabel();
        String topic = data.getTitle();
        href = data.getSubtitle();
        // The header shows the model's title, and its link target is the subtitle, which is also
        // stored in href.
        label.setText("<html><a href='" + href + "' style='color:" + linkCss + "'>" + topic + "</a>:</html>");
        label.setCursor(SwingHelpers.HAND_CURSOR);
        add(label, new CC());
        label.addMouseListener(new HeaderLinkListener(this, label));

        c1.insets = emptyInsets;
        for (int i = 0; i < groupNames.length; i++) {
            JPanel subPanel = new ScrollablePanel(new LC().wrapAfter(2).fillX());
            String topic2 = texts[i];
            ImageIcon icon = questionIcons[i];
            ImageIcon selected = selectedIcons[i];
            JCheckBox box = new JCheckBox();
            box.setIcon(icon);
            box.setSelectedIcon(selected);
            box.setBorder(null);
            // Every group starts out selected, so the first setListener call reports all columns
            // as visible.
            box.setSelected(true);

            // With the border removed, the box is fixed to exactly its icon's size.
            Dimension s = new Dimension(icon.getIconWidth(), icon.getIconHeight());
            box.setSize(s);
            box.setMinimumSize(s);
            box.setMaximumSize(s);

            if (data.showsPercentage()) {
                box.addActionListener(e -> {
                    JCheckBox cb = (JCheckBox) e.getSource();
                    // ctrl-click keeps only the clicked box selected
                    boolean ctrl = (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK;
                    // The contains check limits the handling to boxes this panel created; nothing
                    // happens while no listener has been set.
                    if (listener != null && checkBoxes.contains(cb)) {
                        boolean[] visible = new boolean[checkBoxes.size()];
                        int j = 0;
                        // With a ctrl-click on the third of four boxes, visible becomes false,
                        // false, true, false, and the loop applies it to every box, which leaves
                        // only the clicked box selected.
                        if (ctrl) {
                            visible[checkBoxes.indexOf(cb)] = true;
                            for (JCheckBox check : checkBoxes) {
                                check.setSelected(visible[j]);
                                j++;
                            }
                        } else {
                            // Without ctrl, Swing has already toggled the clicked box, so the
                            // array simply copies each box's current state.
                            for (JCheckBox check : checkBoxes) {
                                visible[j] = check.isSelected();
                                j++;
                            }
                        }
                        listener.setVisibleColumns(visible);
                    }
                });
            }
            checkBoxes.add(box);
            subPanel.add(box, new CC().alignX("right"));

            label = WidgetFactory.getInstance().createPlainLabel();
            // The group's description is both the link target and the topic that GroupLinkListener
            // passes to showPopup.
            label.setText("<html><a href='" + topic2 + "' style='color:" + linkCss + "'>" + groupNames[i] + "</a></html>");
            label.setCursor(SwingHelpers.HAND_CURSOR);
            label.addMouseListener(new GroupLinkListener(this, label, topic2));
            if (i == groupNames.length - 1) {
                c1.insets.right = 5;
            }
            subPanel.add(label, new CC().growX().pushX().alignX("left"));

            if (data.showsPercentage()) {
                label = WidgetFactory.getInstance().createPlainLabel();
                label.setText(counts[i] + " Fragen");
                countLabels[i] = label;
                subPanel.add(label, new CC().pushX().spanX().alignX("center"));
                subPanel.setBackground(ChartStyles.colorOf("question.bg"));
                c3.gridx += 2;
                add(subPanel, new CC().growX().pushX());
            }

        }
    }

    @Override
    public void indexChanged(int index) {
        // The count is read again from the model for this index; index must be a valid group
        // index.
        int questionCount = data.getCounts()[index];
        countLabels[index].setText(questionCount + " Fragen");
        validate();
    }

    void showPopup(JLabel label, String topic, MouseEvent e) {
        // The popup is created on the first click, owned by the top-level window, and reused after
        // that.
        if (popup == null){
            popup = new PopupDialog(getTopLevelAncestor());
        }
        // Any link click while the popup is open only closes it, whichever label was clicked; the
        // next click opens it with the new topic.
        if (popup.isVisible()){
            popup.setVisible(false);
        } else {
            popup.showTopic(topic);
            popup.pack();

            Point point = e.getPoint();
            Point target = label.getLocationOnScreen();
            // e.getPoint() is relative to the label, so the popup appears 10 pixels right of and
            // below the cursor. For example, a label at screen (100,200) clicked at (5,3) puts the
            // popup at (115,213).
            target.translate(point.x + 10, point.y + 10);
            popup.setLocation(target);
            popup.setVisible(true);
        }
    }

    /**
     * The listener receives the boxes' current states right away so it starts out in sync, and
     * then receives the boxes themselves.
     */
    public void setListener(QuestionGroupPanel listener) {
        this.listener = listener;

        boolean[] visible = new boolean[checkBoxes.size()];
        int i = 0;
        for (JCheckBox checkBox : checkBoxes) {
            visible[i] = checkBox.isSelected();
            i++;
        }
        listener.setVisibleColumns(visible);
        listener.setCheckBoxes(checkBoxes);
    }
}

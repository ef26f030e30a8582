/*
 * Abstract dialog for editing an answer range with one scale editor, paired with a second editor
 * for a double scale when the range type enables it. The two editors are set as each other's
 * parent editor, and a checkbox shows or hides the second one. loadSelection fills the editors
 * from an existing range, and readSelection builds a range back with the second scale attached as
 * its secondary. validateInput stores that result in currentSelection. onShow resets both editors,
 * so values loaded before it are cleared.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public abstract class DoubleScaleDialog extends ZensusDialog {

    private static final Logger LOGGER = Logger.getLogger(DoubleScaleDialog.class.getName());

    protected ScaleEditor singleScalePanel;
    protected ScaleEditor doubleScalePanel;
    protected ListenedCheckBox doubleScaleCheckBox;
    protected DAnswerRange currentSelection;
    protected AnswerRangeType rangeType;
    private final boolean readOnly;
    private final boolean directMode;
    /**
     * Fixed from the range type in the constructor. When false, doubleScalePanel and
     * doubleScaleCheckBox are never created and stay null, which is why every use of them is
     * guarded by this flag.
     */
    protected boolean useDoubleScale;

    protected DoubleScaleDialog(String title, boolean isReadOnly, boolean directModify, AnswerRangeType type) {
        super(title);
        readOnly = isReadOnly;
        useDoubleScale = type.isEnabled();
        rangeType = type;
        directMode = directModify;
        build();
    }

    @Override
    public JComponent createContent() {
        singleScalePanel = new ScaleEditor(readOnly, false, directMode, rangeType);
        if (useDoubleScale) {
            doubleScalePanel = new ScaleEditor(readOnly, true, directMode, rangeType);
            singleScalePanel.setParentEditor(doubleScalePanel);
            doubleScalePanel.setParentEditor(singleScalePanel);
            doubleScaleCheckBox = GuiFactory.createOptionBox("Doppelskala verwenden");
            if (readOnly) {
                doubleScaleCheckBox.setEnabled(false);
            } else {
                // In read-only mode the checkbox is disabled and gets no listener. Otherwise
                // toggling it shows or hides the second scale, then re-packs and re-centres the
                // window because its size changes.
                doubleScaleCheckBox.addActionListener(e -> {
                    boolean isSelected = doubleScaleCheckBox.isSelected();
                    doubleScalePanel.setReadOnly(isSelected);
                    doubleScalePanel.getPanel().setVisible(isSelected);
                    pack();
                    SwingHelpers.centerWindow(this);
                });
            }
        }
        final MigPanel main = new MigPanel(new LC().hideMode(3).flowY());
        if (getHint() != null) {
            main.add(GuiFactory.createLabel2(getHint()));
        }
        main.add(singleScalePanel.getPanel());
        if (useDoubleScale) {
            main.add(doubleScaleCheckBox, new CC().wrap());
            if (getHint() != null) {
                // The empty label is added only when a hint exists, matching the hint row added
                // above the first scale.
                main.add(GuiFactory.createLabel());
            }
            main.add(doubleScalePanel.getPanel());
            // The second scale starts hidden; loadSelection or the checkbox makes it visible.
            doubleScalePanel.getPanel().setVisible(false);
        }
        return main;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean validateInput() {
        // Input is always accepted; the range built from the editors is kept in currentSelection
        // for the caller.
        currentSelection = readSelection();
        return true;
    }

    public void resetSelection() {
        singleScalePanel.resetFields();
        if (useDoubleScale) {
            doubleScalePanel.resetFields();
            doubleScaleCheckBox.setSelected(false);
            doubleScalePanel.getPanel().setVisible(false);
        }
        // Clearing currentSelection means it stays null until validateInput runs again.
        currentSelection = null;
        pack();
        SwingHelpers.centerWindow(this);
    }

    @Override
    public void onShow() {
        resetSelection();
        pack();
        SwingHelpers.centerWindow(this);
    }

    @Override
    public JComponent getFocusComponent() {
        return singleScalePanel.getComponent();
    }

    public void loadSelection(DAnswerRange range) {
        singleScalePanel.loadRange(range);
        loadSettings(range.getCatalog());
        if (useDoubleScale) {
            // The checkbox mirrors whether the range has a secondary range. Without one, the
            // second editor is cleared so values from an earlier load are not read back later.
            boolean secondary = range.hasSecondary();
            doubleScaleCheckBox.setSelected(secondary);
            if (secondary) {
                doubleScalePanel.loadRange(range.getSecondary());
            } else {
                doubleScalePanel.resetFields();
            }
            doubleScalePanel.getPanel().setVisible(secondary);
        }
        pack();
        SwingHelpers.centerWindow(this);
    }

    public DAnswerRange readSelection() {
        DAnswerRange secondary = null;
        if (useDoubleScale && doubleScaleCheckBox.isSelected()) {
            // The second scale is built first with no secondary of its own and then attached to
            // the first, so a double scale yields a primary range holding one secondary. With the
            // box unticked, the secondary passed in is null.
            secondary = doubleScalePanel.buildAnswerRange(null);
        }
        return singleScalePanel.buildAnswerRange(secondary);
    }

    @Nullable
    public String getHint() {
        return null;
    }

    public void loadSettings(Survey catalog) {
        singleScalePanel.onTypeSelected(catalog);
        if (useDoubleScale) {
            doubleScalePanel.onTypeSelected(catalog);
        }
    }
}

/*
 * Clustering step whose content root holds exactly one child at a time, either the start panel or
 * a three-column result grid. createContent builds the start button once and wires it to a
 * PageFactory that is given this view and the registry; a click calls reinit on that factory.
 * showResults fills the grid from the PageFactory singleton and puts it under the root. refresh
 * and reload put the start panel back. Every swap first calls removeAll on the root, so the two
 * panels never appear together.
 */
package SourceFile;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Clustering step: shows a start button, then replaces it with the result layout from
 * PageFactory.
 */
public class ClusterView extends HelpTextItem {
    /**
     * Only container handed out as content. Its single child is switched between clusterPanel and
     * resultPanel.
     */
    private JPanel root = new MigPanel(new LC().fill());
    private MigPanel clusterPanel;
    private MigPanel resultPanel;
    private IconButton startButton;

    public ClusterView(final ViewRegistry owner) {
        super(owner);
    }

    @Override
    public String[] getLines() {
        return new String[] { Messages.getString("recoclusterview.numleft.lb", Application.getScanDirectories().getCount(ProcessingStage.NEED_CLUSTER)) };
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("recoclusterview.ti");
    }

    @SuppressWarnings("MagicConstant")
    @Override
    protected JComponent createContent() {
        // The start button, the factory wiring and the start panel are built only on the first
        // call; later calls reuse the same button and listener.
        if (clusterPanel == null) {
            startButton = ComponentFactory.createStyledButton(Messages.getString("recoclusterview.start.clustering"));
            PageFactory panelController = PageFactory.create(this, owner);
            panelController.setClusterView(this);
            panelController.setViewRegistry(owner);
            startButton.addActionListener(e -> panelController.reinit(owner));
            clusterPanel = new MigPanel(new LC().fill());
            clusterPanel.add(startButton, new CC().alignX("center").alignY("center"));
        }
        if (resultPanel == null) {
            // wrapAfter(3) gives three columns. The rows are the cluster strip spanning all three,
            // then three viewers, then three bottom panels, then the problem panel spanning all
            // three.
            resultPanel = new MigPanel(new LC().insets("0 0 0 0").fill().wrapAfter(3));
        }
        root.removeAll();
        root.add(clusterPanel, new CC().push().grow());
        updateColors();
        return root;
    }

    @SuppressWarnings({ "unchecked", "MagicConstant" })
    public void showResults() {
        // Deferred to the event dispatch thread, so the component tree is only changed there.
        EventQueue.invokeLater(() -> {
            PageFactory controller = PageFactory.getInstance();
            root.removeAll();
            resultPanel.removeAll();
            // Minimum, preferred and maximum height are all 100, so the cluster strip stays fixed
            // at 100 pixels.
            resultPanel.add(controller.getClusterComponent(), new CC().span(3).pushX().growX().height("100:100:100"));
            JComponent leftPanel = controller.getPageViewers().get(Alignment2.LEFT);
            JComponent centerPanel = controller.getPageViewers().get(Alignment2.CENTER);
            JComponent rightPanel = controller.getPageViewers().get(Alignment2.RIGHT);
            // The navigation component goes inside the center viewer before that viewer joins the
            // grid.
            centerPanel.add(controller.getNavigationComponent(), new CC().grow().push());
            resultPanel.add(leftPanel, new CC().grow());
            resultPanel.add(centerPanel, new CC().grow());
            resultPanel.add(rightPanel, new CC().grow());
            // Indices 0 to 2 fill the third row, so the list must hold at least three components.
            List<JComponent> bottomPanels = controller.getPageComponents();
            resultPanel.add(bottomPanels.get(0), new CC().grow().push());
            resultPanel.add(bottomPanels.get(1), new CC().grow().push());
            resultPanel.add(bottomPanels.get(2), new CC().grow().push());
            // The problem panel spans all three columns and may be 50 to 150 high, preferring 100.
            resultPanel.add(controller.getProblemPanel(), new CC().growX().pushX().span(3).height("50:100:150"));
            root.add(resultPanel, new CC().push().grow());
            // revalidate makes the root lay out again after its child was swapped while already on
            // screen.
            root.revalidate();
        });
    }

    @Override
    public void refresh() {
        if (clusterPanel != null) {
            // The button is enabled only while the NEED_CLUSTER directory exists and holds at
            // least one page.
            startButton.setEnabled(hasUnclustered());
            root.removeAll();
            resultPanel.removeAll();
            root.add(clusterPanel, new CC().push().grow());
        }
        super.refresh();
    }

    @Override
    public ActionTask createAction() {
        return PageFactory.getInstance().createSortTask();
    }

    @Override
    public String getFinishError() {
        return Messages.getString("recoclusterview.ti");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("recoclusterview.ti");
    }

    @Override
    public String getIconName() {
        return "staple";
    }

    @Override
    public String getAction() {
        return Messages.getString("recoclusterview.tt");
    }

    @Override
    public void reload() {
        EventQueue.invokeLater(() -> {
            root.removeAll();
            resultPanel.removeAll();
            root.add(clusterPanel, new CC().push().grow());
            updateColors();
        });
    }

    @Override
    public boolean isEnabled() {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        // Requires the NEED_CLUSTER directory to exist, at least one page in that stage or any
        // later listed stage, and no page with an invalid ID. For example, 0 pages to cluster but
        // 5 ready for upload keeps the step enabled, while a single ID_INVALID page disables it.
        return scanDirectories.getDir(ProcessingStage.NEED_CLUSTER) != null
                && scanDirectories.getDir(ProcessingStage.NEED_CLUSTER).exists()
                && (scanDirectories.sumCounts(ProcessingStage.NEED_CLUSTER, ProcessingStage.ANALYSED, ProcessingStage.DIGIT_VERIFICATION, ProcessingStage.CHAR_VERIFICATION,
                ProcessingStage.CROSSES_VERIFICATION, ProcessingStage.NEED_CORRECTION, ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0)
                && scanDirectories.getCount(ProcessingStage.ID_INVALID) == 0;
    }

    private boolean hasUnclustered() {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        return scanDirectories.getDir(ProcessingStage.NEED_CLUSTER) != null
                && scanDirectories.getDir(ProcessingStage.NEED_CLUSTER).exists()
                && scanDirectories.getCount(ProcessingStage.NEED_CLUSTER) > 0;
    }


    /**
     * Needs createContent to have run, since clusterPanel and resultPanel are built there. It is
     * called after building and after reload so the configured background applies to the root,
     * both panels and the view.
     */
    protected void updateColors() {
        Color bgColor = Application.getConfig().getBackgroundColor();
        resultPanel.setBackground(bgColor);
        root.setBackground(bgColor);
        clusterPanel.setBackground(bgColor);
        this.setBackground(bgColor);
    }

}

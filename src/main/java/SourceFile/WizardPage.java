/*
 * Base wizard step for a page preview with zoom controls, built lazily the first time the step is
 * entered. onEnter assembles the page component from the subclass and a tool panel holding the
 * PdfPreview, its zoom buttons, extra toolbar actions and optional keyboard hints. The
 * package-visible pageGeometry and scrollPane fields are shared with PageScrollListener and the
 * zoom listeners, which call refreshView and updateZoomButtons back.
 */
package SourceFile;

import com.lowagie.text.PageSize;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class WizardPage extends WizardStep<QuestionnaireDocument> {

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(WizardPage.class.getName());
    /**
     * A4 height and width are converted from points to centimetres.
     */
    static final float a4Height = LineSpacingDefaults.ptToCm(PageSize.A4.getHeight());
    static final float a4Width = LineSpacingDefaults.ptToCm(PageSize.A4.getWidth());

    private MigPanel panel;
    protected PdfPreview pageGeometry;

    private IconButton2 zoomInButton;
    private IconButton2 zoomOutButton;
    JScrollPane scrollPane;


    /**
     * Before the first onEnter there is no panel yet, so an empty label stands in for it.
     */
    @Override
    public Component createComponent() {
        if (panel == null)
            return new JLabel();
        return panel;

    }

    abstract void refreshView();

    /**
     * The panel is built once, but the PDF file is handed to the preview on every entry so changes
     * to data.pdfFile show up.
     */
    @Override
    public void onEnter() {
        if (panel == null) {
            panel = new MigPanel();
            // buildToolPanel runs before createPageComponent, so pageGeometry already exists when
            // the subclass builds its page component.
            JComponent toolPanel = buildToolPanel();
            JComponent p = createPageComponent();

            // An existing scroll pane is added as is, while any other component gets wrapped in
            // one, so the page is never scrolled twice.
            if (p instanceof JScrollPane) {
                panel.add(p, new CC().growY().pushY().width("pref!"));
            } else {
                panel.add(ComponentFactory.createScrollPane((Component) p), new CC().growY().pushY().width("pref!"));
            }
            panel.add(toolPanel, new CC().grow().push());

            // initPage and updateZoomButtons need pageGeometry and both zoom buttons, which
            // buildToolPanel has created by this point.
            initPage();
            updateZoomButtons();
        }

        pageGeometry.setPdfFile(data.pdfFile);
    }

    private JComponent buildToolPanel() {

        pageGeometry = new PdfPreview(this, data.pdfFile);
        pageGeometry.setFocusable(true);
        MigPanel pgp = new MigPanel(new LC().hideMode(3).insets("0"));
        pgp.add(pageGeometry);
        scrollPane = ComponentFactory.createScrollPane((Component) pgp);

        // Zoom changes resize the scroll viewport through PageScrollListener, and mouse input on
        // the preview goes to PageMouseHandler2.
        pageGeometry.addZoomListener(new PageScrollListener(this));
        pageGeometry.addMouseListener(new PageMouseHandler2(this));

        ComponentBarBuilder tbp = createToolbar(scrollPane);
        MigPanel toolPanel = new MigPanel(new LC().insets("0").wrapAfter(1));

        List<String> keyboardHints = getKeyboardHints();
        // The hint label is only added when the subclass returns at least one hint.
        if (keyboardHints != null && !keyboardHints.isEmpty()) {
            JLabel keyboardLabel = new JLabel(Messages.getString("userqs.keyboard.behavior.ti"), ImageLoader.loadIconSized("icon_keyboard", new Dimension(23, 15)), SwingConstants.LEFT);
            keyboardLabel.setFont(UiConstants.SMALL_FONT);
            keyboardLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            keyboardLabel.setBorder(new LineBorder(Application.getConfig().getBorderColor(), 1));

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String s : keyboardHints) {
                if (first)
                    first = false;
                else
                    sb.append("&nbsp;|&nbsp;");
                // bold the part before the colon
                sb.append(s.replaceFirst("^(?U)(.*)(:.*)$", "<b>$1</b>$2"));
            }

            keyboardLabel.setText("<html>" + sb + "</html>");
            // The hint label is capped at the A4 width in points.
            toolPanel.add(keyboardLabel, new CC().maxWidth(String.valueOf(PageSize.A4.getWidth())));
        }

        toolPanel.add(tbp.getPanel(), new CC().grow().push());
        return toolPanel;
    }


    protected List<FormField> createToolbarActions() {
        return new ArrayList<FormField>();
    }

    /**
     * The zoom-in and zoom-out buttons always take the first two slots, followed by the subclass's
     * actions in their original order.
     */
    private ComponentBarBuilder createToolbar(JScrollPane p) {
        zoomInButton = new IconButton2("zoom_increase", Messages.getString("generic.zoom.increase.tt"));
        zoomInButton.addActionListener(new ZoomInListener(this));
        zoomOutButton = new IconButton2("zoom_decrease", Messages.getString("generic.zoom.decrease.tt"));
        zoomOutButton.addActionListener(new ZoomOutListener(this));

        List<FormField> additional = createToolbarActions();
        int size = additional.size();
        FormField[] actions = new FormField[size + 2];
        actions[0] = zoomInButton;
        actions[1] = zoomOutButton;
        for (int i = 2; i < actions.length; i++) {
            actions[i] = additional.get(i - 2);
        }
        return new ComponentBarBuilder(p, false, actions);
    }


    protected abstract List<String> getKeyboardHints();

    /**
     * next and previous return the same level at either end of ZoomLevel, so a button is disabled
     * exactly when its step would not change the level.
     */
    void updateZoomButtons() {
        boolean z1 = pageGeometry.getZoomLevel().next() != pageGeometry.getZoomLevel();
        boolean z2 = pageGeometry.getZoomLevel().previous() != pageGeometry.getZoomLevel();

        zoomInButton.setEnabled(z1);
        zoomOutButton.setEnabled(z2);
    }


    protected abstract void initPage();


    protected abstract JComponent createPageComponent();


    protected abstract Map<Integer, QuestionListItem> getAnswersByPage();


    protected DoubleRectangle getIdArea() {
        return data.clipBounds;
    }

    protected DoubleRectangle getBarcodeArea() {
        return data.bounds;
    }

    protected Integer getQuestionnaireId() {
        return data.answerStore.getCurrentIndex();
    }
}

package SourceFile;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Ein Panel mit einem oder mehreren Subkomponenten, zwischen denen sich via Button umschalten lässt.
 * Optional in einem Rand mit Überschrift.
 */
public class ChoicePanel {

    private static final Logger log = Logger.getLogger(ChoicePanel.class.getName());
    /**
     * Das gesamte Panel, in dem dann das Panel item.component enthalten ist
     */
    private MigPanel mainPanel;
    private MigPanel detailPanel;
    private List<PanelItem> items;

    private MessageSink selectionListener;

    /**
     * Panel mit Standardrand und nur einer Komponente ohne Auswahlbuttons.
     */
    public ChoicePanel(String title, JComponent component) {
        this(title, component, null, null, 0, 0);
    }

    /**
     * Panel mit Rand und Titel über der Komponente und optionalem Formular
     */
    public ChoicePanel(String title, JComponent component, Border border, FormPanel formPanel) {
        this(title, component, formPanel, border, 0, 0);
    }

    public ChoicePanel(String title, JComponent component, FormField[] actions) {
        this(title, component, actions != null ? new FormPanel(actions) : null, null, 0, 0);
    }

    /**
     * Konstruktor für ein Panel, das nur aus einem einzigen Item besteht (keine Buttonliste)
     */
    public ChoicePanel(String title, JComponent component, FormPanel formPanel, Border margin, int defaultWidth, int defaultHeight) {
        this(title,
                Arrays.asList(new PanelItem(component, formPanel, null, null, "1")),
                margin, defaultWidth, defaultHeight,
                null);
    }

    /**
     * Ein Panel mit mehreren Subkomponenten.
     *
     * @param title             Titel für die Buttonleiste, wenn null, wird diese komplett ausgelassen,
     *                          wenn nur ein Item vorhanden ist
     * @param defaultWidth      Mindestbreite des Panels (0 = keine)
     * @param defaultHeight     Mindesthöhe des Panels (0 = keine)
     */
    public ChoicePanel(String title, List<PanelItem> items, Border margin, int defaultWidth, int defaultHeight, MessageSink selectionListener) {

        this.selectionListener = selectionListener;

        // A size of 0 or less produces an empty constraint, so the panel gets no minimum width or
        // height.
        mainPanel = new MigPanel(new LC().fill().gridGap("0", "0").insetsAll("0").minWidth(defaultWidth > 0 ? String.valueOf(defaultWidth) : "").minHeight(defaultHeight > 0 ? String.valueOf(defaultHeight) : ""));
        mainPanel.setAlignmentX(0.5F);

        this.items = items;
        // hideMode(3) makes hidden items take no space, so only the visible item takes up the
        // area.
        MigPanel centerPanel = new MigPanel(new LC().insetsAll("0").fill().hideMode(3));
        CC cc = new CC().grow().push();

        CC formPanelConstraint = new CC().growX();

        // Erzeuge das detailPanel
        for (PanelItem item : items) {
            // Every item starts hidden; selectItem at the end of the constructor shows the first
            // one.
            item.component.setVisible(false);
            centerPanel.add(item.component, cc);
            if (item.form != null) {
                item.form.setOpaque(true);
                item.form.setBackground(null);
                item.form.setBorder(null);
                // The detail panel is created only if at least one item has a form; otherwise no
                // form row and no spacers appear.
                if (detailPanel == null) {
                    detailPanel = new MigPanel(new LC().insetsAll("0").fill().hideMode(3));
                }
                item.form.setVisible(false);
                detailPanel.add(item.form, formPanelConstraint);
            }
        }

        // With a single item the button bar is left out, and the header then appears only if a
        // title is given.
        boolean showButtonBar = items.size() > 1;
        Color bg = Application.getConfig().getHeaderBackground();

        if (title != null || showButtonBar) {
            JLabel headerTitle = null;
            if (title != null) {
                headerTitle = new JLabel(title);
                headerTitle.setOpaque(true);
                headerTitle.setFont(UiConstants.BODY_BOLD_FONT);
                headerTitle.setForeground(Application.getConfig().getHeaderForeground());
                headerTitle.setBackground(bg);
            }
            MigPanel headerPanel = new MigPanel(new LC().insetsAll("5"));
            headerPanel.setBackground(bg);
            if (headerTitle != null) {
                headerPanel.add(headerTitle, new CC().height("min!"));
            }

            if (showButtonBar) {
                SelectableButton firstButton = null;
                ButtonGroup buttonGroup = new ButtonGroup();
                for (final PanelItem item : this.items) {
                    SelectableButton button = new SelectableButton(item.icon, item.label);
                    // Each button captures its own item, so a click shows that item and its form
                    // and hides all others.
                    button.addActionListener(e -> selectItem(item));
                    buttonGroup.add(button);
                    String gapLeft = "rel";
                    // The first button gets an unrelated gap to set it apart from the title; later
                    // buttons use a related gap.
                    if (firstButton == null) {
                        gapLeft = "unrel";
                        firstButton = button;
                    }
                    headerPanel.add(button, new CC().height("min!").gapLeft(gapLeft).gapTop("0").gapBottom("0"));
                }
                if (firstButton != null) {
                    // This matches the initial state, because the constructor also selects
                    // items.get(0).
                    firstButton.setSelected(true);// erster in der Liste wird gewählt
                }
            }
            mainPanel.add(headerPanel, new CC().growX().pushX().height("min!").wrap());
        }

        if (detailPanel != null) {
            detailPanel.setOpaque(true);
            detailPanel.setBackground(bg);

            JPanel spacer1 = new JPanel();
            spacer1.setBackground(bg);
            spacer1.setOpaque(true);
            // Two-pixel bars in the header colour frame the form row above and below.
            mainPanel.add(spacer1, new CC().height("2!").growX().pushX().wrap());

            mainPanel.add(detailPanel, new CC().growX().pushX().height("pref!").wrap());

            JPanel spacer2 = new JPanel();
            spacer2.setBackground(bg);
            spacer2.setOpaque(true);
            mainPanel.add(spacer2, new CC().height("2!").growX().pushX().wrap());
        }

        centerPanel.setBorder(null);
        mainPanel.add(centerPanel, new CC().grow().push());

        // Rand zeichnen
        if (margin == null) {
            // Without a given margin, a one-pixel line in the header background colour is drawn.
            margin = new LineBorder(bg, 1);
        }
        mainPanel.setBorder(margin);

        // An empty item list throws here, so at least one item is required.
        selectItem(items.get(0));
    }

    /**
     * Shows the given item and its form, hides all others, then reports the item key to the
     * listener if there is one.
     */
    private void selectItem(PanelItem item) {

        // Blende alle anderen Items inkl. ihrer Formulare aus
        for (PanelItem x : items) {
            if (x != item) {
                x.component.setVisible(false);
                if (x.form != null) {
                    x.form.setVisible(false);
                }
            }
        }

        // Blende das angeklickte Element der Liste ein
        item.component.setVisible(true);
        // Blende das zum angeklickten Element gehörige Formular ein
        if (item.form != null) {
            item.form.setVisible(true);
        }
        if (selectionListener != null) {
            selectionListener.showMessage(item.key);
        }
    }

    public MigPanel getPanel() {
        return mainPanel;
    }
}

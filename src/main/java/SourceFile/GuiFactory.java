/*
 * Static factory for the Swing widgets, message and help dialogs, editor toolbar buttons and
 * image-size checks used across the program. Most public methods are overload chains that fill in
 * defaults and end in one fully parameterised method. For example, label overloads reach the
 * seven-argument createLabel, and help buttons reach createUsageButton, createUsageIconButton or
 * createUsageToolbarButton, whose clicks all go through createUsageListener. The one mutable
 * static field, lastOpenedDialog, is shared by every usage listener, so opening a new help dialog
 * cancels the one opened before. Buttons that open dialogs pass them to ActionRunner.execute and
 * command tasks go to ActionRunner.enqueueAction. The image helpers return the original file, a
 * scaled temporary JPEG, or null.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every member is static, so widgets built here share nothing except lastOpenedDialog and the
 * constant sizes and key sets below.
 */
public class GuiFactory {
    private static final Logger logger = Logger.getLogger(GuiFactory.class.getName());
    /**
     * Fixed 200 by 45 size given to fitted buttons; createFittedButton shrinks the font until
     * icon, padding and text fit into its 200-pixel width.
     */
    public static final Dimension defaultButtonSize = new Dimension(200, 45);
    /**
     * Plain Tab moves focus forward; setTabTraversalKeys installs this set and its Shift+Tab
     * partner, replacing whatever sets a component had. Both are immutable, so one instance can be
     * handed to many components.
     */
    private static final Set<KeyStroke> forwardTraversalKeys = Set.of(KeyStroke.getKeyStroke("pressed TAB"));
    private static final Set<KeyStroke> backwardTraversalKeys = Set.of(KeyStroke.getKeyStroke("shift pressed TAB"));
    /**
     * The most recent non-modal help dialog opened by a usage listener, or null before the first
     * help click. Each later click cancels it before opening the next, so help dialogs from
     * different buttons do not pile up.
     */
    private static MessageDialog lastOpenedDialog;

    /**
     * A null text leaves the field empty; the font is always the plain 12-point UI font, whatever
     * the look and feel would choose.
     */
    public static JTextField createTextField(String text, int columns) {
        JTextField field = new JTextField(columns);
        if (text != null) {
            field.setText(text);
        }

        field.setFont(UiConstants.PLAIN_FONT_12);
        return field;
    }

    public static JTextField createTextField(int columns) {
        return createTextField(null, columns);
    }

    /**
     * Uses the same plain 12-point font as createTextField so password and text fields line up
     * visually.
     */
    public static JPasswordField createPasswordField(int columns) {
        JPasswordField field = new JPasswordField(columns);
        field.setFont(UiConstants.PLAIN_FONT_12);
        return field;
    }

    /**
     * Plain 12-point font, left aligned, with the tooltip set only when it is non-null.
     */
    public static JLabel createLabel(String text, String tooltip) {
        return createLabel(text, tooltip, UiConstants.PLAIN_FONT_12);
    }

    /**
     * Unlike createLabel2, this single-argument form uses the bold body font, so it serves as a
     * heading; createSectionLabel relies on that.
     */
    public static JLabel createLabel(String text) {
        return createLabel(text, (String)null, UiConstants.BODY_BOLD_FONT);
    }
    /**
     * Plain-font counterpart of createLabel(String); the field, text and message label methods
     * below all return this.
     */
    public static JLabel createLabel2(String text) {
        return createLabel(text, (String)null, UiConstants.PLAIN_FONT_12);
    }

    /**
     * Plain 12-point font with optional colours and no tooltip or icon.
     */
    public static JLabel createLabel(String text, Color foreground, Color background) {
        return createLabel(text, UiConstants.PLAIN_FONT_12, foreground, background);
    }

    /**
     * The alignment is a SwingConstants horizontal value such as LEFT or CENTER; the text is used
     * as given, not converted to HTML.
     */
    public static JLabel createLabel(String text, int alignment) {
        return createLabel(text, null, UiConstants.PLAIN_FONT_12, alignment);
    }

    /**
     * Returns a label holding a single space rather than empty text, so it still takes the height
     * of one text line in a layout.
     */
    public static JLabel createEmptyLabel() {
        return createLabel();
    }

    /**
     * A plain label naming the field beside it.
     */
    public static JLabel createFieldLabel(String text) {
        return createLabel2(text);
    }

    public static JLabel createTextLabel(String text) {
        return createLabel2(text);
    }

    public static JLabel createMessageLabel(String text) {
        return createLabel2(text);
    }

    /**
     * A bold label heading a group of fields.
     */
    public static JLabel createSectionLabel(String text) {
        return createLabel(text);
    }

    public static JSeparator createSeparator() {
        return new JSeparator();
    }

    /**
     * An unchecked box with no text and no change listener.
     */
    public static ListenedCheckBox createPlainCheckBox() {
        return createOptionBox();
    }

    /**
     * Both error helpers use the generic error title from the message bundle.
     */
    public static void showError(String message) {
        showErrorDialog(message);
    }

    public static void showErrorMessage(String message) {
        showErrorDialog(message);
    }

    /**
     * Shows the message in an information dialog.
     */
    public static void showInfo(String message) {
        SwingHelpers.showMessage(message);
    }

    /**
     * A help button that shows the content under the title; null if there is no content.
     */
    public static IconButton createInfoButton(String title, String content) {
        return createUsageButton(title, content);
    }

    /**
     * Buttons are added in argument order; with no arguments the group is empty, and only one
     * button of the group can be selected at a time.
     */
    public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        AbstractButton[] buttons1 = buttons;

        for(AbstractButton button : buttons1) {
            group.add(button);
        }

        return group;
    }

    /**
     * A single space instead of empty text keeps the label at a normal line height.
     */
    public static JLabel createLabel() {
        return createLabel(" ", (String)null, UiConstants.PLAIN_FONT_12);
    }

    /**
     * Defaults the alignment to SwingConstants.LEFT.
     */
    public static JLabel createLabel(String text, String tooltip, Font font) {
        return createLabel(text, tooltip, font, SwingConstants.LEFT);
    }

    /**
     * No colours, so the look-and-feel defaults stay.
     */
    public static JLabel createLabel(String text, String tooltip, Font font, int alignment) {
        return createLabel(text, tooltip, font, null, alignment);
    }

    public static JLabel createLabel(String text, Font font) {
        return createLabel(text, font, null, null);
    }

    /**
     * No tooltip and no icon, left aligned.
     */
    public static JLabel createLabel(String text, Font font, Color foreground, Color background) {
        return createLabel(text, null, font, foreground, background, null);
    }

    public static JLabel createLabel(String text, String tooltip, Font font, Color foreground, Color background,
                                     ImageIcon icon) {
        return createLabel(text, tooltip, font, foreground, background, icon, SwingConstants.LEFT);
    }

    public static JLabel createLabel(String text, String tooltip, Font font, ImageIcon icon, int alignment) {
        return createLabel(text, tooltip, font, null, null, icon, alignment);
    }

    /**
     * All label overloads end here. The tooltip and both colours are applied only when non-null,
     * leaving look-and-feel defaults otherwise, while font and icon are always set, so a null icon
     * means no icon. A JLabel is not opaque by default, so a background colour shows only if the
     * caller also makes the label opaque.
     */
    public static JLabel createLabel(String text, String tooltip, Font font, Color foreground, Color background,
                                     ImageIcon icon, int alignment) {
        JLabel label = new JLabel(text, alignment);
        if (tooltip != null) {
            label.setToolTipText(tooltip);
        }

        label.setFont(font);
        label.setIcon(icon);
        if (foreground != null) {
            label.setForeground(foreground);
        }

        if (background != null) {
            label.setBackground(background);
        }

        return label;
    }

    /**
     * Five pixels of empty space on every side.
     */
    public static Border createEmptyBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }

    /**
     * A one-pixel line in the given colour; createTitledBorder frames its title with it.
     */
    public static Border createLineBorder(Color color) {
        return BorderFactory.createLineBorder(color, 1);
    }

    public static Border createTitledBorder(String title) {
        return createTitledBorder(title, UiConstants.BLACK);
    }

    /**
     * The title sits at the top left in the plain 12-point font and is drawn in the same colour as
     * the line, so one argument colours both.
     */
    public static Border createTitledBorder(String title, Color color) {
        return BorderFactory.createTitledBorder(createLineBorder(color), title, TitledBorder.LEFT, TitledBorder.TOP, UiConstants.PLAIN_FONT_12,
                color);
    }

    /**
     * The title comes from the message bundle key for generic errors; the two-argument form takes
     * a caller-supplied title instead.
     */
    public static void showErrorDialog(String message) {
        SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), message);
    }

    public static void showErrorDialog(String title, String message) {
        SwingHelpers.showErrorDialog(title, message);
    }

    /**
     * A modal message dialog with no owner frame, made visible here directly rather than through
     * ActionRunner.
     */
    public static void showModalDialog(String title, String message) {
        new MessageDialog(message, title, (Frame)null, true).setVisible(true);
    }

    /**
     * Modal and owned by the main frame; the Frame overload of openDialog passes it on to
     * SwingHelpers.showSizedFrameDialog.
     */
    public static void showTitledDialog(String title, String message) {
        openDialog(title, message, true, Application.getMainFrame());
    }

    /**
     * Like showTitledDialog, but hands the requested size on to SwingHelpers.showSizedFrameDialog.
     */
    public static void showSizedDialog(String title, String message, Dimension size) {
        openDialog(title, message, true, Application.getMainFrame(), size);
    }

    /**
     * With a null parent JOptionPane uses its default frame, so the dialog is not tied to any open
     * window.
     */
    public static void showInfoMessage(String title, String message) {
        showMessage(null, title, message);
    }

    public static void showMessage(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Dialog-owned form without a size; see the five-argument overload for how modal and non-modal
     * dialogs differ.
     */
    public static MessageDialog openDialog(String title, String message, boolean modal, Dialog owner) {
        return openDialog(title, message, modal, owner, null);
    }

    /**
     * Modal and non-modal dialogs take different paths. A non-modal dialog is packed and shown at
     * once and the size argument is not used. A modal dialog receives the size as its preferred
     * size when one is given and is handed to ActionRunner.execute, which does the showing. The
     * same dialog object is returned in both cases.
     */
    public static MessageDialog openDialog(String title, String message, boolean modal, Dialog owner,
                                           Dimension size) {
        MessageDialog dialog = new MessageDialog(message, title, owner, modal);
        if (!modal) {
            dialog.setModal(false);
            dialog.packDialog();
            dialog.setVisible(true);
        } else {
            if (size != null) {
                dialog.setPreferredSize(size);
            }

            ActionRunner.execute(dialog);
        }

        return dialog;
    }

    /**
     * Frame-owned dialogs are created and sized by SwingHelpers.showSizedFrameDialog rather than
     * by the Dialog path above.
     */
    public static MessageDialog openDialog(String title, String message, boolean modal, Frame owner) {
        return SwingHelpers.showSizedFrameDialog(title, message, modal, owner, null);
    }

    public static MessageDialog openDialog(String title, String message, boolean modal, Frame owner,
                                           Dimension size) {
        return SwingHelpers.showSizedFrameDialog(title, message, modal, owner, size);
    }

    /**
     * Returns a new UpperCaseTextField, not a panel.
     */
    public static UpperCaseTextField createContentPanel() {
        return new UpperCaseTextField();
    }

    /**
     * Integer field of the given digit count with no change listener.
     */
    public static NumberField createIntegerField(int digits) {
        return createIntegerField(digits, null);
    }

    public static NumberField createIntegerField(int digits, ValueChangeListener context) {
        return new NumberField(digits, context);
    }

    /**
     * Passes allowMax straight to NumberField; what it permits is decided there.
     */
    public static NumberField createIntegerField(int digits, ValueChangeListener context, boolean allowMax) {
        return new NumberField(digits, context, allowMax);
    }

    /**
     * Passes size as both size and rows. Note that the no-listener and listener forms swap
     * meaning: createSizedField(size) and createSizedField2(size, context) pass rows = size, while
     * createSizedField2(size) and createSizedField(size, context) pass rows = -1.
     */
    public static GenericTextField createSizedField(int size) {
        return createSizedField(size, size, null);
    }

    /**
     * Rows are -1 here, unlike createSizedField(size), which repeats size as rows.
     */
    public static GenericTextField createSizedField2(int size) {
        return createSizedField(size, -1, null);
    }

    /**
     * Rows are -1 here, unlike createSizedField2(size, context), which repeats size as rows.
     */
    public static GenericTextField createSizedField(int size, ValueChangeListener context) {
        return createSizedField(size, -1, context);
    }

    public static GenericTextField createSizedField2(int size, ValueChangeListener context) {
        return createSizedField(size, size, context);
    }

    public static GenericTextField createSizedField(int size, int rows) {
        return createSizedField(size, rows, null);
    }
    /**
     * Same arguments as createSizedField(size), but the border is replaced by an empty border with
     * a one-pixel left inset only, so the field draws no frame.
     */
    public static GenericTextField createSizedField3(int size) {
        GenericTextField field = new GenericTextField(size, size, null);
        field.setBorder(new EmptyBorder(new Insets(0, 1, 0, 0)));
        return field;
    }

    public static GenericTextField createSizedField(int size, int rows, ValueChangeListener context) {
        return new GenericTextField(size, rows, context);
    }

    /**
     * Returns a LimitedPasswordField built from the width, height and listener as given.
     */
    public static LimitedPasswordField createSizedArea(int width, int height, ValueChangeListener context) {
        return new LimitedPasswordField(width, height, context);
    }

    public static ListenedCheckBox createOptionBox() {
        return new ListenedCheckBox(null);
    }

    /**
     * Labelled box with no change listener.
     */
    public static ListenedCheckBox createOptionBox(String text) {
        return new ListenedCheckBox(text, null);
    }

    public static ListenedCheckBox createOptionBox(ValueChangeListener context) {
        return new ListenedCheckBox(context);
    }

    public static ListenedCheckBox createOptionBox(String text, ValueChangeListener context) {
        return new ListenedCheckBox(text, context);
    }

    /**
     * No text and no listener, starting in the given selection state.
     */
    public static ListenedCheckBox createOptionBox(boolean selected) {
        return new ListenedCheckBox(null, selected);
    }

    public static ListenedCheckBox createOptionBox(ValueChangeListener context, boolean selected) {
        return new ListenedCheckBox(context, selected);
    }

    /**
     * Radio option with the given text and no change listener.
     */
    public static RadioOption createOptionField(String text) {
        return new RadioOption(text, null);
    }

    public static RadioOption createOptionField(String text, ValueChangeListener context, boolean selected) {
        return new RadioOption(text, context, selected);
    }

    public static FontComboBox createActionBox(ValueChangeListener context) {
        return new FontComboBox(context);
    }

    /**
     * The prototype string is passed straight to FontComboBox along with the listener.
     */
    public static FontComboBox createActionBox(ValueChangeListener context, String prototype) {
        return new FontComboBox(context, prototype);
    }
    /**
     * The class argument only fixes the generic type; the items are every TextAlignment constant
     * in declaration order.
     */
    public static DefaultValueComboBox<TextAlignment> createEnumSelector(ValueChangeListener context) {
        DefaultValueComboBox<TextAlignment> selector = GuiFactory.createSelector(TextAlignment.class, context);
        selector.setItems(TextAlignment.values());
        return selector;
    }
    /**
     * Same pattern as createEnumSelector, filled with every ChoiceStyle constant in declaration
     * order.
     */
    public static DefaultValueComboBox<ChoiceStyle> createEnumSelector2(ValueChangeListener context) {
        DefaultValueComboBox<ChoiceStyle> selector = GuiFactory.createSelector(ChoiceStyle.class, context);
        selector.setItems(ChoiceStyle.values());
        return selector;
    }

    /**
     * Which ExamCourse values are offered is fixed when the box is created, by asking
     * KlausMain.isImsProduct once; later changes are not reflected in an existing box.
     */
    public static AutoSizeComboBox createModeBox(ValueChangeListener context) {
        AutoSizeComboBox box = GuiFactory.createActionBox(context);
        box.setItemArray(ExamCourse.valuesFor(KlausMain.isImsProduct()
                ? ParamMode2.IMS
                : ParamMode2.NORMAL));
        return box;
    }

    /**
     * Icon scaled to 12 by 17 pixels; every click calls settings.openSettings on the settings
     * object captured here.
     */
    public static IconButton createEditButton(final PaperSettingsEditor settings) {
        final IconButton button = GuiFactory.createButton("bearbeiten",
                ImageLoader.loadIconSized("pqsicon", new Dimension(12, 17)),
                "Papierfragebogeneinstellungen bearbeiten");
        button.addActionListener(e -> {
            settings.openSettings();
        });
        return button;
    }

    public static TextButton createButton(String text) {
        return new TextButton(text);
    }

    /**
     * The listener is attached before the button is returned, so it is called from the first click
     * on.
     */
    public static IconButton createButton(String text, ActionListener listener) {
        IconButton button = new IconButton(text);
        button.addActionListener(listener);
        return button;
    }
    /**
     * Uses the tiny icon size; createIconButton2 is identical except that it uses the small icon
     * size.
     */
    public static IconButton createIconButton(String text, String iconName) {
        ImageIcon icon = ImageLoader.loadIconSized(iconName, SwingHelpers.TINY_ICON_SIZE);
        return new IconButton(text, icon);
    }
    public static IconButton createIconButton2(String text, String iconName) {
        ImageIcon icon = ImageLoader.loadIconSized(iconName, SwingHelpers.SMALL_ICON_SIZE);
        return new IconButton(text, icon);
    }

    /**
     * Sets minimum and preferred size only, not the maximum, so a layout that honours maximum
     * sizes may still stretch the button; a null size changes nothing.
     */
    private static void applySize(JButton button, Dimension size) {
        if (size != null) {
            button.setMinimumSize(size);
            button.setPreferredSize(size);
        }

    }

    /**
     * The font is applied after construction and overrides any font IconButton sets itself.
     */
    public static IconButton createButton(String text, Font font) {
        IconButton button = new IconButton(text);
        button.setFont(font);
        return button;
    }

    public static IconButton createButton(String text, ImageIcon icon) {
        return new IconButton(text, icon);
    }

    /**
     * Same as createButton(String, ImageIcon) plus a tooltip; createToolTipButton is only another
     * name for it.
     */
    public static IconButton createButton(String text, ImageIcon icon, String tooltip) {
        IconButton button = createButton(text, icon);
        button.setToolTipText(tooltip);
        return button;
    }

    public static IconButton createToolTipButton(String text, ImageIcon icon, String tooltip) {
        return createButton(text, icon, tooltip);
    }

    /**
     * The two-pixel margin on each side keeps an icon-only button close to the icon's size.
     */
    public static IconButton createIconButton(ImageIcon icon) {
        IconButton button = new IconButton(icon);
        button.setMargin(new Insets(2, 2, 2, 2));
        return button;
    }

    public static IconButton createIconButton(ImageIcon icon, String tooltip) {
        return createIconButton(icon, null, tooltip);
    }

    /**
     * The size is optional and is applied through applySize, so only the minimum and preferred
     * sizes are fixed.
     */
    public static IconButton createIconButton(ImageIcon icon, Dimension size, String tooltip) {
        IconButton button = new IconButton(icon);
        button.setToolTipText(tooltip);
        if (size != null) {
            applySize(button, size);
        }

        button.setMargin(new Insets(2, 2, 2, 2));
        return button;
    }

    /**
     * Here text is an icon name, not a button label: for "tb_bold" it loads "tb_bold" and
     * "tb_bold_selected" at tiny size. The button gets no text and no item listener, so the full
     * overload pins it to its icon size.
     */
    public static JToggleButton createToggleButton(@NonNls String text, String tooltip, ActionListener listener,
                                                   boolean selected) {
        return createToggleButton(null, ImageLoader.loadIconSized(text, SwingHelpers.TINY_ICON_SIZE),
                ImageLoader.loadIconSized(text + "_selected", SwingHelpers.TINY_ICON_SIZE), tooltip, listener, null,
                selected);
    }

    /**
     * The selected icon and both listeners are optional and are skipped when null; the tooltip is
     * always set, and a null tooltip clears it.
     */
    public static JToggleButton createToggleButton(String text, Icon icon, Icon selectedIcon, String tooltip,
                                                   ActionListener listener, ItemListener itemListener, boolean selected) {
        JToggleButton button = new JToggleButton(text, icon, selected);
        if (selectedIcon != null) {
            button.setSelectedIcon(selectedIcon);
        }

        button.setToolTipText(tooltip);
        if (listener != null) {
            button.addActionListener(listener);
        }

        if (itemListener != null) {
            button.addItemListener(itemListener);
        }

        // Only icon-only buttons are pinned, to the icon size plus two pixels: a 16 by 16 icon
        // gives an 18 by 18 minimum, maximum and preferred size.
        if (icon != null && text == null) {
            Dimension dimension = new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2);
            button.setMinimumSize(dimension);
            button.setMaximumSize(dimension);
            button.setPreferredSize(dimension);
        }

        return button;
    }

    /**
     * Passes the area, the fixed flags false and true, and the listener to AreaComboBox.
     */
    public static AreaComboBox createSelectionPanel(Area2 area, ValueChangeListener context) {
        return new AreaComboBox(area, false, true, context);
    }

    /**
     * The window icon is loaded at the standard icon size on every call, so each frame gets it.
     */
    public static JFrame createFrame() {
        JFrame frame = new JFrame();
        frame.setIconImage(ImageLoader.loadImageSized("blubblogo", SwingHelpers.ICON_SIZE));
        return frame;
    }

    public static TextArea createTextArea(ValueChangeListener context) {
        return new TextArea(context);
    }

    /**
     * The start value is always 0 whatever min and max are; use the four-int overload to choose
     * it.
     */
    public static SpinnerField createNumberSpinner(int min, int max, ValueChangeListener context) {
        return new SpinnerField(min, max, 0, context);
    }

    /**
     * The arguments arrive as min, initial, max but SpinnerField takes min, max, initial, so they
     * are reordered here.
     */
    public static SpinnerField createNumberSpinner(int min, int initial, int max, ValueChangeListener context) {
        return new SpinnerField(min, max, initial, context);
    }

    /**
     * Same as {@link #createNumberSpinner(int, int, int, ValueChangeListener)}, which its callers (and
     * {@link SpinnerField}) also read as start value, smallest, largest.
     */
    public static SpinnerField createSpinner(int initial, int min, int max, ValueChangeListener context) {
        // The arguments are passed positionally, so the first becomes the minimum:
        // createSpinner(5, 1, 10, l) builds exactly what createNumberSpinner(5, 1, 10, l) builds,
        // which is new SpinnerField(5, 10, 1, l).
        return createNumberSpinner(initial, min, max, context);
    }

    /**
     * Passed to SpinnerField as min, max, initial, step.
     */
    public static SpinnerField createNumberSpinner(double min, double initial, double max, double step,
                                                   ValueChangeListener context) {
        return new SpinnerField(min, max, initial, step, context);
    }

    /**
     * The dialog's title serves as both button text and tooltip, with no icon.
     */
    public static IconButton createDialogButton(ZensusDialog dialog) {
        return createDialogButton(dialog.getTitle(), dialog);
    }

    /**
     * Icon with tooltip and no text; through the four-argument overload this ends up icon-only.
     */
    public static IconButton createDialogButton(ZensusDialog dialog, ImageIcon icon, String tooltip) {
        return createDialogButton(null, tooltip, icon, dialog);
    }

    public static IconButton createDialogButton(String text, ZensusDialog dialog) {
        return createDialogButton(text, text, null, dialog);
    }

    /**
     * Defaults iconOnly to true.
     */
    public static IconButton createDialogButton(String text, String tooltip, ImageIcon icon,
                                                AbstractDialog dialog) {
        return createDialogButton(text, tooltip, icon, dialog, true);
    }

    /**
     * With an icon the text is not used and iconOnly goes to IconButton; without one the button
     * shows the text. The same dialog object is executed on every click, so any state it holds
     * carries over between openings.
     */
    public static IconButton createDialogButton(String text, String tooltip, ImageIcon icon,
                                                AbstractDialog dialog, boolean iconOnly) {
        IconButton button;
        if (icon != null) {
            button = new IconButton(icon, iconOnly);
        } else {
            button = new IconButton(text);
        }

        button.setToolTipText(tooltip);
        button.addActionListener(event -> {
            ActionRunner.execute(dialog);
        });
        return button;
    }

    /**
     * The text comes from dialog.createTitle rather than getTitle, and the tooltip is set only
     * when Stuff.isEmpty says it is not empty. Left alignment lines up stacked buttons of this
     * kind.
     */
    public static IconButton createDialogButton(ZensusDialog dialog, String iconName, String tooltip) {
        IconButton button = new IconButton(dialog.createTitle());
        button.setIcon(ImageLoader.loadIconSized(iconName, SwingHelpers.TINY_ICON_SIZE));
        if (!Stuff.isEmpty(tooltip)) {
            button.setToolTipText(tooltip);
        }

        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(event -> {
            ActionRunner.execute(dialog);
        });
        return button;
    }

    public static IconButton createDialogButton(ZensusDialog dialog, String iconName) {
        return createDialogButton(dialog, iconName, null);
    }

    /**
     * The dialog's subtitle is what gets passed as the icon name to the two-argument form.
     */
    public static JButton createActionButton(ActionDialog dialog) {
        return createActionButton(dialog, dialog.getSubtitle());
    }

    /**
     * Text, component name and tooltip all come from the dialog, and a null icon name leaves the
     * button without an icon. The name is set with setName, so the button can be found by name.
     */
    public static JButton createActionButton(ActionDialog dialog, String iconName) {
        JButton button = new JButton(dialog.getActionText());
        if (iconName != null) {
            button.setIcon(ImageLoader.loadIconSized(iconName, SwingHelpers.TINY_ICON_SIZE));
        }

        button.setName(dialog.getName());
        button.setToolTipText(dialog.getDetails());
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(event -> ActionRunner.execute(dialog));
        return button;
    }

    /**
     * IconButton variant without an icon or component name; the click runs the dialog just like
     * createActionButton.
     */
    public static IconButton createActionButton2(ActionDialog dialog) {
        IconButton button = new IconButton(dialog.getActionText());
        button.setToolTipText(dialog.getDetails());
        button.addActionListener(event -> {
            ActionRunner.execute(dialog);
        });
        return button;
    }

    /**
     * The iconName argument becomes the button text through createCommandButton2; the icon comes
     * from the task itself and is set only when the task names one.
     */
    public static IconButton createCommandButton(ActionTask task, String iconName) {
        IconButton button = createCommandButton2(task, iconName);
        if (task.getImageIconName() != null) {
            button.setIcon(ImageLoader.loadIconSized(task.getImageIconName(), SwingHelpers.TINY_ICON_SIZE));
        }

        return button;
    }

    /**
     * Clicks queue the task with ActionRunner.enqueueAction instead of running it directly, unlike
     * the dialog buttons, which use execute.
     */
    public static IconButton createCommandButton2(ActionTask task, String text) {
        IconButton button = new IconButton(text);
        button.addActionListener(event -> {
            ActionRunner.enqueueAction(task);
        });
        return button;
    }

    /**
     * All sizes and the listener are handed to TextArea unchanged; the three-argument form leaves
     * out the row count.
     */
    public static TextArea createTextArea(int width, int height, int rows, ValueChangeListener context) {
        return new TextArea(width, height, rows, context);
    }

    public static TextArea createTextArea(int width, int height, ValueChangeListener context) {
        return new TextArea(width, height, context);
    }

    /**
     * A text area of the given size that takes at most maxLength characters.
     */
    public static TextArea createLimitedTextArea(int rows, int columns, int maxLength, ValueChangeListener listener) {
        return new TextArea(rows, columns, maxLength, listener);
    }

    /**
     * Returns true only for Yes; choosing No or closing the dialog without choosing gives false.
     * The main frame owns it, so it is centred on that window.
     */
    public static boolean confirm(String title, String message) {
        return JOptionPane.showConfirmDialog(Application.getMainFrame(), message, title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * The answer is read right after setVisible returns, so it reflects the user's choice only if
     * ConfirmationDialog is modal and blocks until closed.
     */
    public static boolean askConfirmation(String title, String message) {
        ConfirmationDialog dialog = new ConfirmationDialog(message, title);
        dialog.setVisible(true);
        return dialog.isConfirmed();
    }

    /**
     * The menu starts with a disabled title item and a separator, then has one entry per accessor
     * in list order. An accessor whose formatValue returns text gets that text as tooltip and is
     * disabled, so only accessors returning null stay clickable. An empty list shows the title
     * alone. The point is relative to the component.
     */
    public static <T> void showContextMenu(java.util.List<ValueAccessor<T>> accessors, T value,
                                           Point point, Component component) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(Messages.getString("generic.ti.contextmenu"));
        item.setEnabled(false);
        menu.add(item);
        menu.addSeparator();

        for(ValueAccessor<T> accessor : accessors) {
            MenuAction<T> action = new MenuAction<>(accessor.getTitle(), accessor, value);
            String tooltip = accessor.formatValue(value);
            if (tooltip != null) {
                action.setToolTipText(tooltip);
                action.setEnabled(false);
            }

            menu.add(action);
        }

        menu.show(component, point.x, point.y);
    }

    public static JMenu createMenu(String text) {
        return new JMenu(text);
    }
    /**
     * Delegates to SwingHelpers to lay the components out in one left-aligned row.
     */
    public static Box createBox(Component... components) {
        return SwingHelpers.createLeftAlignedRow(components);
    }
    /**
     * The font comes from the current theme when the button is created.
     */
    public static IconButton createButton2(String text) {
        return createButton(text, Application.getTheme().getButtonFont());
    }
    /**
     * Fitted to the standard button size with the bold body font.
     */
    public static IconButton createButton2(String text, ImageIcon icon) {
        return createFittedButton(text, icon, UiConstants.BODY_BOLD_FONT);
    }

    /**
     * The icon must not be null, because its width is read to fit the text; the button size is
     * fixed first, and then only the font changes.
     */
    public static IconButton createFittedButton(String text, ImageIcon icon, Font font) {
        IconButton button = createButton(text, icon);
        button.setIconTextGap(12);
        button.setFont(font);
        button.setPreferredSize(defaultButtonSize);
        button.setMinimumSize(defaultButtonSize);
        // Text width is measured with an identity transform and anti-aliasing and fractional
        // metrics on, so it can differ slightly from what the screen draws.
        FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
        int textWidth = (int) font.getStringBounds(text, context).getWidth();
        // Space taken besides the text: the icon width, a fixed 17 pixels and the button's left
        // and right insets.
        int totalWidth = icon.getIconWidth() + 17 + button.getInsets().left + button.getInsets().right;
        float size2D = font.getSize2D();

        // shrink the font until the text fits the fixed button width
        while(size2D >= 8.0F && textWidth + totalWidth > defaultButtonSize.width) {
            // Each pass takes 0.3 points off the current size. For a 14-point font, 190 pixels of
            // text and 43 pixels of other space, 233 exceeds 200, so it goes to 13.7 points, and
            // so on. Because the test comes before the step, the final size can end just under 8
            // points.
            size2D = font.getSize2D() - 0.3F;
            font = font.deriveFont(size2D);
            textWidth = (int) font.getStringBounds(text, context).getWidth();
            button.setFont(font);
        }

        return button;
    }

    public static ListenedCheckBox createCheckBox(String text) {
        return createOptionBox(text);
    }

    /**
     * A plain JCheckBox, not opaque, so the parent's background shows through.
     */
    public static JCheckBox createCheckBox(String text, boolean selected) {
        JCheckBox box = new JCheckBox(text);
        box.setFont(UiConstants.PLAIN_FONT_12);
        box.setOpaque(false);
        box.setSelected(selected);
        return box;
    }

    /**
     * Despite its name this builds a help button with the theme's help icon through SwingHelpers,
     * not a plain button; addRow relies on it for its help buttons.
     */
    public static JButton createButton(String text, String tooltip) {
        return SwingHelpers.createHelpButton(text, tooltip, Application.getTheme().getHelpIcon());
    }

    /**
     * A help button showing the content, same as {@link #createButton(String, String)}.
     */
    public static JButton createHelpButton(String title, String content) {
        return createButton(title, content);
    }

    /**
     * The lambda ignores the database it is given and asks the provider with
     * Application.getDatabase() at the time SwingHelpers invokes it.
     */
    public static JButton createUsageButton(String text, UsageProvider provider) {
        return SwingHelpers.createHelpButtonFor(text, (database) -> {
            return provider.usageInstruction(Application.getDatabase());
        }, Application.getTheme().getHelpIcon());
    }

    /**
     * A help button whose text is written for the current evaluation when it is clicked, see
     * {@link #createUsageButton(String, UsageProvider)}.
     */
    public static JButton createContextHelpButton(String title, UsageProvider provider) {
        return createUsageButton(title, provider);
    }

    /**
     * Another name for createUsageButton with a provider.
     */
    public static JButton createFunctionButton(String title, UsageProvider provider) {
        return createUsageButton(title, provider);
    }

    /**
     * Another name for createUsageButton with a provider; createFormatHelpButton delegates here.
     */
    public static JButton createHelpButtonFor(String title, UsageProvider provider) {
        return createUsageButton(title, provider);
    }

    /**
     * A help button listing the variables of a text with formatting, as the variable list writes
     * them for the current evaluation, see {@link #createHelpButtonFor(String, UsageProvider)}.
     */
    public static JButton createFormatHelpButton(String title, UsageProvider variables) {
        return createHelpButtonFor(title, variables);
    }

    /**
     * The formatting help of a text setting: the button showing the setting's usage text (its
     * variables), see {@link #createActionButton(Setting2)}.
     */
    public static JButton createFormatField(Setting2 setting) {
        return createActionButton(setting);
    }

    /**
     * A help button showing the content, see {@link #createUsageButton(String, String)}.
     */
    public static IconButton createHelpTextButton(String title, String content) {
        return createUsageButton(title, content);
    }

    /**
     * The help button of {@link #createUsageButton(String, String)} as a form field; the content
     * must not be null.
     */
    public static IconButton2 createHelpIconButton(String title, String content) {
        return new IconButton2(createUsageButton(title, content));
    }

    /**
     * A null content yields a null button, which callers must check before adding it. Otherwise
     * the fixed text is wrapped in a provider that ignores its database argument.
     */
    public static IconButton createUsageButton(String title, String content) {
        if (content == null) {
            return null;
        } else {
            return createUsageIconButton(title, (database) -> {
                return content;
            });
        }
    }

    /**
     * Returns null for null content, like createUsageButton; the fixed text is wrapped in a
     * provider for the overload below.
     */
    @Nullable
    public static ToolbarButton createUsageToolbarButton(String title, String content) {
        if (content == null) {
            return null;
        } else {
            return createUsageToolbarButton(title, (database) -> {
                return content;
            });
        }
    }

    /**
     * The owner window for the help dialog is searched for starting from the toolbar button's
     * component.
     */
    @NotNull
    public static ToolbarButton createUsageToolbarButton(String title, UsageProvider provider) {
        ToolbarButton button = new ToolbarButton(Application.getTheme().getUsageIconName(), title);
        button.addActionListener(createUsageListener(title, provider, button.getComponent()));
        return button;
    }

    /**
     * On each click the content is produced again, any previously opened help dialog is cancelled,
     * and a non-modal dialog is opened for the window that holds the component. Because
     * lastOpenedDialog is static, a click on any help button closes the dialog opened by any
     * other.
     */
    private static ActionListener createUsageListener(String title, UsageProvider provider, Component component) {
        return (event) -> {
            String content = provider.usageInstruction(Application.getDatabase());
            if (lastOpenedDialog != null) {
                lastOpenedDialog.cancel();
            }

            // walk up to the enclosing window to use it as the dialog owner
            Component owner;
            // Walks up the parents until it reaches a Dialog or Frame, or a component without a
            // parent. A button in a panel inside a JDialog therefore stops at that JDialog, since
            // JDialog is a Dialog and JFrame is a Frame.
            for (owner = component; !(owner instanceof Dialog) && !(owner instanceof Frame)
                    && owner.getParent() != null; owner = owner.getParent()) {
            }

            if (owner instanceof Frame) {
                lastOpenedDialog = openDialog(title, content, false, (Frame)owner, new Dimension(300, 500));
            } else if (owner instanceof Dialog) {
                lastOpenedDialog = openDialog(title, content, false, (Dialog)owner, new Dimension(300, 500));
            } else {
                // A component not inside any window gets a new JFrame as owner, so the dialog
                // still has a parent frame.
                lastOpenedDialog = openDialog(title, content, false, new JFrame(), new Dimension(300, 500));
            }
        };
    }

    /**
     * The button is pinned to exactly the icon's size, with no extra pixels, and the title serves
     * as its tooltip.
     */
    public static IconButton createUsageIconButton(String title, UsageProvider provider) {
        ImageIcon icon = ImageLoader.loadIconSized(Application.getTheme().getUsageIconName(), SwingHelpers.TINY_ICON_SIZE);
        IconButton button = new IconButton(icon);
        Dimension dimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
        button.addActionListener(createUsageListener(title, provider, button));
        button.setToolTipText(title);
        return button;
    }

    /**
     * Defaults legacy to true, so the result is wrapped in html tags.
     */
    public static String buildHelpText(String header, String text, String additionalText) {
        return buildHelpText(header, text, additionalText, true);
    }

    /**
     * Same as {@link #buildHelpText(String, String, String)}.
     */
    public static String buildSimpleHelpText(String header, String text, String additionalText) {
        return buildHelpText(header, text, additionalText);
    }

    /**
     * The closing text after the variable list comes from the message bundle.
     */
    public static String buildHelpText(String header, String text, String additionalText,
                                       boolean legacy) {
        return buildHelpText(header, text, additionalText, Messages.getString("generic.in.variables.repl.endtext"),
                legacy);
    }

    /**
     * All section titles and introductions come from the message bundle; only the description, the
     * formatting options and the variables come from the caller.
     */
    public static String buildHelpText(String header, String text, String additionalText, String endText,
                                       boolean legacy) {
        return buildHelpText(Messages.getString("generic.ti.description"), header,
                Messages.getString("generic.formatting.options"),
                Messages.getString("generic.in.formatting.options"), text,
                Messages.getString("generic.in.variables.replacements"),
                Messages.getString("generic.in.variables.repl.text"), additionalText, endText, legacy);
    }

    /**
     * Each section is written only when its body is not blank. The formatting and variable bodies
     * go inside ul tags, so they should be li items, and endText follows only the variables
     * section. With description "X", blank options and variables "<li>v</li>", the result is the
     * html tag, an h2 description heading, X, an h2 variables heading, the intro, the list and
     * endText, then the closing tag. With everything blank, legacy gives just the two html tags
     * and non-legacy gives an empty string.
     */
    public static String buildHelpText(String descriptionTitle, String description, String formattingTitle,
                                       String formattingIntro, String formattingOptions,
                                       String variablesTitle, String variablesIntro, String variables,
                                       String endText, boolean legacy) {
        StringBuilder builder = new StringBuilder();
        if (legacy) {
            builder.append("<html>");
        }

        if (!Stuff.isBlank(description, true)) {
            builder.append("<h2>");
            builder.append(descriptionTitle);
            builder.append("</h2>");
            builder.append(description);
        }

        if (!Stuff.isBlank(formattingOptions, true)) {
            builder.append("<h2>");
            builder.append(formattingTitle);
            builder.append("</h2>");
            builder.append(formattingIntro);
            builder.append("<ul>");
            builder.append(formattingOptions);
            builder.append("</ul>");
        }

        if (!Stuff.isBlank(variables, true)) {
            builder.append("<h2>");
            builder.append(variablesTitle);
            builder.append("</h2>");
            builder.append(variablesIntro);
            builder.append("<ul>");
            builder.append(variables);
            builder.append("</ul>");
            if (endText != null) {
                builder.append(endText);
            }
        }

        if (legacy) {
            builder.append("</html>");
        }

        return builder.toString();
    }

    /**
     * Unselected and without a tooltip.
     */
    public static JRadioButton createRadioButton(String text) {
        return createRadioButton(text, (String)null, false);
    }

    /**
     * Not opaque, so the parent's background shows behind the button; the tooltip is set only when
     * non-null.
     */
    public static JRadioButton createRadioButton(String text, String tooltip, boolean selected) {
        JRadioButton button = new JRadioButton(text);
        button.setSelected(selected);
        if (tooltip != null) {
            button.setToolTipText(tooltip);
        }

        button.setOpaque(false);
        return button;
    }

    public static JScrollPane createScrollPane() {
        return SwingHelpers.createEmptyScrollPane();
    }

    /**
     * Wrapping is left to SwingHelpers.wrapInScrollPane; the three-argument form passes the scroll
     * bar policies through as well.
     */
    public static JScrollPane createScrollPane(Component component) {
        return SwingHelpers.wrapInScrollPane(component);
    }

    public static JScrollPane createScrollPane(Component component, int verticalPolicy, int horizontalPolicy) {
        return SwingHelpers.createScrollPane(component, verticalPolicy, horizontalPolicy);
    }

    /**
     * The Class argument only fixes T and is not used otherwise; the box starts without items.
     */
    public static <T> DefaultValueComboBox<T> createSelector(Class<T> type, ValueChangeListener context) {
        return new DefaultValueComboBox<>(context);
    }

    /**
     * A selector offering the given scoring schemes, see {@link DefaultValueComboBox#setItemList(List)}.
     */
    public static DefaultValueComboBox<ScoringScheme> createSchemeComboBox(List<ScoringScheme> schemes, ValueChangeListener context) {
        DefaultValueComboBox<ScoringScheme> box = new DefaultValueComboBox<>(context);
        box.setItemList(schemes);
        return box;
    }
    /**
     * Unlike createLabel2(String), this path converts the text with HtmlUtils.toHtml before it
     * becomes the label.
     */
    public static JLabel createLabel3(String text) {
        return createLabel2(text, null);
    }

    public static JLabel createLabel2(String text, String tooltip) {
        return createLabel(text, tooltip, SwingConstants.LEFT);
    }

    /**
     * The only label overload that converts the text with HtmlUtils.toHtml; createLabel(String,
     * int) keeps the text as it is.
     */
    public static JLabel createLabel(String text, String tooltip, int alignment) {
        return createLabel(HtmlUtils.toHtml(text), tooltip, UiConstants.PLAIN_FONT_12, alignment);
    }

    /**
     * A label row without a help button.
     */
    public static void addRow(JPanel panel, String labelText) {
        addRow(panel, labelText, (JButton)null);
    }

    /**
     * This still reaches the overload that always calls createButton, so the row gets a help
     * button titled with the label text even though the tooltip is null.
     */
    public static void addRow(JPanel panel, JLabel label) {
        addRow(panel, label, (String)null);
    }

    /**
     * The label is converted to HTML through createLabel3, and a help button titled with the raw
     * label text is put under it.
     */
    public static void addRow(JPanel panel, String labelText, String tooltip) {
        addRow(panel, createLabel3(labelText), createButton(labelText, tooltip), null);
    }

    public static void addRow(JPanel panel, JLabel label, String tooltip) {
        addRow(panel, label, createButton(label.getText(), tooltip), null);
    }

    /**
     * As above, with the label spanning spanY rows.
     */
    public static void addRow(JPanel panel, String labelText, String tooltip, Integer spanY) {
        addRow(panel, createLabel3(labelText), createButton(labelText, tooltip), spanY);
    }

    /**
     * A null extra component gives a plain label row.
     */
    public static void addRow(JPanel panel, String labelText, JButton extraComponent) {
        addRow(panel, createLabel3(labelText), extraComponent);
    }

    /**
     * A label row with its help button, see {@link #addRow(JPanel, String, JButton)}.
     */
    public static void addRowWithHelp(JPanel panel, String labelText, JButton helpButton) {
        addRow(panel, labelText, helpButton);
    }

    public static void addRow(JPanel panel, JLabel label, JButton extraComponent) {
        addRow(panel, label, extraComponent, null);
    }

    /**
     * The panel must use MigLayout, because the constraints are CC objects. With an extra
     * component the label's cell is split in two with vertical flow, so the button sits below the
     * label in the same cell and grows vertically. Without one the label itself grows. Any spanY
     * is set on the label's constraints.
     */
    public static void addRow(JPanel panel, JLabel label, JButton extraComponent, Integer spanY) {
        // The constraints are changed after panel.add, and the split, flow, growth and span set
        // below belong to this same object.
        CC constraints = (new CC()).alignY("top");
        panel.add(label, constraints);
        if (extraComponent != null) {
            constraints.setSplit(2);
            constraints.setFlowX(false);
            panel.add(extraComponent, new CC().growY());
        } else {
            constraints.growY();
        }

        if (spanY != null) {
            constraints.setSpanY(spanY);
        }

    }

    /**
     * Same result as createSchemeComboBox: a box listing the given schemes.
     */
    public static DefaultValueComboBox<ScoringScheme> createSelector(java.util.List<ScoringScheme> scoringSchemes,
                                                                     ValueChangeListener listener) {
        DefaultValueComboBox<ScoringScheme> selector = GuiFactory.createSelector(ScoringScheme.class, listener);
        selector.setItemList(scoringSchemes);
        return selector;
    }

    /**
     * Here title is a message key, resolved both for the button title and for the heading. The
     * text is built again on each click from the scoring schemes, each shown as its name in
     * italics, a colon, a line break and its description. includeOmit selects getMultiChoice
     * instead of getSingleChoice.
     */
    public static JButton createHelpButton(String title, boolean includeOmit) {
        return createUsageButton(Messages.getString(title), (database) -> {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append(HtmlUtils.wrapH2(Messages.getString(title)));
            List<ScoringScheme> schemes;
            if (includeOmit) {
                schemes = ScoringScheme.getMultiChoice();
            } else {
                schemes = ScoringScheme.getSingleChoice();
            }

            for (ScoringScheme scheme : schemes) {
                builder.append("<p>");
                builder.append("<i>");
                builder.append(scheme.getName12());
                builder.append("</i>");
                builder.append(":");
                builder.append("<br/>");
                builder.append(scheme.getDescription());
            }

            builder.append("</html>");
            return builder.toString();
        });
    }

    /**
     * Wraps the selection in the bracket tags [b] and [/b]; the italic and underline buttons below
     * do the same with [i] and [u].
     */
    public static ToolbarButton createBoldButton(TextArea area) {
        return createTagButton(area, "tb_bold", Messages.getString("zensustoolbarbutton.bold"), "[b]", "[/b]");
    }

    public static ToolbarButton createItalicButton(TextArea area) {
        return createTagButton(area, "tb_italic", Messages.getString("zensustoolbarbutton.italic"), "[i]", "[/i]");
    }

    public static ToolbarButton createUnderlineButton(TextArea area) {
        return createTagButton(area, "tb_underlined", Messages.getString("zensustoolbarbutton.underline"), "[u]", "[/u]");
    }

    /**
     * One TextColorDialog is created with the button and reused on every click.
     */
    public static ToolbarButton createColorButton(TextArea editor) {
        TextColorDialog dialog = new TextColorDialog(editor);
        ToolbarButton button = new ToolbarButton("tb_text_backgroundcolor", Messages.getString(
                "zensustoolbarbutton.color"));
        button.addActionListener(e -> dialog.setVisible(true));
        // The checker ignores the items: it returns null, meaning applicable, while the editor is
        // editable and enabled, and otherwise the message explaining why not.
        button.setApplicabilityChecker((Collection<? extends Item<?>> items) -> {
            if (editor.isEditable() && editor.isEnabled()) {
                return null;
            } else {
                return Messages.getString("guifactory.er.text.not.editable");
            }
        });
        return button;
    }

    private static ToolbarButton createTagButton(TextArea editor, @NonNls String icon, String title, String openTag, String closeTag) {
        ToolbarButton button = new ToolbarButton(icon, title);
        button.addActionListener(e -> {
            // With a null editor a click does nothing.
            if (editor == null) {
                return;
            }

            try {
                insertTag(editor, openTag, closeTag);
            } catch (BadLocationException e2) {
                logger.log(Level.SEVERE, "While inserting tag: " + openTag, e2);
            }

        });
        button.setApplicabilityChecker((Collection<? extends Item<?>> items) -> {
            if (editor.isEditable() && editor.isEnabled()) {
                return null;
            } else {
                return Messages.getString("guifactory.er.text.not.editable");
            }
        });
        return button;
    }

    /**
     * Tags are inserted only when no open tag precedes the caret, or when a close tag lies after
     * position 0 and before the caret. In "ab[b]cd[/b]ef" with the caret at 12 both tags lie
     * before it, so tags are inserted. With the caret at 6 the open tag at 2 has no close before
     * it, so nothing happens. An empty selection inserts "[b][/b]" at the caret; a selection is
     * removed and put back between the tags.
     */
    public static void insertTag(TextArea editor, String openTag, String closeTag) throws BadLocationException {
        Document document = editor.getDocument();
        String selectedText = editor.getSelectedText();
        String text = editor.getText();
        int selectionStart = editor.getSelectionStart();
        int indexOfTag = text.lastIndexOf(openTag, selectionStart);
        int indexOfClose = text.lastIndexOf(closeTag, selectionStart);
        if (indexOfTag < 0 || indexOfClose > 0 && indexOfClose < selectionStart) {
            String inserted;
            if (Stuff.isEmpty(selectedText)) {
                inserted = openTag + closeTag;
                document.insertString(selectionStart, inserted, null);
            } else {
                document.remove(selectionStart, selectedText.length());
                inserted = openTag + selectedText + closeTag;
                document.insertString(selectionStart, inserted, null);
            }
            // Commits only after the document has changed, so no commit happens when nothing was
            // inserted.
            editor.commitText();
        }
    }

    /**
     * Fixed title, no document and no allowed styles; the dialog also shows a small gap, formula
     * preview, character map, separator and close button.
     */
    public static ToolbarButton createEnlargeableEditor(TextArea editor, AbstractBlockEditor<?> enclosing,
                                                        String title, IconButton2 close) {
        return createEnlargeableEditor(editor, enclosing, () -> title, null, FormField.SMALL_GAP,
                KlausurView.createFormulaPreviewButton(), CharacterMapDialog.createToolbarItem(), FormField.SEPARATOR, close);
    }

    /**
     * No document is passed, and the dialog shows only a separator and the close button.
     */
    public static ToolbarButton createEnlargeableEditor(TextArea editor, AbstractBlockEditor<?> enclosing,
                                                        Supplier<String> title, @NotNull Set<TextStyle2> allowed, IconButton2 close) {
        return createEnlargeableEditor(editor, enclosing, title, null, allowed, FormField.SEPARATOR, close);
    }

    /**
     * An empty style set means no text styles are allowed in the dialog.
     */
    public static ToolbarButton createEnlargeableEditor(TextArea editor, AbstractBlockEditor<?> enclosing,
                                                        Supplier<String> title, Document document, FormField... fields) {
        return createEnlargeableEditor(editor, enclosing, title, document, Set.of(), fields);
    }

    /**
     * One TextEditDialog is created per button and reused. In both directions the enclosing
     * editor's change handling is suspended while text is copied. On submit the text is written
     * back with setTextInternal and then committed once through commitText, after change handling
     * is switched back on.
     */
    public static ToolbarButton createEnlargeableEditor(TextArea editor, AbstractBlockEditor<?> enclosing,
                                                        Supplier<String> title, Document document, @NotNull Set<TextStyle2> allowed, FormField... fields) {
        TextEditDialog dialog = new TextEditDialog(title, document, allowed, fields);
        dialog.setSubmitListener(() -> {
            enclosing.disableChanges();
            editor.setTextInternal(dialog.getEditorText(), false);
            enclosing.enableChanges();
            editor.commitText();
        });
        ToolbarButton button = new ToolbarButton("tb_enlarge", Messages.getString("guifactory.large.textarea"));
        button.addActionListener(e -> {
            enclosing.disableChanges();
            dialog.setEditorText(editor.getText());
            enclosing.enableChanges();
            dialog.setVisible(true);
        });
        button.setApplicabilityChecker((Collection<? extends Item<?>> items) -> {
            if (editor.isEditable() && editor.isEnabled()) {
                return null;
            } else {
                return Messages.getString("guifactory.er.text.not.editable");
            }
        });
        return button;
    }

    @NotNull
    public static GenericTextField createBarcodeField(ValueChangeListener context) {
        // Size 5 with 5 rows, the same values createSizedField(size) would use.
        GenericTextField field = createSizedField(5, 5, context);
        Document document = field.getDocument();

        // undo any edit that introduces a character not allowed in an id
        document.addUndoableEditListener((event) -> {
            String text;
            try {
                int length = document.getLength();
                if (length == 0) {
                    return;
                }

                text = document.getText(0, length);
            } catch (BadLocationException e) {
                return;
            }

            for (int i = 0; i < text.length(); ++i) {
                char character = text.charAt(i);
                if (!BarcodeUtil.isValidCharacter(character)) {
                    event.getEdit().undo();
                    MessageBus.dispatch(new StatusMessage(MessageKind.ERROR,
                            Messages.getString("barcodeeditor.er.invalid.id.character",
                                    character)));
                    break;
                }
            }
        });
        return field;
    }

    /**
     * Files of at most 512000 bytes are returned unchanged. Larger ones need the user's
     * confirmation: declining returns null, and accepting returns a scaled temporary JPEG, or null
     * if scaling fails. Both DPI values appear in the question.
     */
    public static File limitImageForDpi(File file, float printDpi, float finalDpi) {
        if (file.length() > 512000L) {
            if (!confirm(Messages.getString("generic.ti.image.too.large"),
                    Messages.getString("generic.image.too.large.cm", Stuff.formatFileSize(512000L), printDpi, finalDpi))) {
                return null;
            }

            return resizeImageForDpi(file, printDpi, finalDpi);
        } else {
            return file;
        }
    }

    public static File resizeImageForDpi(File file, float printDpi, float finalDpi) {
        try {
            BufferedImage image = ImageLoader.readBufferedImage(file);
            if (image == null) {
                return null;
            } else {
                // The bounds are toInches of each DPI value times 300, in the same argument
                // pattern limitImageForPixels uses for its pixel limits; the int casts round the
                // scaled size down.
                double[] size = Stuff.computeScaledSize(image.getWidth(), image.getHeight(), 1.0D,
                        UnitConverter.toInches(printDpi) * 300.0F, 1.0D, UnitConverter.toInches(finalDpi) * 300.0F);
                BufferedImage resized = Stuff.scaleImage(image, (int) size[0], (int) size[1],
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC, true, true);
                // The result is a new temporary JPEG with the prefix "zensus"; an unreadable image
                // gives null and a write failure is logged and gives null.
                File tempFile = TempFiles.createTempFile("zensus", "jpg");
                Stuff.writeImage(resized, "jpg", tempFile);
                return tempFile;
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not write temp file", ex);
            return null;
        }
    }

    /**
     * Unlike limitImageForDpi this decodes the image first, so an unreadable file gives null even
     * if it is small. If either side is over its limit the user is asked: 1800 by 2500 pixels with
     * 2000 by 2000 limits asks, because the height is over. An image within both limits returns
     * the original file.
     */
    public static File limitImageForPixels(File file, int maxWidth, int maxHeight) {
        BufferedImage image = ImageLoader.readBufferedImage(file);
        if (image == null) {
            return null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width > maxWidth || height > maxHeight) {
                if (!confirm(Messages.getString("generic.ti.image.too.large"),
                        Messages.getString("generic.image.too.large.pixels", maxWidth, maxHeight))) {
                    return null;
                }

                try {
                    double[] size = Stuff.computeScaledSize(width, height, 1.0D,
                            maxWidth, 1.0D, maxHeight);
                    BufferedImage resized = Stuff.scaleImage(image, (int) size[0],
                            (int) size[1], RenderingHints.VALUE_INTERPOLATION_BICUBIC, true, true);
                    File tempFile = TempFiles.createTempFile("zensus", "jpg");
                    Stuff.writeImage(resized, "jpg", tempFile);
                    return tempFile;
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "Could not write temp file", ex);
                    return null;
                }
            }

            return file;
        }
    }

    /**
     * The setting's name is the title, and formatUsage is called again on every click to produce
     * the help text.
     */
    public static JButton createActionButton(Setting2 param) {
        return createUsageButton(param.getName(), (UsageProvider) param::formatUsage);
    }

    /**
     * Replaces the component's own forward and backward sets with plain Tab and Shift+Tab.
     */
    public static void setTabTraversalKeys(JComponent component) {
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys);
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);
    }

    /**
     * The default tab shared by the recognition page and the analysis perspective: the step in which
     * handwritten free-text answers are typed up (AnonymizeView, the view of the "recoanonymizeview"
     * texts), so that the reports show no handwriting.
     */
    @NotNull
    public static AbstractView[] getDefaultEkes() {
        // A new array holding a new AnonymizeView on every call, so callers never share the view
        // instance.
        return new AbstractView[]{new AnonymizeView()};
    }

    /**
     * One WebLinkDialog is created per button; on submit its link HTML replaces the editor's
     * current selection. The result is the icon-only dialog button from createDialogButton with
     * the tiny link icon.
     */
    public static JComponent createLinkEditor(TextArea editor) {
        WebLinkDialog dialog = new WebLinkDialog();
        dialog.setSubmitListener(() -> editor.replaceSelection(dialog.getLinkHtml()));
        return createDialogButton(dialog, ImageLoader.loadIconSized("tb_link_document", SwingHelpers.TINY_ICON_SIZE), "Link zu einem Web-Dokument einfügen");
    }
}

/*
 * Static helpers that build Swing labels, buttons, combo boxes and dialogs, mostly by forwarding
 * to inherited GuiFactory methods under other names. A few add steps of their own. The email
 * template button runs its dialog through ActionRunner, the area combo box forwards selection
 * changes to a listener, and cropImage converts centimetres to pixels before delegating. The class
 * keeps no state, so the methods can be called in any order.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import de.talvano.common.actions.ActionRunner;

/**
 * The component factory under the name that part of the callers use: every factory method of
 * {@link GuiFactory} is reached through this name too; this class only adds the ones that no
 * {@code GuiFactory} caller needs.
 */
public class ComponentFactory extends GuiFactory {
    /**
     * Print resolution that images are scaled for, in dots per inch.
     */
    private static final double PRINT_DPI = 300.0D;

    public static void addLabel(JPanel panel, String text) {
        addRow(panel, text);
    }

    public static JLabel createPlainLabel(String text) {
        return createLabel2(text);
    }

    public static JLabel createHtmlLabel(String html) {
        // The text is wrapped in HTML tags before the label is made, so the label renders it as
        // markup.
        return createLabel2(HtmlTags.wrapHtml(html));
    }

    public static JLabel createTopLabel(String text) {
        JLabel label = createLabel2(text);
        // Top alignment keeps the text at the top of a taller cell instead of centring it
        // vertically.
        label.setVerticalAlignment(SwingConstants.TOP);
        return label;
    }

    public static JLabel createCaptionLabel(String text) {
        // The cast picks the createLabel overload whose second parameter is a String, so null is
        // passed for it.
        return createLabel(text, (String)null, UiConstants.SUBHEADING_FONT);
    }

    public static JLabel createHintLabel(String text) {
        return createLabel(text, (String)null, UiConstants.ITALIC_FONT_12);
    }

    public static IconButton createHelpLabel(String title, UsageProvider provider) {
        return createUsageIconButton(title, provider);
    }

    public static JButton createTextButton(String text, UsageProvider provider) {
        return createUsageButton(text, provider);
    }

    public static ButtonGroup createButtonGroup1(AbstractButton[] buttons) {
        return createButtonGroup(buttons);
    }

    public static boolean showConfirmDialog(String title, String message) {
        return confirm(title, message);
    }

    public static JComponent createActionLauncher(ActionTask task, String text) {
        return createCommandButton(task, text);
    }

    public static IconButton createStyledButton(String text) {
        return new IconButton(text);
    }

    public static IconButton createEmailTemplateButton(EmailTemplateDialog dialog) {
        // The button's text is the dialog's own title, so the button reads the same as the window
        // it opens.
        IconButton button = createStyledButton(dialog.createTitle());
        // Every click hands the same dialog to ActionRunner.execute again. The button keeps no
        // other state.
        button.addActionListener(event -> ActionRunner.execute(dialog));
        return button;
    }

    public static ModeRadioButton createModeRadioButton(String text, ValueChangeListener context, boolean selected) {
        ModeRadioButton button = new ModeRadioButton(text, context);
        button.setSelected(selected);
        return button;
    }

    /**
     * Limits an image to the given size in centimetres at print resolution. Returns the file
     * itself when it fits, a scaled copy when the user agrees, and null when the user declines or
     * the image cannot be read.
     */
    public static File cropImage(File file, int maxWidthCm, int maxHeightCm) {
        // Centimetres become pixels as cm / 2.54 * 300, rounded. The division by 2.54D is a double
        // division, so nothing is truncated before rounding. For example, 17 cm gives 2007.87, so
        // 2008 pixels, and 25 cm gives 2952.76, so 2953.
        return limitImageForPixels(file, (int)Math.round(maxWidthCm / 2.54D * PRINT_DPI),
                (int)Math.round(maxHeightCm / 2.54D * PRINT_DPI));
    }

    /**
     * Shows a note in the panel: a row with the title and a help button that opens the message.
     */
    public static void showMessage(JPanel panel, String title, String message) {
        addRow(panel, title, message);
    }

    public static void showInfo(String title, String message) {
        showInfoMessage(title, message);
    }

    /**
     * @return a combo box that sizes itself to its items and tells the context of each change
     */
    public static FontComboBox createComboBox(ValueChangeListener context) {
        return new FontComboBox(context);
    }

    /**
     * @return a combo box of the areas the user can see; the context is told when another area is
     *         chosen
     */
    public static AreaComboBox createAreaComboBox(User user, ValueChangeListener context) {
        AreaComboBox combo = new AreaComboBox(user);
        // Without a context no listener is attached, and the combo box works on its own.
        if (context != null) {
            combo.addItemListener(event -> {
                // Swing sends a DESELECTED event for the old item and a SELECTED event for the new
                // one. Filtering on SELECTED tells the context once per change of area.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    context.valueChanged();
                }
            });
        }
        return combo;
    }
}

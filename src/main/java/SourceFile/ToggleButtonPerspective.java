/*
 * Perspective variant that lays its view buttons out as a row of toggle buttons in the north area
 * instead of a west sidebar, with an optional header label. Subclasses supply the button count, an
 * icon key prefix for each index and the header text. rebuild resets the running index and the
 * button array. createViewButton is then called once per view, in order, and fills toggleButtons
 * slot by slot.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class ToggleButtonPerspective extends ViewPerspective {
	protected JToggleButton[] toggleButtons;
	/**
	 * Position of the next button to create. Only rebuild resets it, so a fresh round of button
	 * creation has to follow a rebuild.
	 */
	private int buttonIndex = 0;
	private ButtonGroup buttonGroup = new ButtonGroup();

	@Override
	protected JComponent createNorthComponent() {
		return createLeftPanel();
	}

	@Override
	protected JComponent createWestComponent() {
		return null;
	}

	@Override
	protected Border createDefaultBorder() {
		return null;
	}

	@Override
	protected ScrollablePanel createSidebar() {
		LC layout = new LC().insetsAll("0");
		if (PlatformUtils.isMac()) {
			layout = layout.gridGap("0", "0"); // NON-NLS
		} else {
			layout = layout.gridGap("10", "5"); // NON-NLS
		}

		ScrollablePanel panel = new ScrollablePanel(layout);

		// add text header?
		String headerText = getHeaderText();
		// Without header text, an empty label that grows horizontally fills the first cell
		// instead.
		if (!Stuff.isEmpty(headerText, true)) {
			panel.add(GuiFactory.createLabel(headerText, UiConstants.BODY_BOLD_FONT, UiConstants.DARK_SLATE, null),
					new CC().gapX("rel", "rel").alignY("center")); // NON-NLS
		} else {
			panel.add(GuiFactory.createLabel(), new CC().growX().pushX());
		}

		panel.setBackground(Config.backgroundColor);
		panel.setBorder(new MatteBorder(1, 0, 1, 0, UiConstants.DARK_SLATE));

		return panel;
	}

	@Override
	protected CC createButtonConstraints() {
		return new CC().alignX("center").gapX("0", "0").gapY("0", "0").sizeGroupX("bt"); // NON-NLS
	}

	protected abstract String getHeaderText();

	@Override
	public void rebuild() {
		buttonIndex = 0;
		buttonGroup = new ButtonGroup();
		// The array is sized from getButtonCount, so that count has to equal the number of views
		// that get buttons.
		toggleButtons = new JToggleButton[getButtonCount()];
		super.rebuild();
	}

	@Override
	protected AbstractButton createViewButton(AbstractView view, AbstractButton previous) {
		String key = getButtonKey(buttonIndex);
		JToggleButton button = new JToggleButton(ImageLoader.loadIconSized(key + "_normal", SwingHelpers.BUTTON_SIZE)); // NON-NLS

		if (PlatformUtils.isMac()) {
			button.putClientProperty("JButton.buttonType", "segmented"); // NON-NLS

			// On macOS the buttons render as one segmented control. With 5 buttons, for example,
			// index 0 is first, index 4 is last and indexes 1 to 3 are middle.
			if (buttonIndex == 0) {
				button.putClientProperty("JButton.segmentPosition", "first"); // NON-NLS
			} else if (buttonIndex == getButtonCount() - 1) {
				button.putClientProperty("JButton.segmentPosition", "last"); // NON-NLS
			} else {
				button.putClientProperty("JButton.segmentPosition", "middle"); // NON-NLS
			}
		} else {
			button.setDisabledIcon(ImageLoader.loadIconSized(key + "_focus", SwingHelpers.BUTTON_SIZE)); // NON-NLS

			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setIconTextGap(2);
		}

		// The caption comes from the view's getFinishError and the tooltip from its getAction.
		button.setText(view.getFinishError());
		button.setFont(UiConstants.TEXT_BOLD_FONT);
		button.setToolTipText(view.getAction());
		buttonGroup.add(button);
		toggleButtons[buttonIndex] = button;
		buttonIndex++;
		return button;
	}

	protected abstract int getButtonCount();

	protected abstract String getButtonKey(int index);
}

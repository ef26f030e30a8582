/*
 * A flat ImageButton with a plain 12-point font taken from the ToggleButton UI font. Its minimum
 * and preferred sizes are simply its current size, and every invalidate reloads its normal and
 * focus icons as squares four pixels smaller than the height on each side.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class IconTextButton extends ImageButton
{
	private static final Font BUTTON_FONT = new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 12);

	public IconTextButton(String iconName, String label)
	{
		super(iconName, label, new DefaultColorScheme(null, 3, 160), 0);
	}

	@Override
	@NotNull
	protected Font getButtonFont()
	{
		return BUTTON_FONT;
	}

	@Override
	public Dimension getMinimumSize()
	{
		// The size must be set by the caller, as StartPage does with 120 by 28; until then the
		// reported size is 0 by 0.
		return getSize();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return getSize();
	}

	@Override
	public void invalidate()
	{
		// A height of 28 gives 20 by 20 icons. At a height of 8 or less no icons are loaded, but
		// the base invalidation still runs.
		int size = getHeight() - 8;
		if(size > 0)
		{
			Dimension iconSize = new Dimension(size, size);
			ImageIcon iconNormal = IconLoader.loadIconSized(imageBaseName + "_normal", iconSize);
			ImageIcon iconPressed = IconLoader.loadIconSized(imageBaseName + "_focus", iconSize);
			setIcon(iconNormal);
			setRolloverIcon(iconPressed);
			setPressedIcon(iconPressed);
			setPressedIcon(iconPressed);
			setRolloverSelectedIcon(iconPressed);
			setSelectedIcon(iconPressed);
			setIconTextGap(4);
			setVerticalTextPosition(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.RIGHT);
			setMargin(new Insets(0, 0, 0, 0));
		}
		superInvalidate();
	}
}

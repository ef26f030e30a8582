package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.io.File;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class to select a file or directory.
 * The mode is given by {@link #getChooserType()}.
 *
 */
public abstract class AbstractFileChooseStep<T extends WizardModel>
		extends WizardStep<T>
{
	private String title;
	protected ScanInputFileSetting chooser;
	private ScrollablePanel panel;

	/**
	 * Empty constructor
	 */
	protected AbstractFileChooseStep()
	{
		// Calls the description constructor with null, so the header text stays null.
		this(null);
	}

	/**
	 * General constructor for basic components plus file chooser
	 *
	 * @param description
	 * 		The optional description to be displayed above the file chooser.
	 * 		Each line is wrapped into an HTML paragraph.
	 */
	protected AbstractFileChooseStep(String description)
	{
		setDescription(description);
	}

	public String getHeaderText()
	{
		return title;
	}

	protected abstract FileDialogMode getChooserType();


	/**
	 * Initialize the title for the dialog file chooser
	 *
	 * @return The chooser title or null
	 */
	@NonNls
	protected abstract String getDialogTitle();

	/**
	 * Initialize the description for the file chooser field
	 *
	 * @return The field description
	 */
	protected abstract String getDescription();

	/**
	 * The name of the file filter, used for file modes only
	 *
	 * @return The filter name or null
	 */
	protected abstract String getFilterName();

	@Override
	public Component createComponent()
	{
		if (panel == null)
		{
			// Built only once; repeated calls return the same panel, and addContent runs a single
			// time.
			panel = new ScrollablePanel(new LC().fillX().wrapAfter(1));

			// Subclass content goes above the chooser row.
			addContent(panel);

			// label on the right, choose button on the left
			ScrollablePanel chooserPanel = new ScrollablePanel(new LC().fillX());
			chooserPanel.setOpaque(false);

			chooser = createChooser();
			chooserPanel.add(chooser.getLabel(), new CC().alignX("right").growX().pushX());
			// growX(0f) and shrinkX(0f) keep the button at its preferred size while the label
			// takes the spare width.
			chooserPanel.add(chooser.getChooseButton(), new CC().alignX("left").growX(0f).shrinkX(0f));
			panel.add(chooserPanel);
		}
		return panel;
	}

	/**
	 * Hook for subclasses, which add components to the panel before the chooser; empty by default.
	 */
	protected void addContent(@NotNull ScrollablePanel quickAssignP)
	{
	}

	@Override
	public CC getLayoutConstraints()
	{
		// Sets the width to a minimum of 350, preferred 400 and maximum 600 pixels.
		return super.getLayoutConstraints().width("350:400:600");
	}

	/**
	 * Create the chooser field and fill default values
	 *
	 * @return the created and filled setting
	 */
	private ScanInputFileSetting createChooser()
	{
		FileDialogMode mode = getChooserType();
		ScanInputFileSetting chooser;

		// Directory modes use no filter or field description; only file modes get them.
		if (mode == FileDialogMode.OPEN_DIR || mode == FileDialogMode.SAVE_DIR)
		{
			chooser = new ScanInputFileSetting(mode, getDialogTitle());
		}
		else
		{
			chooser = new ScanInputFileSetting(mode, getFilterName(), getDialogTitle(),
					getDescription());
		}

		return chooser;
	}

	public void clearSelection()
	{
		if (chooser != null)
		{
			chooser.clearSelection();
		}
	}

	/**
	 * Drops the chosen file when the wizard closes, see {@link #clearSelection()}.
	 */
	public void cleanup()
	{
		clearSelection();
	}

	@Override
	public String getErrorMessage2()
	{
		String path = null;

		// Assumes createComponent has run; otherwise chooser is null and this throws.
		if (chooser.getSelectedPath() == null)
		{
			FileDialogMode mode = getChooserType();

			if (mode == FileDialogMode.SAVE_DIR || mode == FileDialogMode.OPEN_DIR)
			{
				path = Messages.getString("abstractchoosefilestep.er.choosevaliddir");
			}
			else
			{
				path = Messages.getString("abstractchoosefilestep.er.choosevalidfilename");
			}
		}

		return path;
	}

	public File getSelectedFile()
	{
		if (chooser != null)
		{
			return chooser.getSelectedFile();
		}

		return null;
	}

	@Override
	public String getTitle()
	{
		FileDialogMode mode = getChooserType();

		// Any mode that is neither SAVE_FILE nor OPEN_FILE is given the directory title.
		if (mode == FileDialogMode.SAVE_FILE)
		{
			return Messages.getString("abstractchoosefilestep.ti.choosetargetfile");
		}
		else if (mode == FileDialogMode.OPEN_FILE)
		{
			return Messages.getString("abstractchoosefilestep.ti.choosesourcefile");
		}
		else
		{
			return Messages.getString("abstractchoosefilestep.ti.choosedir");
		}
	}

	/**
	 * Set the description, wrapping each line in an HTML paragraph.
	 * An empty description is taken as it is.
	 *
	 * @param description
	 * 		The provided description. This can be no HTML.
	 */
	private void setDescription(@Nullable String description)
	{
		// Null or empty input is stored as it is, without wrapping.
		if (Stuff.isNullOrEmpty(description))
		{
			title = description;
		}
		else
		{
			// Line breaks split the text into paragraphs; "a\nb" becomes "<p>a</p><p>b</p>". Tags
			// already present are not added again.
			title = StreamEx.split(description, "\\R+").map(s -> StringUtils.prependIfMissingIgnoreCase(s, "<p>")).map(
					s -> StringUtils.appendIfMissingIgnoreCase(s, "</p>")).joining();
		}

	}
}

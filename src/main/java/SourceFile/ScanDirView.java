/*
 * Step view for choosing the scan input directory and showing how many input and ignored images it
 * holds. createContent builds a DirChooser whose listener does four things: it validates the
 * chosen folder and stores it as the input directory, refreshes the owner and queues removal of
 * temporary PNG files. refresh rechecks the stored directory, falls back to the chooser's
 * selection and then to null, and updates the chooser display. Subclasses react to a newly stored
 * directory through onDirChanged.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ScanDirView extends HelpTextItem {
	
	private static final Logger LOG = Logger.getLogger(ScanDirView.class.getName());
	
	protected ScanInputFileSetting dirChooser;

	protected ScanDirView(ViewRegistry owner) {
		super(owner);
	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("recosourceview.ti");
	}

	@Override
	protected JComponent createContent() {
		dirChooser = new DirChooser(this, FileDialogMode.OPEN_DIR, "");
		final MigPanel result = new MigPanel(new LC().insetsAll("0"), new AC().align("right").grow().gap().grow());
		result.setBackground(Application.getConfig().getBackgroundColor());
		dirChooser.setEnabled(false);
		dirChooser.setActionListener(e -> {
			// Validating with setMode true also stores the directory and calls onDirChanged. The
			// panel is still revalidated, the owner refreshed and the temp files removed even when
			// validation fails.
			String error = validateDir(dirChooser.getSelectedFile(), true);
			if (error != null) {
				MessageBus.error(error);
			}
			result.validate();
			result.repaint();
			owner.refresh3();
			ActionRunner.enqueueAction(new RemoveTempFilesAction(ScanDirView.this));
		});
		
		final MigPanel panel4 = new MigPanel(new LC().fill().insetsAll("0"));
		panel4.setBackground(Application.getConfig().getBackgroundColor());
		panel4.add(GuiFactory.createLabel(Messages.getString("recosourceview.la.choose.scandir"),null,UiConstants.TITLE_BOLD_FONT),new CC().split(2));
		String helpText =getDirHelpText();
		panel4.add(GuiFactory.createButton(Messages.getString("klausrecoimportview.choose.dir"), helpText));
		result.add(panel4,new CC().alignX("center").spanX().wrap());
		
		result.add(GuiFactory.createLabel2(Messages.getString("recosourceview.la.dir")));
		result.add(dirChooser.getLabel(), new CC().wrap());
		result.add(dirChooser.chooseWithSwingChooser(), new CC().skip(1).alignX("left").growX(0f).wrap());

		return result;
	}

    protected String getDirHelpText() {
        return Messages.getString("klausrecoimportview.choose.dir.help");
    }

    /**
     * Checks run in order (folder, readable, writable) and return the first failing message. With
     * setMode false it only checks. With setMode true it also sets the input directory and calls
     * onDirChanged, returning a message instead if setInputDir throws. Null means success.
     */
    private String validateDir(final File Dir, boolean setMode) {
		if (!Stuff.isFolder(Dir)) {
			return Messages.getString("recosourceview.er.dir.invalid", Dir);
		}
		if (!Stuff.isReadable(Dir)) {
			return Messages.getString("recosourceview.er.dir.unreadable", Dir.getName());
		}
		if (!Stuff.isWritable(Dir)) {
			return Messages.getString("recosourceview.er.dir.unwritable", Dir.getName());
		}
		if (!setMode) {
			return null;
		}
		try {
			Application.getScanDirectories().setInputDir(Dir);
		} catch (IOException e) {
			return Messages.getString("recosourceview.er.dir.unknown.error", Dir.getName());
		}
		onDirChanged();
		return null;
	}

	@Override
	public String getFinishError() {
		return isShowErrorDialog();
	}

	@Override
	public String getTitleKey() {
		return isShowErrorDialog();
	}

	@Override
	public String getIconName() {
		return "scan";
	}

	@Override
	public String getAction() {
		return Messages.getString("recosourceview.ti");
	}

	/**
	 * Hook called only after a valid directory has been stored; it does nothing here.
	 */
	protected void onDirChanged() {
	}

	@Override
	public void refresh() {
		super.refresh();
		File inDir = Application.getScanDirectories().getInputDir();
		// Fallback order: keep the stored directory if it is still valid, else use the chooser's
		// selection if that is valid, else store null. setInputDir runs only in the fallback case,
		// its failure is only logged, and onDirChanged is never called on this path.
		String errMsg = validateDir(inDir, false);
		if (errMsg != null) {
			inDir = dirChooser.getSelectedFile();
			errMsg = validateDir(inDir, false);
			if (errMsg != null) {
				inDir = null;
			}
			try {
				Application.getScanDirectories().setInputDir(inDir);
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "", e);
			}
		}
		dirChooser.updateDisplay(inDir, true);
		owner.refresh3();
	}

	@Override
	public void reload() {
	}
	
	@Override
	public String[] getLines() {
		final ScanDirectories dirs = Application.getScanDirectories();

		return new String[]{
			Messages.getString("recosourceview.numimages.lb", dirs.getCount(ProcessingStage.INPUT)),
			Messages.getString("recounuploadableview.ignored", dirs.getCount(ProcessingStage.IGNORED)) };
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}

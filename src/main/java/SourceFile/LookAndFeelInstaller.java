package SourceFile;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * Installs the best look and feel for the current platform.
 */
public class LookAndFeelInstaller {
	private static final Logger LOGGER = Logger.getLogger(LookAndFeelInstaller.class.getName());

	/**
	 * On Linux, Metal is always used if present, regardless of preferMetal; failures are only
	 * logged.
	 */
	public static void installLookAndFeel(boolean preferMetal) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		try {
			boolean hasMetal = false;

			final UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
			for (int i = 0; i < info.length; i++) {
				LOGGER.log(Level.FINE, "#" + i + ": " + info[i]); // NON-NLS
				hasMetal |= info[i].getClassName().equals("javax.swing.plaf.metal.MetalLookAndFeel"); // NON-NLS
			}

			if (PlatformUtils.isLinux()) {
				// fall back to the system theme if the metal LaF is missing
				if (!hasMetal) {
					LOGGER.log(Level.SEVERE, "Metal LnF not available. Switching to system LnF."); // NON-NLS
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} else {
					UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); // NON-NLS
				}
			} else if (preferMetal && hasMetal) {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); // NON-NLS
			} else {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

			LOGGER.log(Level.FINE, "Installed LnF: " + UIManager.getLookAndFeel()); // NON-NLS
		} catch (Throwable t) { // NOSONAR
			LOGGER.log(Level.SEVERE, "Could not initialize Look and Feel" + t.toString()); // NON-NLS //$NON-NLS-1$
		}
		// The event queue is replaced even if setting the look and feel failed.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new ContextMenuEventQueue());

		// draw the focused cell border in the selection color on Windows
		if (PlatformUtils.isWindows()) {
			UIManager.put("Table.focusSelectedCellHighlightBorder", BorderFactory.createLineBorder(UIManager.getColor("Table.selectionForeground"), 1)); //NON-NLS
			UIManager.put("Table.SelectedCellHighlightBorder", BorderFactory.createLineBorder(UIManager.getColor("Table.selectionForeground"), 1)); //NON-NLS
		}

		// fix table grid color under mac look and feel
		if (PlatformUtils.isMac()) {
			UIManager.put("Table.gridColor", Color.LIGHT_GRAY); //NON-NLS
		}
	}
}

package SourceFile;

import javax.swing.JFrame;

/**
 * Hält das Hauptfenster der Anwendung; ist keines gesetzt, wird ein neues JFrame geliefert.
 */
public class AppFrame {

	public static void setFrame(JFrame frame) {
		AppFrame.frame = frame;
	}

	/**
	 * Without a set frame, every call returns a new, separate JFrame that is not stored.
	 */
	public static JFrame getFrame() {
		if(frame == null) {
			return new JFrame();
		}
		return frame;
	}

	private static JFrame frame;
	
}

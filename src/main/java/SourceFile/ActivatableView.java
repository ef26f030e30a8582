package SourceFile;

import javax.swing.JComponent;

/**
 * Stellt einen View bereit, welcher sich bei Änderungen
 * aktualisieren kann, solange er aktiv ist.
 */
public abstract class ActivatableView {
	/**
	 * Mit diesem Flag koennen wir feststellen, ob die View derzeit die aktive View ist
	 */
	private boolean active = true;
	
	/**
	 * Once its window closes (Application.hideMainFrame), the view stays inactive, and
	 * updateIfActive does nothing from then on.
	 */
	protected ActivatableView () {
		Application.runAfterPerspectiveClose( () -> {
			active = false;
		});
	}
	
	public abstract JComponent createComponent ();
	
	/**
	 * Aktualisiert die View, sofern sie aktiv ist.
	 */
	public void updateIfActive () {
		if (active)
			onUpdate();
	}
	
	protected abstract void onUpdate ();
}

package SourceFile;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * Ein Fenster welches den Fortschritt einer Aufgabe
 * anzeigt.
 */
public abstract class AbstractProgressFrame extends JFrame implements ProgressListener {
	/**
	 * Set up through createProgressBar during construction, before subclass fields are set, so
	 * overrides must not depend on them.
	 */
	protected final JProgressBar progressBar;
	final String title;

	public AbstractProgressFrame (String title) {
		super();

		this.title = title;
		
		progressBar = createProgressBar();
		
		// Alle vier Größen setzen
		applySize(contentSize());
		
		setUndecorated(true);
		setResizable(false);
		setIconImage(ImageLoader.loadImageSized("blubblogo", SwingHelpers.TOOLBAR_ICON_SIZE));
		getRootPane().setBorder(frameBorder());
		setTitle(UiConstants.APP_TITLE);
	}
	
	/**
	 * Definiere die Größe des Fensters.
	 */
	abstract Dimension contentSize ();
	
	/**
	 * Der Rahmen des Fensters.
	 */
	abstract @NotNull Border frameBorder ();
	
	/**
	 * Erzeugt den Fortschrittsbalken.
	 */
	protected abstract @NotNull JProgressBar createProgressBar ();
	
	/**
	 * Fensterdimensionen konstistent anwenden.
	 */
	final void applySize (Dimension dimensions) {
		setSize(dimensions);
		setMinimumSize(dimensions);
		setMaximumSize(dimensions);
		setPreferredSize(dimensions);
	}
	
	/*
	 * Progress-Listener
	 */
	public void progress (ProgressMessage e) {
		setStatusText( e.getMessage() );
		progressBar.setValue(e.getPercent());
	}
	
	/**
	 * Setzt den Text im Progressbar.
	 * Jeder Frame implementiert dies.
	 */
	protected abstract void setStatusText (String text);
	
	protected String getDemoLabel () {
		return Messages.getString("main.demoversion");
	}
}

package de.talvano.zensus.gui.dialogs;

import SourceFile.Application;
import SourceFile.SwingHelpers;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Ansatz fuer einen allgemeinen Dialog, der den Standard von Zensus erfuellt. Erbt von
 * {@link AbstractDialog}.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ZensusDialog extends AbstractDialog
{

	/**
	 * Standard Konstruktor.  Initialisiert den Titel, indem die Title Methode gerufen wird.
	 */
	public ZensusDialog()
	{
		// createTitle is called from the constructor, before subclass fields are initialized, so
		// implementations must not rely on their own instance fields.
		this("");
		setTitle(createTitle());
	}

	/**
	 * @param sTitle Fenstertitel
	 */
	public ZensusDialog(String sTitle)
	{
		// Uses the main frame from Application as owner.
		super(sTitle, Application.getMainFrame());
	}

	/**
	 * @param pDlgTitle Fenstertitel.
	 * @param pOwner    Vaterdialog.
	 * @param pModal    Modal oder nicht.
	 */
	public ZensusDialog(String pDlgTitle, Dialog pOwner, boolean pModal)
	{
		super(pDlgTitle, pOwner, pModal);
	}

	/**
	 * @param pDlgTitle Fenstertitel.
	 * @param pOwner    Vaterframe.
	 * @param pModal    Modal oder nicht.
	 */
	public ZensusDialog(String pDlgTitle, Frame pOwner, boolean pModal)
	{
		super(pDlgTitle, pOwner, pModal);
	}

	/**
	 * @param pDlgTitle Fenstertitel.
	 * @param pOwner    Vaterframe.
	 */
	public ZensusDialog(String pDlgTitle, Frame pOwner)
	{
		super(pDlgTitle, pOwner);
	}

	/**
	 * Liefert den Titel, den der Standard-Konstruktor setzt.
	 * @return Dialogtitel.
	 */
	public abstract String createTitle();

	/**
	 * pack must run before centering, so the window size is known when it is positioned.
	 */
	public void packAndCenter()
	{
		pack();
		SwingHelpers.centerWindow(this);
	}
}

/*
 * Reads the panel's import file, starting from the panel's current encoding, and writes what it
 * finds back into the panel's charsetState, using the source priority to decide what may replace
 * the current value. A byte order mark is stored as DETECTED. A content guess is stored only where
 * GUESS is still allowed. A conflicting result is put to the user in a dialog after the read
 * finishes.
 */
package SourceFile;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CharsetDetectTask
		extends
			AbstractFileReadStep {

	/**
	 * parent panel
	 */
	final ColumnAssignPanel owner;

	CharsetDetectTask(final ColumnAssignPanel owner,
					  final Consumer<String> validator) {
		super(validator, ((ImportData) owner.data).getFile(), (TextEncoding) owner.charsetState.getValue());

		this.owner = owner;
	}


	@Override
	protected boolean shouldKeepEncoding() {
		// The encoding is kept once its source is above GUESS, that is USER or DETECTED.
		return !this.owner.charsetState.canBeSetBy(ValueSource.GUESS);
	}


	@Override
	protected void onBomFound(@NotNull final TextEncoding c) {
		this.owner.charsetState.setValue(ValueSource.DETECTED, c);
	}


	@Override
	protected TextEncoding resolveConflict(@NotNull final TextEncoding oldEnc,
							@NotNull final TextEncoding newEnc) {
		// The dialog runs only after the task finishes. If the user confirms, the new encoding is
		// stored as USER and a fresh detection run starts with it.
		addVolatileFinishedListener(() -> {
			if (SwingHelpers.showConfirmDialog("Zeichensatz wählen",
				"<html><p>" + "Die automatische Erkennung hat einen von der aktuellen Auswahl abweichenden Zeichensatz ermittelt:<br>"
						+ "<br>" + " - aktuelle Auswahl: " + oldEnc + "<br>" + " - automatisch erkannt: "
						+ HtmlTags.wrapBold(newEnc.toString()) + "<br>" + "" + "<br>"
						+ "Soll der automatisch erkannte Zeichensatz verwendet werden?</p></html>"))

			{
				this.owner.charsetState.setValue(ValueSource.USER, newEnc);
				this.owner.startDetection();
			}
		});

		// do nothing until the user confirms the new encoding
		return oldEnc;
	}


	@Override
	protected void onEncodingDetected(@NotNull final TextEncoding c) {
		this.owner.charsetState.setIfAllowed(ValueSource.GUESS, c);
	}
}

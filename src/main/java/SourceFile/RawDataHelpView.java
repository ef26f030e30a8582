/*
 * Info section whose first, second and fourth texts are looked up through Messages, while the
 * third is a fixed string passed as given.
 */
package SourceFile;

/**
 * The help tab of the raw data page: a read-only text about the raw data views beside it.
 */
public class RawDataHelpView extends InfoSection {

	public RawDataHelpView() {
		super(Messages.getString("questorpro.rawdatahelpview.text"), Messages.getString("questorpro.rawdatahelpview.bt"),
				"Hilfe", Messages.getString("questorpro.rawdatahelpview.tt"));
	}
}

/*
 * Lists the layouts for number questions. Each label is read from Messages when the enum class
 * loads. availableModes and fromRecoFlag depend on Initializer.isProEdition(), which decides
 * whether the RECO layouts are offered.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum NumberQuestionLayout {

	MATRIX( 	"matrix",
					Messages.getString( "numberquestionlayout.matrix" ) ),
	RECO( 		"reco",
					Messages.getString( "numberquestionlayout.reco" ) ),
	RECO_BELOW( "reco_below",
					Messages.getString( "numberquestionlayout.reco_below" ) );

	private String key;
	private String label;

	private static List<NumberQuestionLayout> cachedModes;

	NumberQuestionLayout( @NonNls String key, String label ) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public static NumberQuestionLayout fromKey( @NonNls String key ) {
		for( NumberQuestionLayout layout : values() ) {
			if( layout.getKey().equals( key ) ) {
				return layout;
			}
		}
		return null;
	}

	/**
	 * The list is built on the first call and then kept, so the edition is checked only once. It
	 * always holds MATRIX, and adds RECO and RECO_BELOW for the pro edition.
	 */
	public static synchronized List<NumberQuestionLayout> availableModes() {
		if( cachedModes == null ) {
			List<NumberQuestionLayout> modes = new ArrayList<NumberQuestionLayout>();
			modes.add( NumberQuestionLayout.MATRIX );
			if( Initializer.isProEdition() ) {
				modes.add( NumberQuestionLayout.RECO );
				modes.add( NumberQuestionLayout.RECO_BELOW );
			}
			cachedModes = Collections.unmodifiableList( modes );
		}
		return cachedModes;
	}


	/**
	 * Results by case: reco true gives RECO, false with pro edition also gives RECO, and false
	 * without pro edition gives MATRIX.
	 */
	public static NumberQuestionLayout fromRecoFlag( boolean reco ) {
		if( !reco && !Initializer.isProEdition() ) {
			return MATRIX;
		} else {
			return RECO;
		}
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * True for both RECO and RECO_BELOW.
	 */
	public boolean isReco() {
		return this == RECO || this == RECO_BELOW;
	}
}

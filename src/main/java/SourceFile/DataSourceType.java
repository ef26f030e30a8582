package SourceFile;

import java.util.ArrayList;
import java.util.List;

public enum DataSourceType {
	PLAUSI(3000, DataVariant.AFTER_PLAUSI_DATA.toString()),
	NORMAL(1000, DataVariant.ORIGINAL_DATA.toString()),
	KLAUS_REASON(900, "Bepunktungsnotizen"),
	INPUT(200, "Input");

	/**
	 * Used by getLabel in SurveyParticipation when no source is given.
	 */
	public static final DataSourceType DEFAULT = PLAUSI;

	int weight;
	String label;
	DataSourceType( int aWeight, String label) {
		weight = aWeight;
		this.label = label;
	}

	/**
	 * Returns null when no constant has that exact weight.
	 */
	public static DataSourceType fromWeight( int aWeight) {
		for ( DataSourceType dst: values()) {
			if ( dst.weight == aWeight)
				return dst;
		}
		return null;
	}

	/**
	 * Returns every type lighter than the threshold, followed by the threshold itself; for NORMAL
	 * (1000) this gives KLAUS_REASON, INPUT, NORMAL in declaration order.
	 */
	public static List<DataSourceType> upTo( DataSourceType aThreshold) {
		List<DataSourceType> result = new ArrayList<>();
		for ( DataSourceType dst: values()) {
			if ( dst.weight < aThreshold.weight)
				result.add( dst);
		}
		result.add( aThreshold);
		return result;
	}

	public int getWeight () {
		return this.weight;
	}

	/**
	 * Same as {@link #getWeight()}: the layer's number in the database.
	 */
	public int getLayer () {
		return this.weight;
	}

	/**
	 * Same as {@link #getWeight()}.
	 */
	public int toWeight () {
		return this.weight;
	}

	/**
	 * Same as {@link #getWeight()}: the highest layer a query over this source reads.
	 */
	public int getMaxLayer () {
		return this.weight;
	}

	public String getLabel() {
		return label;
	}
}

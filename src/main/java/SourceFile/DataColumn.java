/*
 * Adapts ImportColumn, whose type parameters run source then entity, for subclasses that declare
 * them entity then source. Each ImportColumn hook delegates straight to its counterpart with the
 * same arguments.
 */
package SourceFile;

import java.util.List;

/**
 * An import column declared with the entity type first. Its columns read the value from the row
 * with getValueFromRow, check and take an imported value with setValue and show the entity's
 * value with getValue; these are the import's formatSource, validate and formatValue.
 *
 * @param <R> the created entity
 * @param <S> the source row
 */
public abstract class DataColumn<R, S> extends ImportColumn<S, R> {

	public abstract String getValueFromRow(S source);

	/**
	 * @return the error message, or {@code null} if the value is valid
	 */
	public abstract String setValue(String value, R entity, List<R> values);

	public abstract String getValue(R entity);

	@Override
	public String formatSource(S source) {
		return getValueFromRow(source);
	}

	@Override
	public String validate(String value, R entity, List<R> values) {
		// Validation runs setValue, so in a subclass such as CustomFieldColumn2 a value that
		// passes the checks is already written to the entity.
		return setValue(value, entity, values);
	}

	@Override
	public String formatValue(R entity) {
		return getValue(entity);
	}
}

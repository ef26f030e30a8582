package SourceFile;

import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * holds a value together with its source; the value can only be overwritten
 * by a value from a source of equal or higher priority
 *
 * @param <T>
 *            type being stored
 */
public class SourcedValue<T> {

	/**
	 * the actual current value
	 */
	private T				value;

	/**
	 * the source of the current value
	 */
	private ValueSource	source	= ValueSource.DEFAULT;


	public SourcedValue(T initValue) {
		this.value = initValue;
	}


	/**
	 * get the current value
	 *
	 * @return the value
	 */
	public T getValue() {
		return this.value;
	}


	/**
	 * get the currently stored value only if the source priority is higher or
	 * equal to the given minimum
	 *
	 * @param min
	 *            the source priority
	 * @return the contained value or Optional.empty()
	 */
	public Optional<T> getValueFrom(final ValueSource min) {
		// Empty for a null value as well as for a lower source.
		return this.source.ordinal() >= min.ordinal() && this.value != null ? Optional.of(this.value) : Optional
				.empty();
	}


	/**
	 * set a new value
	 *
	 * @param source
	 *            the source of this value
	 * @param newValue
	 *            new value to be stored
	 */
	public void setValue(ValueSource source, T newValue) {
		// A lower source throws; use setIfAllowed or canBeSetBy when the outcome is not certain.
		if (source.ordinal() < this.source.ordinal()) {
			throw new IllegalArgumentException(source.name() + " can not overwrite " + this.source.name()
					+ "\nCheck StateValue.canSet(ValueSource) before setting a value.");
		}

		this.value = newValue;
		this.source = source;
	}


	/**
	 * check if the given value source has higher or equal priority
	 *
	 * @param source
	 *            the source of a value
	 * @return true if the priority of the given source is higher or equal to
	 *         the source of the currently stored value
	 */
	public boolean canBeSetBy(final @NotNull ValueSource source) {
		return source.ordinal() >= this.source.ordinal();
	}


	/**
	 * the current source of the stored value
	 *
	 * @param source
	 *            the possible source
	 * @return true if the currently stored value is not null and was set by
	 *         the given source
	 */
	public boolean isSetBy(final @NotNull ValueSource source) {
		// Exact source only, and false for a null value.
		return source.ordinal() == this.source.ordinal() && this.value != null;
	}


	@Override
	public String toString() {
		return new ToStringBuilder(this).append("valueType", ClassUtils.getSimpleName(this.value))
										.append("value", this.value)
										.append("source", this.source)
										.toString();
	}


	/**
	 * set a new value if the source priority is higher or equal to the one of
	 * the old value, see {@link #canBeSetBy(ValueSource)}
	 *
	 * @param source
	 *            the source of this value
	 * @param newValue
	 *            new value to be stored
	 */
	public void setIfAllowed(final ValueSource source,
							 final T newValue) {
		if (!canBeSetBy(source)) {
			return;
		}
		setValue(source, newValue);
	}
}

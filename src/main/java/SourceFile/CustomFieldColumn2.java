/*
 * Binds one of a participant's five free text fields, chosen by a 1-based index, to an import
 * table column. setValue truncates the input, checks it against the optional list of allowed
 * values, and lets an existing participant with the same pseudonym refuse the change. Only then
 * does it write the field. getValue reads the field back from the action's participant, and
 * getValueFromRow reads it from a source participant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;

/**
 * Tabellenspalte für ein freies Feld
 */
class CustomFieldColumn2 extends DataColumn<ActionKind, Participant>
{
	/**
	 * Wraps each value in double quotes for error messages, so a becomes "a".
	 */
	private static final Function<String, String> QUOTE_FUNCTION = s -> StringUtils.wrap (s, "\"");
	/**
	 * This is the 1-based position of the free field. It is passed to getFreeValue for source rows
	 * and to the switches below for entities.
	 */
	private final int columnIndex;
	private final String columnName;
	/**
	 * Null means there is no restriction and also makes the column editable. A non-null list is
	 * matched with exact, case-sensitive equality.
	 */
	private final List<String> allowedValues;

	@Override
	public String setValue (String value, ActionKind act, List<ActionKind> inputData)
	{
		// Truncation happens before validation, so the allowed-value check sees the stored text.
		value = Stuff.truncate (value, getMaxLength (), true);
		String msg = validateAllowedValue (value, allowedValues);
		// Returns an HTML-formatted message naming the column; nothing is stored on failure.
		if (msg != null)  return String.format (
				"Der Wert f\u00FCr \"%s\" ist ung\u00FCltig." +
				"<br>Grund: %s", columnName, msg);

		// If a participant already exists for the pseudonym, it may veto the change of this free
		// field.
		final Participant existing = Participant.findByToken (act.getPseudonym (), act.getParticipant ().getProject ());
		if (existing != null)
		{
			// The veto check gets the already truncated value, so it judges exactly what would be
			// stored.
			final String error = existing.checkFreeValueChange (columnIndex, value);
			if (error != null)  return error;
		}

		// Only indexes 1 to 5 map to a field; any other index stores nothing yet still returns
		// null.
		switch (columnIndex)
		{
			// The value is written into the action's participant, not into the existing
			// participant found above.
			case 1: act.getParticipant ().free1 = value; break;
			case 2: act.getParticipant ().free2 = value; break;
			case 3: act.getParticipant ().free3 = value; break;
			case 4: act.getParticipant ().free4 = value; break;
			case 5: act.getParticipant ().free5 = value; break;
		}
		return null;
	}

	public CustomFieldColumn2 (final int columnIndex, final String columnName, List<String> allowedValues)
	{
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.allowedValues = allowedValues;
	}

	/**
	 * Builds a comma-joined list of quoted values, for example ["a","b"] becomes "a","b".
	 */
	protected String joinQuoted (final Collection<String> values)
	{
		return StreamEx.of (values).map (QUOTE_FUNCTION).joining (",");
	}

	@Override
	public String getValueFromRow (final Participant v)
	{
		return v.getFreeValue (columnIndex);
	}

	@Override
	public String getTitle ()
	{
		return columnName;
	}

	@Override
	public String getValue (final ActionKind act)
	{
		switch (columnIndex)
		{
			case 1: return act.getParticipant ().free1;
			case 2: return act.getParticipant ().free2;
			case 3: return act.getParticipant ().free3;
			case 4: return act.getParticipant ().free4;
			case 5: return act.getParticipant ().free5;
		}
		// Reading an index outside 1 to 5 is a programming error, unlike setValue, which ignores
		// it.
		throw new IllegalArgumentException ();
	}

	@Override
	public boolean isEditable ()
	{
		// Columns with a fixed list of allowed values are not freely editable.
		return allowedValues == null;
	}

	@Override
	public int hashCode ()
	{
		// Uses only columnName, which stays consistent with equals because equal objects share it.
		return columnName != null ? columnName.hashCode () : 0;
	}

	@Override
	protected int getMaxLength ()
	{
		// The same limit applies to all five free fields, because it does not depend on
		// columnIndex.
		return 4000;
	}

	/**
	 * A null list means any value is accepted; otherwise the value must match an entry exactly.
	 */
	protected String validateAllowedValue (String value, List<String> list)
	{
		if (list == null)  return null;
		// The check uses List.contains, so a list of "A" and "B" rejects the value "a" and returns
		// Gültige Werte: "A","B".
		if (list.contains (value))  return null;
		return "G\u00FCltige Werte: " + joinQuoted (list);
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null || getClass () != o.getClass ()) return false;
		// The superclass state must also match, and the getClass check above keeps subclasses
		// unequal to this class.
		if (!super.equals (o)) return false;
		CustomFieldColumn2 that = (CustomFieldColumn2) o;
		if (columnIndex != that.columnIndex) return false;
		if (!Objects.equals (columnName, that.columnName)) return false;
		if (!Objects.equals (allowedValues, that.allowedValues)) return false;
		return true;
	}
}

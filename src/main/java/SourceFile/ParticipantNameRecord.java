package SourceFile;

/**
 * Holds one imported row; a field stays null when its column was not assigned or set.
 */
public class ParticipantNameRecord
{
	String idNumber;
	String givenName;
	String lastName;

	String alias;

	/**
	 * Output as names followed by the ID number and the alias, where set
	 *
	 * @return the text
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		// Null fields are left out; for example "Anna Meier (123) " ends with a space.
		builder.append(givenName != null ? givenName + " " : "");
		builder.append(lastName != null ? lastName + " " : "");
		builder.append(idNumber != null ? "(" + idNumber + ") " : "");

		if (alias != null)
		{
			builder.append("[" + alias + "] ");
		}
		return builder.toString();
	}

}

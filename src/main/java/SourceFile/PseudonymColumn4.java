/*
 * Pseudonym column whose import check depends on PseudonymMode. REUSE takes the pseudonym from the
 * preloaded row at the current position. NEW checks form and uniqueness against the auth domain's
 * pseudonyms and earlier CSV rows. UPDATE requires an existing pseudonym, and EXPORT accepts
 * anything. An accepted value is set on the action.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PseudonymColumn4 extends DataColumn<ActionKind, Participant>
{
	private static final Pattern WHITESPACE_PATTERN =
			Pattern.compile ("\\s");
	private Evaluation project;
	private List<Participant> rows;
	private Set<String> existingPseudonyms;
	/**
	 * Holds the prefixed, lower-cased pseudonyms accepted so far; reset clears it.
	 */
	private Set<String> csvPseudonyms = new HashSet<> ();
	private PseudonymMode mode;

	public PseudonymColumn4 (Evaluation project, PseudonymMode mode)
	{
		this.project = project;
		this.mode = mode;
		final AuthDomain domain = AuthDomain.findForEvaluation (project);
		existingPseudonyms = AccessToken.listTextreps (domain);
	}

	public void setRows (List<Participant> rows)
	{
		this.rows = rows;
	}

	@Override
	public boolean isDisplayed ()
	{
		return mode.needsNewValues ();
	}

	@Override
	public String getValueFromRow (Participant v)
	{
		return v.getPseudonymText ();
	}

	@Override
	public String setValue (String pseudonym, ActionKind act, List<ActionKind> inputData)
	{
		switch (mode)
		{
			case REUSE_PSEUDONYMS:
				// Uses the row at index inputData.size(). For example, with 3 prior actions and 5
				// rows, row 3 is used; with no such row the pseudonym becomes empty.
				if (rows != null && rows.size () > inputData.size ())
					pseudonym = rows.get (inputData.size ()).getPseudonymText ();
				else
					pseudonym = "";
				break;

			case NEW_PSEUDONYMS:
			{
				// A blank value returns before setPseudonym, so the action's pseudonym stays
				// unchanged.
				if (Stuff.isEmpty (pseudonym, true)) return null;

				if (Messages.equalsLoosely (pseudonym, "vorschau"))
					return "Dieses Pseudonym darf nicht verwendet werden.";

				if (WHITESPACE_PATTERN.matcher (pseudonym).find ())
				{
					return "Das Pseudonym darf keine Leerzeichen enthalten.";
				}

				if (pseudonym.length () > 30)
					return "Das Pseudonym darf nicht l\u00E4nger als 30 Zeichen sein.";

				// The key is the project-prefixed ID in locale lower case, so "Abc" and "abc"
				// collide.
				final String lower = Messages.toLowerCaseLocale (
						Participant.prefixedId (project, pseudonym));
				if (existingPseudonyms.contains (lower)) return
						"Dieses Pseudonym ist bereits vergeben.";

				if (csvPseudonyms.contains (lower)) return
						"Dieses Pseudonym ist mehrfach in der CSV-Datei vorhanden.";
				// The key is recorded only after every check has passed, so a rejected value does
				// not block later rows.
				csvPseudonyms.add (lower);
				break;
			}

			case UPDATE:
			{
				if (Stuff.isEmpty (pseudonym, true))
					return "Das Pseudonym darf nicht leer sein.";

				if (Messages.equalsLoosely (pseudonym, "vorschau"))
					return "Dieses Pseudonym darf nicht verwendet werden.";

				final String lower = Messages.toLowerCaseLocale (
						Participant.prefixedId (project, pseudonym));
				if (!existingPseudonyms.contains (lower)) return
						"Dieses Pseudonym existiert gar nicht.";
				break;
			}

			case EXPORT:
			default:
				break;
		}

		act.setPseudonym (pseudonym);
		return null;
	}

	@Override
	public String getValue (ActionKind act)
	{
		final String v = act.getPseudonym ();
		// A blank pseudonym is shown as "<neu>"; any other value is shown trimmed.
		return Stuff.isEmpty (v, true) ? "<neu>" : v.trim ();
	}

	@Override
	public String getTitle ()
	{
		return Messages.getString ("tablemodelparticipant.colname.pseudonym");
	}

	@Override
	public void reset ()
	{
		csvPseudonyms.clear ();
	}
}

/*
 * Holds the column values of a portal account row and hashes the plain-text password at
 * construction, using the algorithm the account type selects. Equality rests only on the database
 * id, so an instance without an id equals only itself.
 */
package SourceFile;

import org.mindrot.jbcrypt.BCrypt;
import de.talvano.common.Stuff;

import java.io.Serializable;

public class PortalAccount2 implements Serializable
{

	Area2 fach;
	Integer id;
	String login;
	String passwordHash;
	String displayName;
	String emailAddress;
	AccessType accountType;

	PortalAccount2()
	{
	}

	public PortalAccount2(final String login, final String passwortKlar, final String displayName,
						  final String emailAddress, final AccessType accountType,
						  final Area2 area)
	{
		this.displayName = displayName;
		this.login = login;
		// Hashes with the accountType parameter, so a null type fails here with a
		// NullPointerException.
		passwordHash = hashPassword(passwortKlar, accountType);
		this.emailAddress = emailAddress;
		this.accountType = accountType;
		fach = area;
	}

	public static String hashPassword(final String passwortKlar, final AccessType at)
	{
		HashAlgorithm algo = at.getHashAlgorithm();
		return switch (algo){
			// Each call draws a fresh salt, so the same password gives a different hash string
			// every time.
			case BCRYPT -> BCrypt.hashpw(passwortKlar, BCrypt.gensalt());
			// Both HMAC settings go through the same encode call; this method makes no distinction
			// between them.
			case HMAC_MD5, HMAC_SHA1 -> Stuff.getInstance().encode(passwortKlar);
		};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof PortalAccount2))
			return false;

		if (id == null)
			return false;

		final PortalAccount2 that = (PortalAccount2) o;

		if (!id.equals(that.id))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return id != null ? id.hashCode() : 0;
	}
}

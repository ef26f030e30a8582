/*
 * API-account variant of the user edit panel. It supplies the titles, hints and labels for login,
 * key and access type, and offers a copy button for the key. Logins are normalized by trimming
 * them and passing them to PortalAccount.withPrefix with the current database. API_V3 is the only
 * access type unless feature API_V2 is allowed, in which case API_V2 is offered as well. When a
 * new account is saved, its call allowlist is seeded with the test action's name.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.NotNull;

class ApiAccountSettings extends UserEditPanel
{
	/**
	 * Shared static arrays are returned as they are. API_V3 comes first in both arrays.
	 */
	private static final AccessType[] defaultAccessTypes = new AccessType[]{AccessType.API_V3};
	private static final AccessType[] extendedAccessTypes = new AccessType[]{AccessType.API_V3, AccessType.API_V2};

	public ApiAccountSettings(boolean create)
	{
		super(create);
	}

	@Override
	public String getTitle()
	{
		return "API-Konto";
	}

	@Override
	public String getPasswordLabel()
	{
		return "API-Schlüssel";
	}

	@Override
	public String getLoginHint()
	{
		return "Bei der Anmeldung mit diesem Konto wird der hier gewählte Login als Kontoname verwendet. Die Angabe ist notwendig. Der Login muss projektweit einmalig sein und darf nicht identisch mit dem Kontonamen eines Portal-Kontos sein.";
	}

	@Override
	public String getPasswordHint()
	{
		return "Der API-Schlüssel kann ein beliebiger Text mit Sonderzeichen sein und fungiert als Passwort. Die Angabe ist notwendig. Wir empfehlen den API-Schlüssel so zu wählen, dass er dem Schutzbedarf der abrufbaren Daten gerecht wird. Das heißt, je höher der Schutzbedarf ist, desto länger und komplexer sollte der API-Schlüssel sein.";
	}

	@Override
	public String getAccessHint()
	{
		return "Die Zugangsart bestimmt, welche Verschlüsselungsmethode für die Kommunikation mit der API verwendet wird.\n\nVersion 2 verwendet die inzwischen als veraltet geltende Verschlüsselungsmethode HMAC-MD5. Ab Version 3 kommt die aktuellere und als sicherer geltende Verschlüsselungsmethode HMAC-SHA1 zum Einsatz. Version 3 wird empfohlen und ist standardmäßig eingestellt.\n\nHinweis: Version 2 lässt sich im nebenstehenden Aufklappmenü auswählen, weil die Koordination das Feature \"Zugriff auf API per HMAC-MD5 möglich\" aktiviert hat.";
	}

	@Override
	public String getEmptyPasswordMessage()
	{
		return "API-Schlüssel darf nicht leer sein.";
	}

	@Override
	public boolean isShowCopyButton()
	{
		return true;
	}

	@Override
	protected AccessType[] getAvailableAccessTypes()
	{
		// The feature is checked on every call, so the offered types follow the current feature
		// state.
		return Initializer.isFeatureAllowed(Feature.API_V2) ? extendedAccessTypes : defaultAccessTypes;
	}

	@Override
	@NotNull
	protected String normalizeLogin(@NotNull String s)
	{
		// Surrounding whitespace is trimmed first, so it never reaches withPrefix.
		return PortalAccount.withPrefix(s.trim(),Application.getDatabase());
	}

	@Override
	public void onSaved(PortalAccount acc)
	{
		super.onSaved(acc);

		// Only newly created accounts get the seed, so editing an existing account keeps its
		// allowlist. RightsColumn shows the seeded test action name as the account's rights.
		if (createMode)
		{
			acc.setAttribute("api_call_allowlist",ApiActions.testAction.getName());
			// Saves again so the attribute set after super.onSaved is persisted.
			acc.save();
		}
	}
}

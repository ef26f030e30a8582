/*
 * Access-password send type for all known participants. getParticipantFilter returns ALL, which
 * the inherited ParticipantMailStep editor stores as the job's filterType.
 */
package SourceFile;

public class KnownAccessPasswordSendType extends AccessPasswordSendType
{
	@Override
	public String getKey()
	{
		return "send_access_password_known";
	}

	@Override
	public String getName()
	{
		return "Zugangskennworte versenden";
	}

	@Override
	public String getToolbarId()
	{
		return "tb_send_access_passwords";
	}

	@Override
	public String getDescription()
	{
		return "Versendet Zugangskennworte an alle bekannten Befragten";
	}

	@Override
	ParticipantSelection getParticipantFilter()
	{
		return ParticipantSelection.ALL;
	}
}

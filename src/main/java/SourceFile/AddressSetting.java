/*
 * Configures the cover-letter address field through the FieldSetting base class. It supplies the
 * field's labels and a default text that formatAddress builds from the participant address fields
 * the evaluation uses.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Panel for configuring the address field and its placement.
 */
public class AddressSetting extends FieldSetting {

	public AddressSetting(Evaluation data, StampFieldTarget target) {
		super(data, "Adressfeld", target);
	}

	@Override
	protected String getFieldLabel() {
		return "Adressfeld";
	}

	@Override
	protected String getResetLabel() {
		return "Auf DIN-Werte setzen";
	}

	@Override
	protected String getDefaultText() {
		return formatAddress(getPaper());
	}

	/**
	 * Formats a normative address.
	 */
	@NotNull
	public static String formatAddress(Evaluation data) {
		// Participant types that are not personalized get an empty address, so no address entries
		// are produced at all.
		if (!data.getParticipantType().isPersonalized()) {
			return "";
		}

		StringBuilder text = new StringBuilder();

		if (data.usesAddressField(ParticipantField.FIRSTNAME)) {
			text.append(Messages.getDdValueFormatted(SettingSupport.firstNameVar, true));
			text.append(" ");
		}
		if (data.usesAddressField(ParticipantField.LASTNAME)) {
			text.append(Messages.getDdValueFormatted(SettingSupport.lastNameVar, true));
		}

		// The line break after the name is added only when a first or last name was written, so
		// the address never starts with a blank line.
		if (text.length() > 0) {
			text.append("\n");
		}

		boolean usesNo = data.usesAddressField(ParticipantField.HOUSENUMBER);
		if (data.usesAddressField(ParticipantField.STREET)) {
			text.append(Messages.getDdValueFormatted(SettingSupport.streetVar, true));
			// Street and house number share one line. With both in use the text reads street,
			// space, number, newline; without a house number the street ends its own line.
			if (usesNo) {
				text.append(" ");
			} else {
				text.append("\n");
			}
		}

		if (usesNo) {
			text.append(Messages.getDdValueFormatted(SettingSupport.houseNumberVar, true));
			text.append("\n");
		}

		if (data.usesAddressField(ParticipantField.ZIPCODE)) {
			text.append(Messages.getDdValueFormatted(SettingSupport.zipCodeVar, true));
			text.append(" ");
		}
		if (data.usesAddressField(ParticipantField.CITY)) {
			text.append(Messages.getDdValueFormatted(SettingSupport.cityVar, true));
		}

		return text.toString();
	}
}

/*
 * Three participant colors, each tying together a stable code, an AWT color and a localized label.
 * Lookups lead from any of the three back to the constant. The color and code lookups return null
 * when nothing matches, while the label lookup falls back to GREY.
 */
package SourceFile;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public enum ParticipantColor {
	RED("RED", new Color(0xFF, 0x00, 0x00), Messages.getString("color.red")),
	GREEN("GREEN", new Color(0x00, 0xFF, 0x00), Messages.getString("color.green")),
	GREY("GREY", new Color(0x96, 0x96, 0x96), Messages.getString("color.grey"));

	@NonNls
	private final String code;
	private final Color color;
	private final String label;

	private ParticipantColor(@NonNls String code, Color color, String label) {
		this.code = code;
		this.color = color;
		this.label = label;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Uses Color.equals, which also compares alpha; for example, new Color(255, 0, 0) matches RED.
	 */
	public static ParticipantColor fromColor(Color color) {
		for (ParticipantColor pc : ParticipantColor.values()) {
			if (pc.color.equals(color)) {
				return pc;
			}
		}

		return null;
	}

	public static ParticipantColor fromCode(String code) {
		for (ParticipantColor pc : ParticipantColor.values()) {
			if (pc.code.equals(code)) {
				return pc;
			}
		}

		return null;
	}

	/**
	 * Labels come out in declaration order, so the index of each label equals the ordinal of its
	 * constant.
	 */
	public static String[] getLabels() {
		String[] s = new String[ParticipantColor.values().length];
		for (int i = 0; i < ParticipantColor.values().length; i++) {
			s[i] = ParticipantColor.values()[i].label;
		}
		return s;
	}

	/**
	 * An unmatched label yields GREY instead of null, unlike the color and code lookups.
	 */
	public static ParticipantColor fromLabel(String label) {
		for (ParticipantColor pc : ParticipantColor.values()) {
			if (pc.label.equals(label)) {
				return pc;
			}
		}

		return ParticipantColor.GREY;
	}

}

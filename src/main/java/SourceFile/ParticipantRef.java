/*
 * Row reference for the gate import that prints the participant's display name when one is set,
 * and the stored number otherwise.
 */
package SourceFile;

public class ParticipantRef {

	private Participant participant;
	private Integer number;

	@Override
	public String toString() {
		return participant != null ? participant.getDisplayName(participant.getProject()) : String.valueOf(number);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}

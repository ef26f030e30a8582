/*
 * Holds start and end times and gives their span in whole seconds.
 */
package SourceFile;

import java.util.Date;

class ParticipantTimes
{
	Date	start;
	Date	end;

	long durationSeconds()
	{
		final long ms = end.getTime() - start.getTime();
		return ms / 1000;
	}
}

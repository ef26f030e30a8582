/*
 * Config for known-participant mail jobs, stored as JSON through JobConfigJson. It holds the wave,
 * the selection id, optional explicit participant ids, and the ids excluded after a mail went out.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

public class ParticipantTaskSettings extends JobConfig
{
	public Integer waveNumber;
	public Integer filterType;
	public List<Integer> participantIds;

	private List<Integer> excludedIds;

	public static ParticipantTaskSettings deserialize(String config)
	{
		return JobConfigJson.fromJson2(ParticipantTaskSettings.class, config);
	}

	public static String serialize(ParticipantTaskSettings participantTaskSettings1)
	{
		return JobConfigJson.toJson2(participantTaskSettings1, ParticipantTaskSettings.class);
	}

	public void setWaveNumber(Integer approvedWave)
	{
		this.waveNumber = approvedWave;
	}

	public void setFilterType(Integer filterType)
	{
		this.filterType = filterType;
	}

	public void addExcludedId(Integer id)
	{
		if (excludedIds == null)
		{
			excludedIds = new ArrayList<>();
		}

		excludedIds.add(id);
	}

	/**
	 * Returns null when no ids are stored. Example: ids [3, 5, 7] with excluded [5] load
	 * participants 3 and 7.
	 */
	public List<Participant> getParticipants()
	{
		if (participantIds == null)
		{
			return null;
		}

		return StreamEx.of(participantIds).map(Participant::loadFromDB2).remove(this::isExcluded).toList();
	}

	private boolean isExcluded(Participant participant)
	{
		if (excludedIds == null)
		{
			return false;
		}

		// A null loaded participant is never excluded, so it stays in the result.
		return participant != null && excludedIds.contains(participant.getParticipantId());
	}
}

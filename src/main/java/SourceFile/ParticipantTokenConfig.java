package SourceFile;

import java.util.List;

/**
 * Job config for token mails: the chosen events, the recipient addresses, whether sends are
 * logged, and the mail's subject, body and copy addresses.
 */
public class ParticipantTokenConfig extends JobConfig {
	
	public List<Integer> eventIds;
	public List<String> recipients;
	public boolean saveToLog;
	public String subject;
	public String body;
	public List<String> ccAddresses;

	public static ParticipantTokenConfig fromJson(String json) {
		return JobConfigJson.fromJson2(ParticipantTokenConfig.class, json);
	}

	public static String toJson(ParticipantTokenConfig config) {
		return JobConfigJson.toJson2(config, ParticipantTokenConfig.class);
	}
	

	

}

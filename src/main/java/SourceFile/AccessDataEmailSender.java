/*
 * Sends access-data emails for the whole current project rather than one course, and records a
 * questionnaire for every survey each participant has selected. The course-less base constructor
 * makes the base use the current database project and skip its email check.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.logging.Logger;

public class AccessDataEmailSender extends AccessDataEmailBase {
	private static final Logger logger = Logger.getLogger(AccessDataEmailSender.class.getName());

	AccessDataEmailSender(ProcessFlag sender) {
		super(null, sender);
	}

	@Override
	public String fillTemplate(Participant data, String body) {
		final String withPseudonymUrl = replacePseudonymUrl(data,SettingSupport.fillProject(body, getProject()));
		String filledGroups = SettingSupport.fillGroups(data, getProject(), withPseudonymUrl);

		// In survey-based projects the first selected survey's fields are filled too, so the
		// participant must have at least one selected survey, or get(0) throws.
		if (usesUnencodedLinks()) {
			filledGroups = SettingSupport.fillSurveyFields(data.getSelectedSurveys().get(0), data, filledGroups);
		}

		return filledGroups;
	}

	@Override
	public String fillRecipientTemplate(Participant data, String body) {
		String filledGroups = SettingSupport.fillGroups(data, getProject(), body);
		filledGroups = SettingSupport.fillProject(filledGroups, getProject());
		if (usesUnencodedLinks()) {
			filledGroups = SettingSupport.fillSurveyFields(data.getSelectedSurveys().get(0), data, filledGroups);
		}
		return filledGroups;
	}

	public boolean usesUnencodedLinks() {
		return getProject().getOptions().isSurveyBased();
	}

	@Override
	public void sendMail(Participant data) {
		if (getSender() == null) {
			return;
		}
		// One timestamp is shared by all of this participant's selected surveys; each survey is
		// saved right after its questionnaire is added.
		final Timestamp deliveredAt = new Timestamp(System.currentTimeMillis());
		for (Course item : data.getSelectedSurveys()) {
			item.addQuestionnaire(data, getSender(), deliveredAt);
			item.save();
		}
	}

	@Override
	public void skipMail(Participant data) {
	}
}

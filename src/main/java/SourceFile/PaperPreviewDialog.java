/*
 * Paper preview dialog. It creates an offline course and builds a login URL from a preview access
 * token. It also makes sure a participant exists for that token, with no votes left over from an
 * earlier preview. When the dialog closes, PreviewDialog queues the PurgeQuestionnaireTask
 * returned here.
 */
package SourceFile;

/**
 * {@link PreviewDialog} whose link is a login URL for a preview participant.
 */
class PaperPreviewDialog extends PreviewDialog
{
	PaperPreviewDialog(String title)
	{
		super(title);
	}

	@Override
	public DeletePreviewCodeJob createTask()
	{
		return new PurgeQuestionnaireTask();
	}

	@Override
	String buildLink(Course paper)
	{
		// The key is derived from the database id alone, not from the course, and storePreview
		// looks up the participant through it.
		previewKey = PasswordUtils.previewPrefix(Application.getDatabase().getId());
		AuthDomain authDomain = AuthDomain.findForCourse(paper);
		AccessToken token = AccessToken.create(previewKey, authDomain, TokenType2.STANDARD);
		storePreview(token);
		return PasswordUtils.getLoginUrl(Application.getDatabase(), token);
	}

	/**
	 * An unknown token gets a new participant with default data. A known participant has every one
	 * of its votes deleted, so each preview starts without answers.
	 */
	private void storePreview(AccessToken accessData)
	{
		Participant participant = Participant.findByPseudonym(accessData, Application.getDatabase());
		if (participant == null)
		{
			Participant.getOrCreateWithPseudonym(Participant.createDefaultData(Application.getDatabase()), accessData);
		}
		else
		{
			for (Integer id : VoteRepository.findRawIdsByParticipant(participant))
			{
				VoteRepository.deleteVote(id);
			}
		}
	}

	@Override
	protected Course createPreviewPaper()
	{
		return Course.createOffline(Application.getDatabase(), "Vorschaubogen");
	}
}

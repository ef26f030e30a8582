package SourceFile;

/**
 * A setting which contains the minimum number of votings needed to generate results in a project.
 * 
 */
class MinVotesSetting extends IntSetting2 {
	MinVotesSetting(String token, String description, int defaultValue, Integer min, Integer max, String caption) {
		super(token, description, defaultValue, min, max, caption);
	}
	
	/**
	 * For unsupported respondent types no minimum applies, whatever value is stored. A null
	 * evaluation falls through to the stored value.
	 */
	@Override
	public int getInt(TextStore context) {
		if (context.getEvaluation() != null) {
			if (!context.getEvaluation().getRespondentType().isSupported())
				return 0; //no minimum for unsupported respondent types
		}
		
		return super.getInt(context);
	}
	
	/**
	 * The value is locked for unsupported respondent types and once the evaluation has answers, so
	 * the threshold cannot change after votes exist. Without an evaluation the value is stored
	 * directly.
	 */
	@Override
	public void setInt(TextStore con, int n) {
		if (con.getEvaluation() != null) {
			if (!con.getEvaluation().getRespondentType().isSupported())
				throw new UnsupportedOperationException("Dies kann für diesen Befragtentyp nicht geändert werden.");
			
			if (con.getEvaluation().hasAnswers())
				throw new UnsupportedOperationException("Für dieses Projekt liegen bereits Bewertungen vor.");
		}
		
		super.setInt(con, n);
	}
}

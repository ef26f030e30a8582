package SourceFile;

/** This class specifies all update types supported by the application. <p/> */
public enum UpdateType {
	/**
	 * Codes are the persisted values that fromCode maps back; code 4 is unused.
	 */
	NONE(0, null, null, null)
	, UNIZENSUS_MANAGING(1, "update-uz.zip", SurveyType2.UNIZENSUS, null)
	, LEGACY_KOORDINATOR(2, null, SurveyType2.UNIZENSUS, "\\n" +
			"Die Koordinationsanwendung wurde in die Verwaltungsanwendung integriert, so\\n" +
			"dass Sie Ihre bisherige Installation der Koordinationsanwendung löschen können.\\n" +
			"In der Verwaltungsanwendung können Sie sich mit Ihren Koordinations-Zugangsdaten\\n" +
			"anmelden, um diesen Aufgabenbereich aufzurufen."
	)
	, LEGACY_PAPER(3, null, SurveyType2.UNIZENSUS, "\\n" +
			"Die Papierverarbeitung wurde in die Verwaltungsanwendung integriert, so dass\\n" +
			"Sie Ihre bisherige Installation der Papierverarbeitung löschen können.\\n" +
			"In der Verwaltungsanwendung finden Sie die entsprechende Perspektive bei\\n" +
			"den \"Nebenperspektiven\"."
	)
	, QUESTOR_PRO_MANAGING(5, "update-qp.zip", SurveyType2.QUESTOR_PRO, null)
	, KLAUS_MANAGING(6, "update-klops.zip", SurveyType2.KLOPS, null)
;

	private int code;
	private String fileName;
	private SurveyType2 product;
	private String message;

	UpdateType(int code, String fileName, SurveyType2 product, String message) {
		this.code = code;
		this.fileName = fileName;
		this.product = product;
		this.message = message;
	}

	/**
	 * Return the integer representing this element.
	 *
	 * @return integer value of this type
	 */
	public int getCode() { return code; }

	/**
	 * The file name for updates of this type or
	 * <code>null</code> if there are none.
	 * <p/>
	 *
	 * @return file name
	 */
	public String getFileName() { return fileName; }

	/**
	 * The product which is to be updated
	 * or
	 * <code>null</code>
	 *
	 * @return product
	 */
	 public SurveyType2 getProduct() { return product; }

	/**
	 * The user message for this type.
	 * <p/>
	 *
	 * @return message or null if none should be shown
	 */
	 public String getMessage() { return message; }


	/**
	 * The update file the server offers for this client type; null if there is none.
	 */
	public String getUpdateFilePath() { return getFileName(); }

	/**
	 * The message the server sends instead of accepting this client type; null if it is accepted.
	 */
	public String getUnavailableMessage() { return getMessage(); }

	/**
	 * The product distribution this client type belongs to.
	 */
	public SurveyType2 getDistributionType() { return getProduct(); }

	/**
	 * toString gives the numeric code, not the constant name.
	 */
	@Override
	public String toString() { return String.valueOf(code); }

	/**
	 * Create an instance from an integer value
	 *
	 * @param code integer value of a type
	 *
	 * @return found type or
	 * <code>null</code>
	 * if not found
	 */
	public static UpdateType fromCode(int code) {
		// Linear search through all constants; with only six that is cheap.
		for (UpdateType t : UpdateType.values()) {
			if (t.code == code) {
				return t;
			}
		}
		// An unknown code returns null, which callers must check.
		return null;
	}
}

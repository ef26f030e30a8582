package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Result codes of a mail dispatch, each paired with a German message for the user.
 */
public enum MailResult2 {
  OK("2000", "Versand erfolgreich ausgelöst"),

  EXCEPTION("2001", "Fehler beim Versand. Bitte sehen Sie im Fehlerprotokoll nach."),
  LINK_EXPIRED("2002", "Authentifizierungsfehler: Ungültiger Zeitparameter"),
  INVALID_HASH("2003", "Authentifizierungsfehler: Signaturprüfung fehlgeschlagen"),
  INVALID_RECIPIENT("2004", "Ungültige Zieladresse"),
  NO_MAIL_SETTING("2005", "Keine E-Mail-Einstellung für das Portal");

  private final String code;
  private final String message;

  MailResult2(String code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * Linear search over the constants; an unknown code returns null, and so does a null code, since
   * equals is called on the constant's own code.
   */
  public static @Nullable MailResult2 fromCode(String code) {
    return StreamEx.of(values())
        .findFirst(it -> it.code.equals(code))
        .orElse(null);
  }

  /**
   * The result named by the portal's reply page, which holds one of the codes; markup around it is
   * ignored. A reply without a known code returns null.
   */
  public static @Nullable MailResult2 fromResponse(String response) {
    if (response == null) {
      return null;
    }
    return fromCode(response.replaceAll("<[^>]*>", "").trim());
  }

  public String getMessage() {
    return message;
  }

  public String getCode() {
    return code;
  }
}

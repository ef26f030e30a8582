/*
 * Dialog that lists tokens, as token text or as shortlink URLs, and optionally a second list of
 * invalid tokens beside them. createContent builds the text areas, and doAction then fills them by
 * consuming the iterators, so createContent must run first. With grouping on, formatTokens writes
 * an underlined header for each run of tokens that share an auth domain.
 */
package SourceFile;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;

public class TokenListPanel extends CancelableDialog {
  public TokenListPanel(
      String title,
      boolean urlMode,
      Iterator<TokenEntry> tokens,
      boolean grouped) {
    // Without an invalid-token iterator only the token area is shown, with no column labels.
    this(title, urlMode, tokens, null, grouped);
  }

  public TokenListPanel(
      String title,
      boolean urlMode,
      Iterator<TokenEntry> tokens,
      Iterator<String> invalidTokens,
      boolean grouped) {
    super(title);
    this.tokens = tokens;
    this.invalidTokens = invalidTokens;
    this.urlMode = urlMode;
    this.grouped = grouped;
  }

  @Override
  public void doAction() {
    // The iterators are used up here, so a second show displays empty lists.
    tokenArea.setText(formatTokens(tokens).toString());
    tokenArea.setEditable(false);
    if (invalidTokens != null) {
      StringBuilder b = new StringBuilder();
      while (invalidTokens.hasNext()) {
        b.append(invalidTokens.next());
        b.append("\n");
      }
      invalidArea.setText(b.toString());
      invalidArea.setEditable(false);
    }
  }

  private StringBuffer formatTokens(Iterator<TokenEntry> entries) {
    AuthDomain lastDomain = null;
    StringBuffer b = new StringBuffer();
    while (entries.hasNext()) {
      TokenEntry w = entries.next();
      if (grouped) {
        AuthDomain domain = w.getTokenRecord().getAuthDomain();
        // A header is written whenever the domain differs from the previous token's, so tokens
        // must arrive sorted by domain to get one header per domain.
        if (lastDomain == null || !lastDomain.equals(domain)) {
          // Two newlines close the previous group before each header except the first.
          if (lastDomain != null) b.append("\n\n");
          // Uses the first course's name, so each domain needs at least one course; e.g. "Math"
          // becomes the line Math followed by the line ----.
          String t = domain.getCourses().get(0).getCourseName();
          b.append(t);
          b.append("\n");
          b.append(StringUtils.repeat("-", t.length()));
          b.append("\n");
        }
        lastDomain = domain;
      }
      if (urlMode) b.append(ShortlinkService.shortlinkUrl(w.getTokenRecord()));
      else b.append(w.getTokenText());
      b.append("\n");
    }
    return b;
  }

  @Override
  public JComponent createContent() {
    MigPanel content = new MigPanel(new LC().fill());
    tokenArea = new JTextArea();
    JScrollPane area = GuiFactory.createScrollPane((Component) tokenArea);
    area.setPreferredSize(UiConstants.SMALL_PANEL_SIZE);
    if (invalidTokens != null) {
      content.add(
          GuiFactory.createLabel2("Hinzugef\u00FCgte Tokens"), new CC().alignX("center"));
      // wrap after the second label puts both text areas on the next row, side by side.
      content.add(
          GuiFactory.createLabel2("Ung\u00FCltige Tokens"), new CC().alignX("center").wrap());
    }
    content.add(area, new CC().grow().push());
    if (invalidTokens != null) {
      invalidArea = new JTextArea();
      JScrollPane invalidPane = GuiFactory.createScrollPane((Component) invalidArea);
      invalidPane.setPreferredSize(UiConstants.SMALL_PANEL_SIZE);
      content.add(invalidPane, new CC().grow().push().wrap());
    }
    return content;
  }

  @Override
  public String getTitle() {
    // The title, and so the action text, differs between token and URL mode.
    if (!urlMode) return Messages.getString("showtokens.ti");
    else return Messages.getString("showtokens.ti.url");
  }

  /**
   * The dialog names its action by its title.
   */
  @Override
  public String getActionText() {
    return getTitle();
  }

  private Iterator<TokenEntry> tokens;
  private Iterator<String> invalidTokens;
  private JTextArea tokenArea;
  private JTextArea invalidArea;
  private boolean urlMode;
  private boolean grouped;
}

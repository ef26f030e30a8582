/*
 * Loads the area-wide mail settings, meaning the mailsetting rows for this area with no user, in
 * name order. Each id is resolved through MailSetting.findById. Saving reports false and deleting
 * does nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

public class MailSettingLoader extends LoadableEntity<Area2, List<MailSetting>> {
  private final List<MailSetting> mailSettings=new LinkedList<>();

  public MailSettingLoader(Area2 fach) {
    super(fach);
  }

  /**
   * Returns the loader's own list, which the next load clears and refills in place.
   */
  public List<MailSetting> getMailSettings() {
    load();
    return mailSettings;
  }

  @Override
  protected void deleteRows(Connection connection) {
    
  }

  @Override
  protected boolean loadData(List<MailSetting> mailSettings) {
    this.mailSettings.clear();


    try(AbstractQuery s
        =Database.statement(
          "SELECT id FROM mailsetting WHERE fachid=? AND benutzerid IS NULL ORDER BY name")) {
      s.setIntParam(1, entity.getId());
      ResultSetWrapper rs=s.executeQuery();
      while(rs.next()) {
        this.mailSettings.add(MailSetting.findById(rs.getInt(1)));
      }
      return true;
    }
  }

  @Override
  protected boolean saveData() {
    return false;
  }
}

/*
 * Static getters and setters for settings that are mostly stored per evaluation, always keyed by
 * Evaluation.getCurrent(), so each call reads or writes whichever evaluation is current at that
 * moment. The workstation value is the exception: it lives in the global Settings store.
 * Workstation and user domain fall back to the COMPUTERNAME and USERDOMAIN environment variables
 * when their stored value is blank. The e-mail source list is kept as one string and converted to
 * and from CommunicationType objects by splitting and joining on "##".
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppSettings
{

  public static boolean isServiceFramework()
  {
    return CampusNetSettings.campusNetUseDsf.get(Evaluation.getCurrent());
  }

  public static void setServiceFramework(boolean val)
  {
    CampusNetSettings.campusNetUseDsf.set(Evaluation.getCurrent(), val);
  }

  public static boolean isImportNormalAccounts()
  {
    return CampusNetSettings.campusNetUsersCanImport.get(Evaluation.getCurrent());
  }

  public static void setImportNormalAccounts(boolean val)
  {
    CampusNetSettings.campusNetUsersCanImport.set(Evaluation.getCurrent(), val);
  }

  public static String getServerUrl()
  {
    return CampusNetSettings.campusNetUrl.getString(Evaluation.getCurrent());
  }

  /**
   * new URL(val) checks the string before anything is stored, so a malformed value throws
   * MalformedURLException and leaves the old setting in place; what gets stored is the URL's
   * toString form, not the raw input.
   */
  public static void setServerUrl(String val) throws MalformedURLException
  {
    CampusNetSettings.campusNetUrl.set(Evaluation.getCurrent(), new URL(val).toString());
  }

  /** CampusNet-Passwort */
  public static String getPassword()
  {
    return CampusNetSettings.campusNetPass.getString(Evaluation.getCurrent());
  }

  /** CampusNet-Passwort */
  public static void setPassword(String pass)
  {
    CampusNetSettings.campusNetPass.set(Evaluation.getCurrent(), pass);
  }

  /** CampusNet-Username */
  public static String getUserName()
  {
    return CampusNetSettings.campusNetUser.getString(Evaluation.getCurrent());
  }

  public static void setUserName(String val)
  {
    CampusNetSettings.campusNetUser.set(Evaluation.getCurrent(), val);
  }

  public static String getWorkstation()
  {
    // Read from the global store rather than per evaluation, so one workstation value applies to
    // every evaluation.
    String ret = Settings.get("campusnet.workstation");

    // A blank stored value counts as not configured; the environment fallback may itself be null
    // when the variable is not set.
    if (Stuff.isBlank(ret))
    {
      return System.getenv("COMPUTERNAME");
    }
    else
    {
      return ret;
    }
  }

  public static void setWorkstation(String val)
  {
    Settings.set("campusnet.workstation", val);
  }

  public static String getUserDomain()
  {
    String domain = CampusNetSettings.campusNetDomain.getString(Evaluation.getCurrent());

    // Same fallback rule as the workstation, except that the stored value belongs to the current
    // evaluation.
    if (Stuff.isBlank(domain))
    {
      return System.getenv("USERDOMAIN");
    }
    else
    {
      return domain;
    }
  }

  public static void setUserDomain(String value)
  {
    CampusNetSettings.campusNetDomain.set(Evaluation.getCurrent(), value);
  }

  /** CampusNet-Auth-Type */
  public static AuthType getAuthType()
  {
    return CampusNetSettings.campusNetAuthType.get(Evaluation.getCurrent());
  }

  /** CampusNet-Auth-Type */
  public static void setAuthType(AuthType val)
  {
    CampusNetSettings.campusNetAuthType.set(Evaluation.getCurrent(), val);
  }

  /** CampusNet-Communication-Types */
  public static List<CommunicationType> getEmailSources()
  {
    List<CommunicationType> ret = new ArrayList<>();

    String data = CampusNetSettings.campusNetCommTypes.getString(Evaluation.getCurrent());

    // Entries are joined with "##". Any entry starting with the ACCOUNT id maps to the shared
    // ACCOUNT instance.
    for (String f : data.split("##"))
    {
      if (f.startsWith(CommunicationType.ACCOUNT.typeId))
      {
        ret.add(CommunicationType.ACCOUNT);
      }
      else
      {
        // Every other entry becomes a new CommunicationType built from its raw text. An empty
        // stored string still splits into one empty entry, which goes through the same check.
        ret.add(new CommunicationType(f));
      }
    }

    return ret;
  }

  public static void setEmailSources(List<CommunicationType> val)
  {
    List<String> set = new ArrayList<>();
    for (CommunicationType d : val)
    {
      // Must stay the inverse of getEmailSources: one setting string per type, joined with "##".
      set.add(d.toSettingString());
    }

    // Example: two types whose setting strings are "a" and "b" are stored as "a##b", and
    // getEmailSources splits that back into two entries.
    CampusNetSettings.campusNetCommTypes.set(Evaluation.getCurrent(), StringUtils.join(set, "##"));
  }

  /** CampusNet-DegreeInfo-Source */
  public static ExamRegulationFilter getExamRegulationFilter()
  {
    return CampusNetSettings.campusNetDegreeSrc.get(Evaluation.getCurrent());
  }

  /** CampusNet-DegreeInfo-Source */
  public static void setExamRegulationFilter(ExamRegulationFilter val)
  {
    CampusNetSettings.campusNetDegreeSrc.set(Evaluation.getCurrent(), val);
  }

  /** CampusNet-CatalogType-Switch */
  public static EventTypeMapping getEventTypeMapping()
  {
    return CampusNetSettings.campusNetCatTypeSwitch.get(Evaluation.getCurrent());
  }

  /** CampusNet-CatalogType-Switch */
  public static void setEventTypeMapping(EventTypeMapping val)
  {
    CampusNetSettings.campusNetCatTypeSwitch.set(Evaluation.getCurrent(), val);
  }

}

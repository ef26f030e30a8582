/*
 * Settings perspective that offers four entries for analysis settings. Each entry sits in its own
 * view group and is backed by one settings section. getViewGroups builds the group list on its
 * first call and reuses it after that. createEntry picks the view class from a flag that is read
 * once when the page is created.
 */
package SourceFile;

import java.util.ArrayList;

public class AnalysisSettingsPage extends ViewPerspective
{
   /**
    * Built by the first getViewGroups call and null until then, so the four entries are created
    * only once per page.
    */
   private ArrayList<AbstractView[]> viewGroupList;
   
   /**
    * Read once at construction and final, so this instance keeps its view class even if the
    * project changes later.
    */
   private final boolean useAlternateImpl = Application.isDefaultProject();
   
   @Override
   public String getShortTitle()
   {
      return "Auswertungs-Vorgaben";
   }

   @Override
   public String getDescription()
   {
      return getTitle();
   }

   @Override
   public String getTitle()
   {
      return "Auswertungs-Vorgaben konfigurieren";
   }

   @Override
   public String getKey()
   {
      return "mp_auswertungs-einstellungen";
   }

   @Override
   protected AbstractView[][] getViewGroups()
   {
      if (viewGroupList == null)
      {
         viewGroupList = new ArrayList<AbstractView[]>();
         viewGroupList.add(asViewArray(createEntry("Gesamtauswertung", "Gesamtauswertung", "Einstellungen zur Gesamtauswertung", "overall_analysis", WideDetailSettings.getInstance())));
         viewGroupList.add(asViewArray(createEntry("Detailauswertung", "Detailauswertung", "Einstellungen zur Detailauswertung", "detail_analysis", LecturerDetailReport.getInstance())));
         viewGroupList.add(asViewArray(createEntry("Einzelantwort-Auswertung", "Einzelantwort-Auswertung", "Einstellungen zur Gefilterten Einzelantwort-Auswertung", "filtered_single_answer", FilteredSingleAnswerSettings.getInstance())));
         viewGroupList.add(asViewArray(createEntry("Alle Auswertungen", "Alle Auswertungen", "Gemeinsame Einstellungen zu Auswertungen", "all_analyses", EvalMode.getInstance())));
      }
      return toViewGroups(viewGroupList);
   }

   
   protected AbstractView createEntry(String label, String title, String infoText, String key, SettingsSection... sections)
   {
      // Default projects get a ParameterDefaultsView and all other projects a DefaultValuesPanel;
      // both receive the same label, title, info text, key and sections.
      if (useAlternateImpl)
      {
         return new ParameterDefaultsView(label, title, infoText, key, sections);
      }
      return new DefaultValuesPanel(label, title, infoText, key, sections);
      
   }
   
   
}

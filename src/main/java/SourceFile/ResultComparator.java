/*
 * Orders participants for the announcement table. The first key is the column currently selected
 * on the owning ResultAnnouncement: alias, numeric ID or questionnaire id. Ties fall back to last
 * name, then first name, then label. The selection is read on every call, so the order follows the
 * owner's current setting.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Comparator;
import java.util.logging.Level;

class ResultComparator implements Comparator{

    final ResultAnnouncement owner;

    ResultComparator(ResultAnnouncement resultAnnouncement)
    {
        owner = resultAnnouncement;
    }

    public int compareResults(Course a, Course b)
    {
        int comparison = 0;

        if(Messages.equalsCollated(owner.selectedColumn,ResultAnnouncement.ALIAS_HEADER)){
            comparison = Messages.compareLoosely(a.getLecturer().getCode(), b.getLecturer().getCode());
        }else if(Messages.equalsCollated(owner.selectedColumn, ResultAnnouncement.ID_NUMBER_HEADER)){
            try{
                // IDs are compared as numbers, so "45" sorts before "120" although it would follow
                // it as a string. If either ID does not parse, the comparison stays 0 and the name
                // keys decide.
                comparison = (int) Math.signum( Long.parseLong(a.getKvvId()) - Long.parseLong(b.getKvvId()) );
            }catch(NumberFormatException e){
                comparison = 0;
            }
        }else if(Messages.equalsCollated(owner.selectedColumn, ResultAnnouncement.QUESTIONNAIRE_ID_HEADER)){
            // Questionnaire ids are compared by subtracting their values for the default language.
            comparison = a.getLanguageId(Language.getDefaultLanguage()) - b.getLanguageId(Language.getDefaultLanguage()).intValue();
        }
        if(comparison == 0){
            comparison = Messages.compareLoosely(a.getLecturer().getLastName(), b.getLecturer().getLastName());
        }
        if(comparison == 0){
            comparison = Messages.compareLoosely(a.getLecturer().getFirstName(), b.getLecturer().getFirstName());
        }
        if(comparison == 0){
            comparison = Messages.compareLoosely(a.getLabel(), b.getLabel());
        }
        if(comparison == 0){
            // Identical objects still compare as 0. Distinct courses that match on every key are
            // logged as SEVERE and ordered as a before b.
            if(a != b){
                ResultAnnouncement.LOG.log(Level.SEVERE, "two equals");
                comparison = -1; //this avoids the deletion of a participants data
            }
        }

        return comparison;
    }

    public int compare(Object a, Object b)
    {
        // Raw Comparator: both arguments are cast to Course, so any other type throws
        // ClassCastException.
        return compareResults((Course) a, (Course) b);
    }

}

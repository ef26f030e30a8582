/*
 * Holds a questionnaire's ordered survey items, its result evaluator and descriptive data such as
 * title, subtitle, notes, label and counts. getHeadingsFor walks the item list backwards to find
 * the headings an item sits under, and getTermWord picks a localized term from the course flag and
 * kind. The title, subtitle, note and footnote setters ignore null, and the default title and
 * subtitle are static, so every questionnaire shares them.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Questionnaire2 {
    private List<SurveyItem2> items = new ArrayList<>();

    /**
     * Each questionnaire starts with its own evaluator; setEvaluator replaces it.
     */
    private ResultAggregator evaluator = new ResultAggregator();

    private String title = "";
    private String subtitle = "";
    private boolean published;
    /**
     * kind has no initial value, so getTermWord treats it as not "qpc" until it is set.
     */
    private String note = "", kind;
    private int dataItemCount;
    private boolean course;
    private int sequence;
    private String label;
    private int lowCount;
    private int highCount;
    private int total;
    private static String defaultTitle = "";
    private static String defaultSubtitle = "";
    /**
     * Unlike note, footnote starts null, and since setFootnote ignores null it cannot be cleared
     * again.
     */
    private String footnote;


    public String getTitle() {
        return title;
    }

    public int getDataItemCount() {
        return dataItemCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Iterator<SurveyItem2> getItemIterator() {
        // The iterator runs over the live list, so removing through it changes the questionnaire.
        return items.iterator();
    }

    public int getItemCount() {
        return items.size();
    }

    public ResultAggregator getEvaluator() {
        return evaluator;
    }

    public void setDataItemCount(int dataItemCount) {
        this.dataItemCount = dataItemCount;
    }

    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            this.subtitle = subtitle;
        }
    }

    public void setItems(List<SurveyItem2> items) {
        // The given list is stored as is, not copied, so later changes to it show up here.
        this.items = items;
    }

    public void setEvaluator(ResultAggregator evaluator) {
        this.evaluator = evaluator;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLowCount(int lowCount) {
        this.lowCount = lowCount;
    }

    public void setHighCount(int highCount) {
        this.highCount = highCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isPublished() {
        return published;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        if (note != null) {
            this.note = note;
        }
    }

    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        if (footnote != null) {
            this.footnote = footnote;
        }
    }

    public List<TextItem> getHeadingsFor(SurveyItem2 item) {
        // Scanning backwards, the nearest second-level heading is kept and the scan stops at the
        // first first-level heading; reversing puts the first-level heading first, so items [A
        // level 1, B level 2, C level 2, Q] give [A, C] for Q.
        List<TextItem> headings = new ArrayList<>();
        // indexOf matches by equals; an item not in the list yields an empty result.
        int index = this.items.indexOf(item);
        if (index >= 0) {
            boolean level2Added = false;
            for (int i = index - 1; i >= 0; i--) {
                SurveyItem2 previous = this.items.get(i);
                if (previous instanceof TextItem tx) {
                    if (tx.getLevel() == TextLevel.FIRST_LEVEL_HEADING) {
                        headings.add(tx);
                        break;
                    }
                    if (!level2Added && tx.getLevel() == TextLevel.SECOND_LEVEL_HEADING) {
                        headings.add(tx);
                        level2Added = true;
                    }
                }
            }
        }
        Collections.reverse(headings);
        return headings;
    }

    public void setCourse(boolean course) {
        this.course = course;
    }

    public boolean isCourse() {
        return course;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public String getLabel() {
        // A label that Stuff.isEmptyText rejects reads as "NONE".
        if (Stuff.isEmptyText(label)) return "NONE";
        return label;
    }

    public int getLowCount() {
        return lowCount;
    }

    public int getHighCount() {
        return highCount;
    }

    public int getTotal() {
        return total;
    }

    public String getTermWord(boolean plural) {
        // A non-course gets course terms, a course of kind "qpc" gets category terms, and any
        // other course gets survey terms; in each case the flag picks the plural or singular key.
        if (!isCourse()) {
            if (plural) {
                return Messages.getString("veranstaltung.term.courses");
            }
            return Messages.getString("veranstaltung.term.course");
        }
        if (kind != null && kind.equals("qpc")) {
            if (plural) {
                return Messages.getString("veranstaltung.term.categories");
            }
            return Messages.getString("veranstaltung.term.category");
        }
        if (plural) {
            return Messages.getString("veranstaltung.term.surveys");
        }
        return Messages.getString("veranstaltung.term.survey");
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public static String getDefaultTitle() {
        return defaultTitle;
    }

    public static void setDefaultTitle(String defaultTitle) {
        Questionnaire2.defaultTitle = defaultTitle;
    }

    public static String getDefaultSubtitle() {
        return defaultSubtitle;
    }

    public static void setDefaultSubtitle(String defaultSubtitle) {
        Questionnaire2.defaultSubtitle = defaultSubtitle;
    }
}

/*
 * Factory methods that build assignment panels for areas, question catalogs, strings, users,
 * languages and courses. Each fixes the list side and mode, then adds comparators, formatters,
 * selection filters, listeners or a data-change action as that kind of item needs.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class AssignmentPanels {

    private static final Logger LOG = Logger.getLogger(AssignmentPanels.class.getName());

    public static SelectableList<Area2> createSortedPanel() {
        List<Area2> flaechen = Area2.getDescendants(Application.getCurrentProject());

        SelectableList<Area2> z = new SelectableList<>(flaechen,
                true, AssignmentMode.COMPARATOR);

        ActiveItemFilter filter = new ActiveItemFilter();

        // setAction also registers the ReportTask with DataChangeDispatcher, so it receives
        // data-change notifications from then on.
        z.setAction(new ReportTask(z, filter));

        return z;
    }

    public static AssignmentPanel2<FragenkatalogQuestionCatalog> createManualPanel() {
        return createPanel(AssignmentMode.MANUAL);
    }

    /**
     * All catalogs start as available. The ALT_SERIALIZER filter lets assignItems accept catalogs
     * missing from both lists when that filter matches them.
     */
    private static AssignmentPanel2<FragenkatalogQuestionCatalog> createPanel(AssignmentMode mode) {
        List<FragenkatalogQuestionCatalog> kataloge = Application.getDatabase().getCatalogs();

        AssignmentPanel2<FragenkatalogQuestionCatalog> z = new AssignmentPanel2<>(kataloge, true, mode);

        applySharedFormatter(kataloge, z);

        z.setSelectionFilter(FragenkatalogQuestionCatalog.ALT_SERIALIZER);

        return z;
    }

    /**
     * CatalogFormatter is set as soon as two catalogs have different target groups, compared by
     * identity. For example, groups A, A, B switch at the third catalog and return. If every
     * catalog shares one group, or the collection is empty, the formatter is null and the renderer
     * falls back to String.valueOf. Catalogs seen while grp is still null only set grp.
     */
    public static void applySharedFormatter(Collection<FragenkatalogQuestionCatalog> kataloge, AssignmentPanel2<FragenkatalogQuestionCatalog> z) {
        TargetGroup grp = null;

        for (FragenkatalogQuestionCatalog kat : kataloge) {
            if (grp == null) {
                grp = kat.getTargetGroup();
                continue;
            }

            if (grp != kat.getTargetGroup()) {
                z.setFormatter(new CatalogFormatter());
                return;
            }
        }

        z.setFormatter(null);
    }

    public static AssignmentPanel2<String> createStringPanel(List<String> allStrings, ValueChangeListener vcl, AssignmentMode mode) {
        AssignmentPanel2<String> z = new AssignmentPanel2<>(allStrings,
                true, mode);

        // Only the available list gets the comparator here. setSelectedComparator ignores every
        // mode but COMPARATOR, so the check below only avoids a no-op call.
        z.setAvailableComparator(ComparatorUtil.STRING_COMPARATOR);

        if (mode.equals(AssignmentMode.COMPARATOR)) {
            z.setSelectedComparator(ComparatorUtil.STRING_COMPARATOR);
        }

        // A null listener is skipped; addSelectionListener would ignore it anyway.
        if (vcl != null) {
            // The listener's valueChanged method is called on every selection change.
            z.addSelectionListener(vcl::valueChanged);
        }

        return z;
    }

    /**
     * Users are listed in NONE mode; ReloadAction repeats the same user lookup, with the same
     * flag, whenever data changes.
     */
    public static SelectableList<User> createReloadPanel(boolean alleBenutzerAnzeigen) {
        SelectableList<User> z = new SelectableList<>(
                User.findByFach(Application.getCurrentProject(), alleBenutzerAnzeigen),
                true, AssignmentMode.NONE);

        z.setAction(new ReloadAction(z, alleBenutzerAnzeigen));

        return z;
    }

    /**
     * @return New and empty assignment panel with entries added in manual order
     */
    public static <U extends Comparable<U>> AssignmentPanel2<U> createEmptyManualPanel() {
        // The available list is also empty, so items must be added later, for example through
        // selectItem or setAvailableItems.
        return new AssignmentPanel2<U>(new ArrayList<>(), true, AssignmentMode.MANUAL);
    }

    /**
     * @return New and empty assignment panel with entries indifferently of any order
     */
    public static <U extends Comparable<U>> AssignmentPanel2<U> createEmptyNonePanel() {
        return new AssignmentPanel2<U>(new ArrayList<>(), true, AssignmentMode.NONE);
    }

    public static AssignmentPanel2<Language> createLanguagePanel() {
        AssignmentPanel2<Language> result = new AssignmentPanel2<>(Language.getAllAvailable(), true, AssignmentMode.MANUAL);
        // checkSelectionLimit refuses any move into the selected list that would exceed nine
        // languages and shows an error.
        result.setMaxSelection(9);

        result.addSelectionListener(new NoOpSelectionListener());

        return result;
    }

    public static SelectableList<Course> createSortedGroupPanel() {
        SelectableList<Course> panel = new SelectableList<>(Application.getDatabase().getCourses(),
                true, AssignmentMode.COMPARATOR);
        return panel;
    }
}

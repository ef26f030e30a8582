/*
 * Manages categories (Course objects) in a panel. The editor and the table model are built on
 * first request, the detail tab list is empty, and three action sections create, organize and
 * clean up selections. showItem loads a course into the editor and setData writes the editor's
 * values back. getHeaderText reloads the table from the database's course list. Because editor and
 * tableModel are filled only by getTitle and onLeave, those two must have run before showItem,
 * setData or getHeaderText use the fields.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class CategoryView extends BasePanel<Course> {

    private CategoriesEditor editor;
    private CategoriesTableModel tableModel;
    private List<DataSection<List<Course>>> actions;

    /**
     * Builds the editor once and returns the same instance afterwards; showItem and setData read
     * the field directly.
     */
    @Override
    protected AbstractModelEditor<Course> getTitle() {
        if (editor == null)
            editor = new CategoriesEditor();
        return editor;
    }
    
    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        // Seeded from the database once; later reloads go through setItems in getHeaderText.
        if (tableModel == null)
            tableModel = new CategoriesTableModel(Application.getDatabase().getCourses());
        return tableModel;
    }

    @Override
    protected void getHeaderText() {
        tableModel.setItems(Application.getDatabase().getCourses());
    }

    /** Categories have no detail tabs. */
    @Override
    protected List<ObservableTab<Course>> onEnter() {
        return new ArrayList<>();
    }

    /** Loads the category into the editor, as the wave view does. */
    @Override
    protected void showItem(Course category) {
        editor.applyValue(category);
    }

    /** Writes the editor's values into the category, as the wave view does. */
    @Override
    protected void setData(Course category) {
        // Name, code plan prefix, editor rows and participant limit are copied first, and
        // updateState runs last so it sees all the new values.
        category.setName(editor.getNameText());
        category.setCodeplanPrefix(editor.getCodePlanText());
        editor.writeRows(category);
        category.setParticipants(editor.getLimit());
        category.updateState();
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        // The sections are built and cached on the first call only, so the feature check below is
        // evaluated once and later calls return the same list.
        if (actions == null) {
            actions = new ArrayList<>();
            List<DataDialog<List<Course>>> createItems = new ArrayList<>();
            List<DataDialog<List<Course>>> organizeItems = new ArrayList<>();
            List<DataDialog<List<Course>>> cleanupItems = new ArrayList<>();
            createItems.add(new CreateCategoryTask());
            // This view's fireDataChanged is passed as the callback for the CSV import item.
            createItems.add(ItemFactory.createItem(new CsvImportWizard(), this::fireDataChanged));
            createItems.add(new ConfirmDialog(new MultiItemAction(new DuplicateItemAction()), "Folgende Kategorien duplizieren?", "Bestätigung"));
            cleanupItems.add(new ConfirmDialog(new DeleteCategoriesAction(), "Wollen Sie die folgenden Kategorien wirklich löschen?", "Kategorien löschen", Course.nameFormatter));
            List<MassChangeOperation<Course>> selectors = new ArrayList<>();
            selectors.add(new CatalogueSelector());
            // The catalogue selector is always offered; the language selector only when the
            // QUESTIONNAIRE_I18N feature is on.
            if (Initializer.hasFeature(Feature.QUESTIONNAIRE_I18N))
                selectors.add(new LanguageSelector());
            // Organizing holds one mass-change dialog whose checker refuses online, printed or
            // answered categories.
            organizeItems.add(new CategoryChangeChecker(this, selectors));
            // Sections are added in the order create, organize, cleanup.
            actions.add(new SectionGroup<>(ActionType.CREATE, createItems));
            actions.add(new SectionGroup<>(ActionType.ORGANIZE, organizeItems));
            actions.add(new SectionGroup<>(ActionType.CLEANUP, cleanupItems));
        }
        return actions;
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.categoryview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.categoryview.cat.ti");
    }

    @Override
    public String getIconName() {
        return "categories";
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.categoryview.tt");
    }

}

package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Kategorie einer Evaluierung, der Veranstaltungen zugeordnet sind.
 */
public class Category extends DbEntity implements Deletable, Displayable, Comparable, SurveyProvider {
	/**
	 * Referenz auf DBMS-Objekt für Datenbankzugriff
	 */
	static Database db = Initializer.getDbmsConfig();
	/**
	 * Kategoriedaten
	 */
	CategoryData data = new CategoryData();
	/**
	 * Objekterzeugung
	 */
	static private RecordInserter<Category,CategoryData> creator = new CategoryCreator();
	/**
	 * Cache für gesamte Objekte mit gemeinsamem Datenbankhandle
	 */
	static private KeyedEntityStore<Integer, Category> cache = CacheFactory.create(creator);

	/**
	 * Verknüpfte Veranstaltungen
	 */
	private CategoryEventLoader linkedItems = new CategoryEventLoader(this);
	/**
	 * Attribute der Kategorie
	 */
	private TranslationStore<Category> attributes = new TranslationStore<>(this, "categoryatt");
	/**
	 * aus Unterelementen ermittelte Daten
	 */
	private SummaryLoader<Category> linkedCollection = new SummaryLoader<>(this);

	/**
	 * Unterelemente, die bei Bedarf geladen werden
	 */
	private List<? extends LoadableEntity<Category, ?>> links =
			Arrays.asList(attributes, linkedItems, linkedCollection);

	/**
	 * Inserts the default "Allgemein" category with order 1. The free columns are written only
	 * when that migration is present, so older schemas still work.
	 */
	static void insertDefault(Connection con, int eval) throws SQLException {
		String insertCategory;
		if (DatabaseSchema.containsMigration(con, "add_free_columns_to_category")) {
			insertCategory = "INSERT INTO category (id,name,evalid,reihenfolge,free1,free2,free3) VALUES (?,?,?,?,?,?,?)";
			try (PreparedStatement p = con.prepareStatement(insertCategory)) {
				p.setInt(1, Initializer.getDbmsSettings().nextId(creator.getTableName())); // Id
				p.setString(2, "Allgemein"); //Name
				p.setInt(3, eval);
				p.setInt(4, 1); // Reihenfolge
				p.setString(5, null);
				p.setString(6, null);
				p.setString(7, null);
				p.executeUpdate();
			}
		} else {
			insertCategory = "INSERT INTO category (id,name,evalid,reihenfolge) VALUES (?,?,?,?)";
			try (PreparedStatement p = con.prepareStatement(insertCategory)) {
				p.setInt(1, Initializer.getDbmsSettings().nextId(creator.getTableName())); // Id
				p.setString(2, "Allgemein"); //Name
				p.setInt(3, eval);
				p.setInt(4, 1); // Reihenfolge
				p.executeUpdate();
			}
		}
	}

	// Cache-Verwaltung

	public static Category loadFromDB2(Integer id) {
		return cache.find(id);
	}

	/*
	 * Fabrikmethoden
	 */

	/**
	 * Erzeugt neue Kategorie in Datenbank und liefert das Objekt zurück
	 */
	public static Category create(CategoryData data) {
		// Reloads through the cache so the caller gets the shared instance.
		Integer id = creator.insert(data);
		return loadFromDB2(id);
	}

	/**
	 * Liest die Kategorie aus der Datenbank.
	 *
	 * @param id Primärschlüssel der Kategorie
	 * @return {@link Category}-Objekt
	 */
	public static Category getById(int id) {
		return loadFromDB2(id);
	}

	/**
	 * Liefert die existierende Kategorie namens >>Allgemein<< oder legt sie neu an.
	 */
	public static Category getDefault(Evaluation eval) {
		// Looks up by name first, so repeated calls do not create duplicates.
		Category cat = findByName("Allgemein", eval);
		if (cat == null) {
			cat = create(new CategoryData("Allgemein", eval));
		}
		return cat;
	}


	/**
	 * Liefert die Kategorie namens >>dummy<< oder legt sie neu an.
	 */
	public static Category getDummy(Evaluation eval) {
		Category cat = findByName("dummy", eval);
		if (cat != null) {
			return cat;
		}
		return create(new CategoryData("dummy", eval));
	}


	/**
	 * Überschrieben zum Laden von Unterelementen auf Anfrage der LoadableEntity
	 */
	@Override
	protected List<? extends LoadableEntity<Category, ?>> getPrimaryChildren() {
		return links;
	}


	/**
	 * Getter für Name der Kategorie
	 */
	public String getName() {
		// Getters call ensureLoaded so data is filled from the database on first access.
		ensureLoaded();
		return data.name;
	}

	/**
	 * Getter für Evaluierung, dem die Kategorie zugeordnet ist
	 */
	public Evaluation getEvaluation() {
		ensureLoaded();
		return data.evaluation;
	}

	/**
	 * Getter für Ordnungszahl der Kategorie
	 */
	public int getOrder() {
		ensureLoaded();
		return data.order;
	}

	/**
	 * Getter für Email-Adresse
	 */
	public String getEmail() {
		return getPersonalValue(PersonalField.EMAIL);
	}

	/**
	 * Valid free-field numbers are 1 to 3; anything else throws.
	 */
	public String getFree(int n) {
		if (n < 1 || n > 3) {
			throw new IllegalArgumentException("unknown free " + n);
		}
		ensureLoaded();
		return data.getFree(n);
	}

	public String getPersonalValue(PersonalField field) {
		return attributes.getCanonicalValue(field.getLabel());
	}

	public Integer getId() {
		ensureLoaded();
		return data.id;
	}

	@Override
	protected AbstractQuery getSaveStatement() {
		// Reads values through the getters, so unloaded data is loaded before the update.
		AbstractQuery update = db.prepare("UPDATE category SET name=?, reihenfolge=?, free1=?, free2=?, free3=? WHERE id=?");
		update.setString(1, getName());
		update.setIntParam(2, getOrder());
		update.setString(3, getFree(1));
		update.setString(4, getFree(2));
		update.setString(5, getFree(3));
		update.setIntParam(6, getIdValue());
		return update;
	}

	@Override
	protected String getTableName() {
		return "category";
	}

	public Integer getIdValue() {
		return data.id;
	}

	@Override
	protected void onNotFound() {
		// A null id marks the category as missing; equals and the delete hook treat it as not
		// persisted.
		data.id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper result) {
		this.data.name = result.getString("name");
		this.data.evaluation = Evaluation.getById(result.getInt("evalid"));
		this.data.order = result.getInt("reihenfolge");
		// Always three slots; empty database values are normalized through Stuff.normalize.
		this.data.freeValues = new String[3];
		for (int i = 0; i < this.data.freeValues.length; i++) {
			data.freeValues[i] = Stuff.normalize(result.getString("free" + (i + 1)));
		}
	}


	/**
	 * Implementierung Deletable
	 */
	@Override
	public boolean canDelete() {
		return deleteGuard.canDelete();
	}


	/**
	 * Implementierung Deletable
	 */
	@Override
	public void delete() {
		deleteGuard.delete();
	}


	/*
	 * Liste von Kategorien
	 */

	/**
	 * Liefert alle existierende Kategorien einer Evaluierung
	 */
	public static Vector<Category> findByEvaluation(Evaluation eval) {
		// Results follow reihenfolge; each row goes through the cache.
		try (AbstractQuery snapshot = db.prepare("SELECT id FROM category WHERE evalid=? ORDER BY reihenfolge")) {
			snapshot.setIntParam(1, eval.getId());

			return readAll(snapshot.executeQuery(), "id");
		}
	}

	/**
	 * Liefert alle Kategorien einer Evaluierung, denen Veranstaltungen zugeordnet sind
	 */
	public static Vector<Category> findDistinctByEvaluation(Evaluation eval) {
		// DISTINCT with an id tiebreak lists only categories that have events, in a stable order.
		String sql =
				"SELECT distinct(category.id), category.reihenfolge " +
						"FROM category, veranstaltung " +
						" WHERE category.evalid=? " +
						"  AND veranstaltung.categoryid=category.id " +
						"ORDER BY category.reihenfolge,category.id";
		try (AbstractQuery snapshot = db.prepare(sql)) {
			snapshot.setIntParam(1, eval.getId());
			return readAll(snapshot.executeQuery(), "id");
		}
	}


	private static Vector<Category> readAll(ResultSetWrapper result, @NonNls String field) {
		Vector<Category> l = new Vector<>();
		while (result.next()) {
			Category cat = getById(result.getInt(field));
			l.add(cat);
		}
		return l;
	}

	/**
	 * Liefert den Namen der Kategorie
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Findet Kategorie mit gegebenem Namen
	 *
	 * @param name Name der Kategorie
	 * @param eval Evaluierung, der Kategorie zugeordnet ist
	 * @return Gefundene Kategorie oder {@code null}
	 */
	public static Category findByName(String name, Evaluation eval) {
		try (AbstractQuery statement = db.prepare("SELECT id FROM category WHERE name=? AND evalid=?")) {
			statement.setString(1, name);
			statement.setIntParam(2, eval.getId());
			ResultSetWrapper result = statement.executeQuery();

			// Only the first match is used if several categories share the name.
			if (!result.next()) {
				return null;
			}

			return getById(result.getInt("id"));
		}
	}

	/**
	 * Gleichheit über die Kategoriedaten
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Category)) {
			return false;
		}
		Category c = (Category) o;

		// Equality delegates to CategoryData, which compares ids only; unsaved categories are
		// equal only to themselves.
		if (data != null ? (!data.equals(c.data)) : (c.data != null)) {
			return false;
		}

		return true;
	}

	/**
	 * Hashwert über die Kategoriedaten
	 */
	@Override
	public int hashCode() {
		return (data != null ? data.hashCode() : 0);
	}

	/**
	 * Liste aller zugehörigen Veranstaltungen
	 */
	@Override
	public List<Course> getSurveys() {
		return linkedItems.getCourses();
	}

	/**
	 * Drops the cached event list and summaries so they reload on next access.
	 */
	public void refresh() {
		linkedItems.reset();
		linkedCollection.reset();
	}

	/**
	 * Ordnet nach Reihenfolge, bei gleicher Reihenfolge nach Id.
	 */
	public int compareOrder(@NotNull Category b) {
		int order = this.getOrder() - b.getOrder();
		if (order != 0) {
			return order;
		}
		Integer aId = this.getIdValue();
		Integer bId = b.getIdValue();
		if (aId == null) {
			if (bId == null) {
				return 0;
			}
			return -1;
		}
		if (bId == null) {
			return 1;
		}
		return aId - bId;
	}

	/**
	 * Schlüssel für den Cache
	 */
	@Override
	public Integer getKey() {
		return getIdValue();
	}

	@Override
	public int compareTo(@NotNull Object o) {
		return compareOrder((Category) o);
	}

	private ChangeTracker deleteGuard = new ChangeTracker(new CategoryDeleteHook(this));       // Löschschutz

	/** Loads the category on first use; the name under which its getters ask for it. */
	private void ensureLoaded() {
		load();
	}

	public String getName5() {
		return getName();
	}

	public static List<Category> listForEval(Evaluation eval) {
		return findByEvaluation(eval);
	}

	/** Inserts the default category of a new evaluation, see {@link #insertDefault(Connection, int)}. */
	public static void createDefaults(Connection con, int eval) throws SQLException {
		insertDefault(con, eval);
	}
}

/*
 * Loads and saves the field definitions of one area, kept as JSON in the fachmetadata table. Each
 * save inserts a new row, and loading reads the newest row by creation time. When
 * Initializer.isFrida() is true, loadData completes the parsed list with missing builtin fields.
 * It then writes their defaults into every evaluation catalog and stores the catalogs and a new
 * metadata version.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FachMetadataLoader extends LoadableEntity<Area2, Object> {
  /**
   * This map is shared by all loaders and keyed by area number; markModified unregisters the
   * setting keys of this area's cached section.
   */
  private static final Map<Integer, SettingsSection> fieldCache =new HashMap<>();
  /**
   * Entries are kept in load order; a duplicate key in the stored JSON replaces the earlier
   * definition but keeps its position.
   */
  private final LinkedHashMap<String, FieldDefinition> fields=new LinkedHashMap<>();
  private Date created;
  private String creator;
  private Map<FieldDefinition, Setting2> valueMap;

  public FachMetadataLoader(Area2 fach) {
    super(fach);
  }

  @Override
  protected boolean loadData(Object dummy) {
    fields.clear();
    created=null;
    creator=null;
    try(AbstractQuery s=Database.statement("SELECT * FROM fachmetadata WHERE id=? ORDER BY created DESC")) {
      s.setIntParam(1, entity.getId());
      ResultSetWrapper rs=s.executeQuery();
      // On a query error the field list stays cleared and created and creator stay null.
      if(s.hasError()) {
        return false;
      }

      String valueRaw;
      if(rs.next()) {
        valueRaw=rs.getString("value");
        created=rs.getTimestamp("created");
        creator=rs.getString("creator");

      }
      else {
        // With no stored row the list starts empty, so under isFrida every builtin is added and
        // saved as the first version.
        valueRaw="[]";
      }
      JSONArray obj=new JSONArray(valueRaw);
      for(int i=0; i<obj.length(); i++) {
        JSONObject o=obj.getJSONObject(i);

        // The "type" values match the FieldType JSON names; an unknown type aborts the load with
        // IllegalStateException.
        fields.put(o.getString("key"),
          switch(o.getString("type")) {
            case "selection" -> new SelectionField(o);
            case "multi_selection" -> new MultiSelectionField(o);
            case "short_string" -> new StringField(o);
            case "long_string" -> new TextField3(o);
            case "date" -> new DateField(o);
            case "int" -> new IntField(o);
            case "double" -> new DoubleField(o);
            default->throw new IllegalStateException("unknown type "+o.getString("type"));
          });
      }
    }

    boolean autoFieldsAdded=false;
    boolean computedAny=false;

    FieldDefinition[] builtinDefaults={};

    if(Initializer.isFrida()) {
      builtinDefaults = BuiltinFields.ALL_FIELDS;
    }
    // add builtin fields that are missing from the stored definition
    for(FieldDefinition builtinDefault : builtinDefaults) {
      // Stored definitions take priority: a builtin is added only when no field with its key
      // exists, so an edited builtin is not replaced.
      if(!fields.containsKey(builtinDefault.getKey())) {
        autoFieldsAdded=true;
        fields.put(builtinDefault.getKey(), builtinDefault);
        // The compound OR still calls applyBuiltin for each added builtin and records whether any
        // of them wrote catalog values.
        computedAny|=applyBuiltin(builtinDefault);
      }
    }

    // The completed list is saved as a new row under a fixed creator and the current time, so
    // later loads find the builtins already there.
    if(autoFieldsAdded) {
      creator="Auto-Update Builtins";
      created=new Date();
      markModified();
      save2();
    }
    // The catalogs are saved once, after all builtins are applied, not once per field.
    if(computedAny) {
      getEvaluations().forEach(DbEntity::save);
    }
    return true;
  }

  private List<FragenkatalogQuestionCatalog> getEvaluations() {
    return QuestionnaireUtils.getFridaPool(entity).getCatalogs(true);
  }


  /**
   * Returns true only when the field has a default, after writing that default into the layouts of
   * each evaluation catalog.
   */
  private boolean applyBuiltin(FieldDefinition builtinDefault) {
    if(builtinDefault.hasDefaultValue()) {
      for(FragenkatalogQuestionCatalog fragebogen : getEvaluations()) {
        applyValue(builtinDefault, fragebogen.getLayouts());
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Converts the default text by field type: INT and MULTI_SELECTION are parsed as integers, DATE
   * as epoch milliseconds and DOUBLE as a double, and all other types are set as text. Fields
   * without a default are left unchanged.
   */
  public static void applyValue(FieldDefinition defaultField, CatalogAttributes attrib) {
    if(!defaultField.hasDefaultValue()) {
      return;
    }
    switch(defaultField.getType()) {
      case MULTI_SELECTION, INT -> {
        attrib.setIntValue(defaultField, IntField.parseInt(defaultField.getDefaultValue()));
      }
      case DATE -> {
        attrib.setDateValue(defaultField, DateField.parseDate(defaultField.getDefaultValue()));
      }
      case DOUBLE -> {
        attrib.setDoubleValue(defaultField, DoubleField.parseDouble(defaultField.getDefaultValue()));
      }
      default -> {
        attrib.setStringValue(defaultField, defaultField.getDefaultValue());
      }
    }
  }



  @Override
  protected boolean saveData() {
    JSONArray array=new JSONArray();
    for(FieldDefinition f : fields.values()) {
      array.put(f.toJson());
    }
    try(AbstractQuery s=Database.statement("INSERT INTO fachmetadata (creator,created,id,value) VALUES (?,?,?,?)")) {
      s.setString(1, creator);
      s.setDate(2, created);
      s.setIntParam(3, entity.getNumber());
      s.setString(4, array.toString(2));
      s.executeUpdate();
    }
    return true;
  }

  @Override
  protected void deleteRows(Connection connection) throws SQLException {
    if(entity.getId() == null) {
      return;
    }
    connection.createStatement().executeUpdate("DELETE FROM fachmetadata WHERE id="+entity.getId());

  }

  @Override
  protected void markModified() {
    super.markModified();
    if(fieldCache.containsKey(entity.getNumber())) {
      Setting2[] params=fieldCache.get(entity.getNumber()).getParams();
      for(Setting2 p : params) {
        SettingsSection.unregisterKey(p.getKey());
      }
    }
    valueMap=null;
  }
}

/*
 * Creates question objects by id, builds the insert into the frage table from a QuestionSpec, and
 * selects the question ids of one area sorted by textrep. The generic overrides
 * createInsertStatement and get cast their arguments to QuestionSpec and Integer before
 * delegating.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.sql.Types;
import java.util.Objects;

public class FrageRepository extends RecordInserter {
  public Frage createQuestion(Integer _id) {
    Frage f = new Frage();
    f.data.id = _id;
    // Closed right after the id is set, so the question holds only its id until it is loaded.
    f.close();
    return f;
  }

  AbstractQuery insertStatement(QuestionSpec q) {
    String queryInsert = "INSERT INTO frage " +
        "(id, textrep , gewicht, typ, questionblockid, antwortrangeid, minval, maxval, " +
        "publicrep, " +
        "tutor, zwang, reihenfolge, noteLabel, note) " +
        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    AbstractQuery st = Frage.database.prepareStatement(queryInsert);

    st.setString(2, q.text);
    st.setNullableInt(3, q.weight);
    st.setIntParam(4, q.type.getCode());
    st.setIntParam(5, q.questionBlock.getId());

    // A null range is written as SQL NULL of type INTEGER.
    if (q.range != null) {
      st.setIntParam(6, q.range.getId());
    } else {
      st.setNull(6, Types.INTEGER);
    }

    st.setNullableLong(7, q.minValue);
    st.setNullableLong(8, q.maxValue);
    if (q.publicRep != null) {
      // publicRep has three states: true is stored as 1, false as 2, and null as SQL NULL.
      st.setIntParam(9, q.publicRep ? 1 : 2);
    } else {
      st.setNull(9, Types.SMALLINT);
    }

    // tutor and mandatory are stored as 1 or 0; a null place is stored as 0.
    st.setIntParam(10, q.tutor ? 1 : 0);
    st.setIntParam(11, q.mandatory ? 1 : 0);

    st.setIntParam(12, Objects.requireNonNullElse(q.place, 0));
    st.setString(13, q.noteLabel);
    st.setString(14, q.note);

    return st;
  }

  @Override
  String getTableName() {
    return "frageseq";
  }

  @Override
  AbstractQuery createSelectStatement(Area2 area2) {
    AbstractQuery st = Frage.database.prepareStatement("SELECT id FROM frage WHERE fach=? ORDER BY " +
        "textrep");
    st.setIntParam(1, area2.getId());
    return st;
  }

  @Override
  AbstractQuery createInsertStatement(Object arg) {
    // Any argument that is not a QuestionSpec fails with ClassCastException.
    return insertStatement((QuestionSpec)arg);
  }

  @Override
  public KeyedEntity get(Object key) {
    return createQuestion((Integer) key);
  }
}

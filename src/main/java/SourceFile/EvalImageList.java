/*
 * Lists the stored files of one evaluation, loaded lazily as one cached EvalImage per distinct
 * keyrep and type in order of place, and filters them by type on request. The list is read-only,
 * so saving and row deletion do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

public class EvalImageList extends LoadableEntity<Evaluation,Object>{
    private final List<EvalImage> evalImages = new ArrayList<>();

    public EvalImageList(Evaluation evaluation) {
        super(evaluation);
    }

    @Override
    protected void deleteRows(Connection connection) {

    }

    @Override
    protected boolean loadData(Object argument) {
        // Rows come back ordered by place; a row whose typ code matches no constant is skipped.
        try (AbstractQuery query = loaderCache.createQuery("SELECT DISTINCT(keyrep), typ, place FROM evalimage WHERE evalid=? ORDER BY place")) {
            query.setIntParam(1, entity.getId());
            ResultSetWrapper results = query.executeQuery();
            if (query.hasError())
                return false;
            // Cleared before filling so that a reload does not duplicate entries; if the query
            // fails, the previous list is kept.
            evalImages.clear();
            while (results.next()) {
                ImageType2 type = ImageType2.fromCode(results.getInt("typ"));
                if (type != null)
                    evalImages.add(EvalImage.get(results.getString("keyrep"), entity, type));
            }
            return true;
        }
    }

    /**
     * Returns an unmodifiable snapshot; each image's getType loads that image, so filtering reads
     * the rows of every listed image.
     */
    public List<EvalImage> getByType(ImageType2 type) {
        load();
        return Collections.unmodifiableList(
                StreamEx.of(evalImages)
                        .filter(image -> image.getType().equals(type))
                        .toList());
    }

    @Override
    protected boolean saveData() {
        return true;
    }
}

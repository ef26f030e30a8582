/*
 * Translates an answer index into its position in a question's stored order. It uses the exam
 * model's index table for one sheet, keyed by the question's external id.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Map;

public class OrderMapper {

    private final Map<String, List<Integer>> indexTable;

    /**
     *
     * @param sheetId 0 is sheet 1 in indexTab ...
     */
    public OrderMapper(int sheetId) {
        indexTable = KlausApplication.getExamModel().getIndexTable(sheetId + 1);
    }

    public int mapIndex(Integer index, Frage q) {

        List<Integer> order = indexTable.get(q.getExternalId());
        // A missing or empty order leaves the index unchanged.
        if (order == null || order.isEmpty()) {
            return index;
        }

        // K-prime questions have two answers per item, so the item order is applied to index/2 and
        // the parity is kept. For example, with order [2,0,1], index 3 maps to 2*0+1 = 1 and index
        // 4 maps to 2*1 = 2.
        if (q.isKPrim()) {
            if (index % 2 == 0) {
                return 2 * order.get(index / 2);
            }
            return 2 * order.get((index - 1) / 2) + 1;
        }

        return order.get(index);
    }
}

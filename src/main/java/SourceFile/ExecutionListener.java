package SourceFile;

/**
 * Listener that receives an item together with its question block.
 */
public interface ExecutionListener {

    /**
     * Called with an item and its question block.
     *
     * @param result the item
     * @param type the question block
     */
    void onResult(Item<?> result, QuestionBlock<?> type);
}

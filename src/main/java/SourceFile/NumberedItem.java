package SourceFile;

/**
 * A list entry with a position number.
 */
public interface NumberedItem {

    /**
     * Returns the position of the element in the list.
     * 
     * @return The position of the element.
     */
    public int getPosition();

    /**
     * Sets the position of the element in the list.
     * 
     * @param position
     *            The position of the element.
     */
    public void setPosition(int position);
}

/*
 * Plain holder for a web box's id and page, read by WebBox.
 */
package SourceFile;

import java.io.Serializable;

public class WebBoxData
	implements Serializable {
	Integer id;
    String page;

    public Integer getId() {
        return id;
    }
}

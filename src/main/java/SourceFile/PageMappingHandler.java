/*
 * SAX handler that collects a map from numeric element ID to page number. It records every element
 * that has a parseable PAGE attribute and an ID attribute.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PageMappingHandler extends DefaultHandler {
    private final Map<Integer, Integer> pageNumbers = new HashMap<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        Integer page = Stuff.parseInteger(attributes.getValue("PAGE"));
        if (page != null) {
            String id = attributes.getValue("ID");
            if (id == null) {
                return;
            } else {
                // just the text up to the first non-number
                id = id.replaceAll("^(\\d+)([^\\d].*)?", "$1");

				Integer idNumber = Stuff.parseInteger(id);
				// A later element with the same ID replaces the earlier page.
				pageNumbers.put(idNumber, page);
			}
		}
	}

	public Map<Integer, Integer> getPageNumbers() {
		// The handler's own map is returned, so it fills further if the handler parses more input.
		return pageNumbers;
	}



}

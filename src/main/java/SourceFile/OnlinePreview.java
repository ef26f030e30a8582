/*
 * Online variant of the placeholder-filled questionnaire document: it writes no header, footer,
 * body or page content, is neither editable, selectable nor printable, and keeps pseudonym fields
 * because isOnline is true.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.util.Vector;

public class OnlinePreview extends PlaceholderFiller {
	@Override
	protected QuestionRule createRenderer() {
		return new OnlineFormState(this, paperDefinition.hasAdditionalLecturers());
	}
	
	@Override
	protected String getHeaderText() {
		return "";
	}
	
	@Override
	protected void addHeaderAndFooter(Document document, PdfWriter writer) {
	}

    @Override
	void addBody(Document document, PdfWriter writer) {
	}
    
    @Override
    protected boolean isEditable() {
    	return false;
    }

    @Override
    protected boolean isSelectable() {
    	return false;
    }
    
    @Override
    protected boolean isPrintable() {
    	return false;
    }
    @Override
    public boolean isOnline() {
    	return true;
    }
	
	@Override
	protected boolean hasTextSection() {
		return false;
	}
	
	protected void addPage(Document document, boolean hasInstructions) {
	}
	
	@Override
	public String getTitle() {
		Vector groups = paperDefinition.getAllGroups();
		// With several groups the names are passed to Stuff.joinFormatted with the pattern „{0}“,
		// the separator ", " and the localized "and"; with one group the single-catalog text uses
		// the first group.
		if (groups.size() > 1)
			return Messages.getString(language, "acpq.ti.online.preview", Stuff.joinFormatted(groups, 0, "„{0}“", ", ", Messages.getString(language, "generic.enum.seperator.and"), true));
		else
			return Messages.getString(language, "acpq.ti.online.preview.single.cat", groups.get(0));
	}

	@Override
	int getFontSize() {
		return Integer.MAX_VALUE;
	}
}

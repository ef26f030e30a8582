/*
 * Online preview variant of BasePdfDocument. Header, footer, body text, margins, borders,
 * numbering and subgroup titles are all switched off, the column count is unbounded, and the title
 * names the paper's question groups.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.util.Vector;

public class OnlinePreviewPdf extends BasePdfDocument
{
	public OnlinePreviewPdf()
	{
		super(false);
	}

	@Override
	protected QuestionRule createRenderer()
	{
		return new OnlinePreviewSettings(this, paperDefinition.hasAdditionalLecturers());
	}

	@Override
	protected String getHeaderText()
	{
		return "";
	}

	@Override
	protected void addHeaderAndFooter(Document paper, PdfWriter writer)
	{
	}

	@Override
	void addBody(Document paper, PdfWriter writer)
	{
	}

	@Override
	protected boolean showSubgroupTitle()
	{
		return false;
	}

	@Override
	protected boolean showNumbering()
	{
		return false;
	}

	@Override
	protected boolean hasBorders()
	{
		return false;
	}

	@Override
	public boolean isPreview()
	{
		return true;
	}

	@Override
	protected boolean hasTextSection()
	{
		return false;
	}

	@Override
	protected void setPageMargins(Document paper, boolean aFirstPage)
	{
	}

	@Override
	public String getTitle()
	{
		// More than one group gives a quoted list joined with the language's "and" separator.
		// Otherwise the first name is used, so at least one group is needed or get(0) throws.
		Vector<String> cats = new Vector<>();
		for (FragenkatalogQuestionCatalog group : paperDefinition.getAllGroups()) {
			cats.add(group.getName());
		}
		if (cats.size() > 1)
		{
			return Messages.getString(language, "acpq.ti.online.preview", Stuff.joinQuoted(cats, 0, "„{0}“", ", ", Messages.getString(language, "generic.enum.seperator.and"), true));
		}
		else
		{
			return Messages.getString(language, "acpq.ti.online.preview.single.cat", cats.get(0));
		}
	}

	@Override
	int getColumnLimit()
	{
		return Integer.MAX_VALUE;
	}
}

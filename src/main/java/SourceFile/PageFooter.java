/*
 * Builds a page footer for the com.lowagie HeaderFooter as a single paragraph of left text,
 * current page number and right text in the given font, aligned by the footer's own alignment.
 */
package SourceFile;

import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.util.logging.Logger;

public class PageFooter extends HeaderFooter
{
    private static final Logger logger = Logger.getLogger(PageFooter.class.getName());

    private int pageNumber;

    private String leftText;

    private String rightText;

    private FontSpec fontSpec;

    public PageFooter(String leftText, String rightText, FontSpec fontSpec)
    {
        // The before and after phrases stay empty; the text comes from paragraph().
        super(new Phrase(), new Phrase());

        this.leftText = leftText;
        this.rightText = rightText;
        this.fontSpec = fontSpec;
    }

    @Override
    public void setPageNumber(int pageNumber)
    {
        // Keeps its own copy so paragraph() can print it; until it is set, the number is 0.
        this.pageNumber = pageNumber;
        super.setPageNumber(pageNumber);
    }

    public Paragraph paragraph()
    {
        Paragraph paragraph = new Paragraph();

        UnitConverter.appendText(leftText, fontSpec, paragraph);
        // No separator is inserted, so any spacing around the number must be part of leftText or
        // rightText.
        UnitConverter.appendText(String.valueOf(pageNumber), fontSpec, paragraph);
        UnitConverter.appendText(rightText, fontSpec, paragraph);

        paragraph.setAlignment(alignment());

        return paragraph;
    }

}

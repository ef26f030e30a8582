/*
 * Packs six question-type choices into one int bit set, one bit per kind. A value is built from
 * the typing form's tick boxes or from raw bits, and offers tests for single kinds, for all kinds
 * and for none.
 */
package SourceFile;

public class QuestionTypeFlags
{
    /**
     * The values are 1, 2, 4, 8, 16 and 32, which together make 63.
     */
    public static int FREE_TEXT = 1 << 0;
    public static int PERSON_CODE = 1 << 1;
    public static int BARCODE = 1 << 2;
    public static int OTHER = 1 << 3;
    public static int PLACEHOLDER = 1 << 4;
    public static int UPLOAD = 1 << 5;

    private int bits;

    private QuestionTypeFlags(int bits)
    {
       this.bits = bits;
    }

    public int getBits()
    {
       return bits;
    }

    /**
     * Takes any int as it is, so bits outside the six above are kept and make isAll false.
     */
    public static QuestionTypeFlags ofBits(int bits)
    {
       return new QuestionTypeFlags(bits);
    }

    /**
     * Each true argument ORs in its bit. Text and barcode give 1 | 4 = 5, for which hasBarcode is
     * true and isAll is false.
     */
    public static QuestionTypeFlags fromSelection(boolean text,
                                                  boolean personCode,
                                                  boolean barcode,
                                                  boolean other,
                                                  boolean placeholder,
                                                  boolean upload)
    {
       int bits = 0;

       if (text)
       {
          bits = bits | FREE_TEXT;
       }

       if (personCode)
       {
          bits = bits | PERSON_CODE;
       }

       if (barcode)
       {
          bits = bits | BARCODE;
       }

       if (other)
       {
          bits = bits | OTHER;
       }

       if (placeholder)
       {
          bits = bits | PLACEHOLDER;
       }

       if (upload)
       {
          bits = bits | UPLOAD;
       }

       return new QuestionTypeFlags(bits);
    }

    public static QuestionTypeFlags all()
    {
       return new QuestionTypeFlags(FREE_TEXT | PERSON_CODE | BARCODE | OTHER | PLACEHOLDER | UPLOAD);
    }

    public boolean isAll()
    {
       return (bits == (FREE_TEXT | PERSON_CODE | BARCODE | OTHER | PLACEHOLDER | UPLOAD));
    }

    public boolean isNone()
    {
       return (bits == 0);
    }

    /**
     * Tests with > 0; each single bit is positive, so this equals a non-zero test.
     */
    public boolean hasFreeText()
    {
       return (bits & FREE_TEXT) > 0;
    }

    /**
     * True only when person code is the sole bit: 2 passes, 3 does not.
     */
    public boolean onlyPersonCode()
    {
       return (bits == PERSON_CODE);
    }

    public boolean hasPersonCode()
    {
       return (bits & PERSON_CODE) > 0;
    }

    public boolean hasBarcode()
    {
       return (bits & BARCODE) > 0;
    }

    public boolean hasOther()
    {
       return (bits & OTHER) > 0;
    }

    public boolean hasPlaceholder()
    {
       return (bits & PLACEHOLDER) > 0;
    }

    public boolean hasUpload()
    {
       return (bits & UPLOAD) > 0;
    }
}

/*
 * Abstract base for one column of a PDF table over rows of type T. Subclasses build body, footer
 * and aggregate cells, give a title, and can render a row as text. TableBuilder keeps only columns
 * whose weight is above zero and uses those weights as relative widths.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

public abstract class ColumnDefinition<T> {
	
	abstract PdfPCell createCell(T t, PdfContentByte cb, int maxRowIndex, float paddingLeft, float paddingRight, boolean rotate, LinkTarget linkTarget, FontSpec textStyle);
	
	/**
	 * A cell rotated by 90 degrees lays its text along the vertical, so the sides swap roles. The
	 * old top and bottom padding move to left and right, and the requested horizontal padding goes
	 * to top and bottom. The return value lets the caller take the value that matches the chosen
	 * orientation.
	 */
	static int applyPadding(PdfPCell cell, boolean rotate, float paddingLeft, float paddingRight, int rotatedValue, int normalValue) {
		int result;
		
		if (rotate) {
			cell.setRotation(90);
			cell.setPaddingLeft(cell.getPaddingTop());
			cell.setPaddingRight(cell.getPaddingBottom());
			cell.setPaddingTop(paddingLeft);
			cell.setPaddingBottom(paddingRight);
			result=rotatedValue;
		} else {
			cell.setPaddingLeft(paddingLeft);
			cell.setPaddingRight(paddingRight);
			result=normalValue;
		}
		return result;
	}

	/**
	 * Specifies the weight of the columns. If this value is <= 0, this column gets completely filtered out.
	 */
	abstract float getWeight();
	
	abstract PdfPCell createFooterCell(float paddingLeft, float paddingRight, FontSpec textStyle, PdfContentByte cb);
	
	abstract String getTitle();

	abstract PdfPCell createAggregateCell(T aggregates, float paddingLeft, float paddingRight, boolean lastColumn, FontSpec textStyle, PdfContentByte cb);
	
	abstract String formatValue(T t, DecimalFormat numberFormat);
	
	String formatValue(T t) {
		return formatValue(t, (DecimalFormat) null);
	}
	
	boolean isNumeric() {
		return false;
	}

	abstract String formatValue(T t, int maxRow, DecimalFormat numberFormat);
	
	/**
	 * Passes a null format, so every three-argument formatValue must accept a null numberFormat.
	 */
	String formatValue(T t, int maxRow) {
		return formatValue(t, maxRow, null);
	}
	
	/**
	 * Any weight of zero or below counts as no weight, which removes the column from the table.
	 */
	public boolean hasWeight() {
		return getWeight()>0;
	}
	
	protected boolean isShown() {
		return true;
	}
	
	/**
	 * By default a column is active exactly when it is shown; a subclass can override either one
	 * on its own.
	 */
	protected boolean isActive() {
		return isShown();
	}
	
	protected BufferedImage createImage(T t, Evaluation evaluation) {
		return null;
	}
}

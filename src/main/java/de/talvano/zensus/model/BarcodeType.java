package de.talvano.zensus.model;

import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.OneDReader;

import org.jetbrains.annotations.NonNls;

/**
 * Verschiedene Typen von Barcodes, die in Zensus verwendet werden.
 */
public enum BarcodeType
{
	/**
	 * Barcode 3 of 9
	 */
	BC39("barcode.bc39", "Code39", new Code39Reader()),
	
	/**
	 * Barcode 128
	 */
	BC128("barcode.bc128", "Code128", new Code128Reader());
	/**
	 * Each constant holds a single reader instance that is shared wherever getReader is used.
	 */
	private OneDReader reader;
	private String dbId;
	private String name;

	BarcodeType(@NonNls String dbId, String name, OneDReader reader)
	{
		this.dbId = dbId;
		this.name = name;
		this.reader = reader;
	}

	
	/**
	 * Findet einen Barcodetypen ueber seine Id, die in der DB
	 * abgespeichert ist
	 * @return Barcodetyp oder null
	 */
	public static BarcodeType findByDbId(@NonNls String dbId)
	{
		if (dbId == null)
		{
			return null;
		}

		for (BarcodeType type : values())
		{
			if (type.getDbId().equals(dbId))
			{
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Findet einen Barcodetypen ueber den Namen der als ToString()
	 * verwendet wird
	 * @return Barcodetyp oder null
	 */
	public static BarcodeType findByName(@NonNls String name)
	{
		if (name == null)
		{
			return null;
		}

		for (BarcodeType type : values())
		{
			if (type.getName().equals(name))
			{
				return type;
			}
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	private String getName()
	{
		return name;
	}

	public String getDbId()
	{
		return dbId;
	}

	public OneDReader getReader()
	{
		return reader;
	}
}

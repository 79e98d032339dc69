package com.fendador.digitalpouch.core;

import java.awt.color.ColorSpace;

/**
 * Represents a color space type.<br>
 */

public class ColorSpaceType {

	/**
	 * Public static objects that may be used to check an ColorSpaceType object for various color spaces.<br>
	 */
	public static final ColorSpaceType XYZ = new ColorSpaceType("XYZ");
	/**
	 * The constants are shared instances, and lookup returns these same objects rather than new
	 * ones.
	 */
	public static final ColorSpaceType Yxy = new ColorSpaceType("Yxy");
	public static final ColorSpaceType Lab = new ColorSpaceType("Lab");
	public static final ColorSpaceType Luv = new ColorSpaceType("Luv");
	public static final ColorSpaceType YCbCr = new ColorSpaceType("YCbCr");
	public static final ColorSpaceType RGB = new ColorSpaceType("RGB");
	public static final ColorSpaceType CMYK = new ColorSpaceType("CMYK");
	public static final ColorSpaceType CMY = new ColorSpaceType("CMY");
	public static final ColorSpaceType GRAY = new ColorSpaceType("GRAY");
	
	/**
	 * String description of object.<br>
	 */
	private final String mDescription;

	/**
	 * ColorSpaceType constructor<br>
	 * @param type Text representation of object, used by equals() and toString(). The name relates to the ColorSpace: The name should match how the ColorSpace is written for a Profile Header for ICC profiles<br>
	 */
	public ColorSpaceType(String type) 
	{
		// The description is trimmed, so " Lab " and "Lab" compare equal. A null type throws
		// NullPointerException here.
		this.mDescription = type.trim();
	}
	
	/**
	 * Checks for object equality based on the description, not the memory locations<br> 
	 * @param typeToCompare
	 * @return true if they are the same ColorSpaceType, false if anything else<br>
	 */
	public boolean equals(ColorSpaceType typeToCompare)
	{
		// Two different instances with the same trimmed description are equal. A null argument
		// gives false.
		boolean isEqual = (this.mDescription != null) && (typeToCompare != null);
		isEqual = isEqual && (typeToCompare.mDescription != null);
		isEqual = isEqual && ((this.mDescription).equals(typeToCompare.mDescription));
		return isEqual;
	}

	/**
	 * 
	 * @return Text representation of object - how the object AND ICC profile defines the Color Space<br>
	 */
	@Override
	public String toString()
	{
		return this.mDescription;
	}

	/**
	 * checks the color space type integer against the known Color Spaces<br>
	 * @param type integer enum from Java API getColorSpaceType or getPCSType calls<br>
	 * @return ColorSpaceType the color space represented by the described integer type, null if not supported<br>
	 */
	public static ColorSpaceType lookup(int type) 
	{
		// HLS, HSV and any unknown type leave s as null, so callers must handle a null result.
		ColorSpaceType s = null;
		switch (type) 
		{
			case ColorSpace.TYPE_CMY:
				s = CMY;
				break;
			case ColorSpace.TYPE_GRAY:
				s = GRAY;
				break;
			case ColorSpace.TYPE_RGB:
				s = RGB;
				break;
			case ColorSpace.TYPE_CMYK:
				s = CMYK;
				break;
			case ColorSpace.TYPE_HLS:
				// Not supported
				break;
			case ColorSpace.TYPE_HSV:
				// Not supported
				break;
			case ColorSpace.TYPE_Lab:
				s = Lab;
				break;
			case ColorSpace.TYPE_Luv:
				s = Luv;
				break;
			case ColorSpace.TYPE_XYZ:
				s = XYZ;
				break;
			case ColorSpace.TYPE_Yxy:
				s = Yxy;
				break;
			case ColorSpace.TYPE_YCbCr:
				s = YCbCr;
				break;
			default:
		}
		
		return s;
	}
	

}

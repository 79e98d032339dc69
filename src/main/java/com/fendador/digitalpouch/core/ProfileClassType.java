package com.fendador.digitalpouch.core;

import java.awt.color.ICC_Profile;

/**
 * CLass enumeration for the profile type represented in the ICC's Profile Header.<br>
 */

public class ProfileClassType 
{
	/**
	 * Public static types for the class types represented in profiles that<br> 
	 * indicate the appropriate Profile Connection Space<br>
	 */
	public static final ProfileClassType ABSTRACT = new ProfileClassType("Abstract");
	/**
	 * The descriptions are display text only and are never matched against profile header bytes.
	 */
	public static final ProfileClassType DEVICE_LINK = new ProfileClassType("Device Link");
	public static final ProfileClassType NAMED_COLOR = new ProfileClassType("Named Color");
	public static final ProfileClassType INPUT = new ProfileClassType("Input");
	public static final ProfileClassType DISPLAY = new ProfileClassType("Display");
	public static final ProfileClassType OUTPUT = new ProfileClassType("Output");
	public static final ProfileClassType COLORSPACE_CONVERSION = new ProfileClassType("Colorspace Conversion");

	/**
	 * String description to identify type for this profile - not required to be the same as the Profile Header<br>
	 */
	private final String mType;

	/**
	 * Profile class<br>
	 * @param type is a String representation of what type of class<br>
	 */
	private ProfileClassType(String type)
	{
		// The constructor is private, so the seven constants are the only instances and can be
		// compared with ==.
		this.mType = type;
	}

	/**
	 * @return Text representation of object -  NOT read from or written to ICC Profile<br>
	 */
	@Override
	public String toString()
	{
		return this.mType;
	}

	public static ProfileClassType lookup(int profileClass) 
	{
		ProfileClassType t = null;
		// Any profile class not listed below returns null, so callers must check the result.
		switch (profileClass) 
		{
			case ICC_Profile.CLASS_ABSTRACT:
				t = ABSTRACT;
				break;
			case ICC_Profile.CLASS_COLORSPACECONVERSION:
				t = COLORSPACE_CONVERSION;
				break;
			case ICC_Profile.CLASS_DEVICELINK:
				t = DEVICE_LINK;
				break;
			case ICC_Profile.CLASS_DISPLAY:
				t = DISPLAY;
				break;
			case ICC_Profile.CLASS_INPUT:
				t = INPUT;
				break;
			case ICC_Profile.CLASS_NAMEDCOLOR:
				t = NAMED_COLOR;
				break;
			case ICC_Profile.CLASS_OUTPUT:
				t = OUTPUT;
				break;
			default:
		}
		
		return t;
	}
}

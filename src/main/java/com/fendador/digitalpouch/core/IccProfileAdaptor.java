package com.fendador.digitalpouch.core;

import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * Is a wrapper class for ICC_Profile<br>
 * Represents a ICC Profile<br>
 *
 */

public class IccProfileAdaptor 
{
	/**
	 * Internal ICC Profile pointer<br>
	 */
	private final ICC_Profile mProfile;

	/**
	 * Internal ICC Profile Gamma<br>
	 */
	private double mGamma = 0d;

	/**
	 * Internal ICC Profile Color Temperature in degrees Kelvin<br>
	 */
	private int mColorTemperature = 0;

	/**
	 * Internal ICC Profile Luminance<br>
	 */
	private double mLuminance;

	/**
	 * Constructor to create a ProfileAdaptor object from a valid ICC_Profile Java class<br>
	 * @param profile ICC_Profile class object from which this object is defined<br>
	 */
	public IccProfileAdaptor(ICC_Profile profile) 
	{
		mProfile = profile;
	}

	/**
	 * Determines if object is same as the other objectToCompare<br>
	 * @param objectToCompare - other ProfileAdaptor object to be compared<br>
	 * @return boolean - if the other object is the same for equality list<br>
	 */
	@Override
	public boolean equals(Object objectToCompare)
	{
		if (!(objectToCompare instanceof IccProfileAdaptor))
		{
			return false;
		}

		// equals and hashCode both delegate to the wrapped ICC_Profile, which keeps them
		// consistent.
		return this.mProfile.equals(((IccProfileAdaptor)objectToCompare).getProfile());
	}

	/**
	 * Wraps default Java ICC Profile hash code.<br>
	 * @return the wrapped profile hashcode<br>
	 */
	@Override
	public int hashCode()
	{
		return this.mProfile.hashCode();
	}

	/**
	 * Gets the ICC creator string<br>
	 * @return ICC Creator String<br>
	 */
	public String getCreator()
	{
		// Header bytes 80 to 83 hold the creator signature. Any non-letter byte makes the result
		// "????".
		byte[] data = this.getProfile().getData(ICC_ProfileHeader);
		// confirmation of length is unneccary since profile acquisition would fail without minimum data
		for (int i = 0; i < 4; i++)
		{
			if (!Character.isLetter((char)data[ICC_Profile.icHdrCreator + i]))
			{
				return "????";
			}	
		}
		
		return new String(data, ICC_Profile.icHdrCreator, 4);
	}

	/**
	 * Gets ICC Copyright String<br>
	 * @return ICC Copyright information<br>
	 */
	public String getCopyright()
	{
		// The whole tag, as returned by getData, is decoded with the platform default charset.
		byte[] data = this.getProfile().getData(ICC_ProfileCopyright);
		return new String(data);
	}

	/**
	 * Gets ICC Creation Date<br>
	 * @return ICC Creation Date<br>
	 */
	public Date getCreationDate()
	{
		byte[] data = this.getProfile().getData(ICC_ProfileHeader);
		// Header bytes 24 to 35 are six big-endian unsigned 16-bit fields: year, month, day, hour,
		// minute, second.
		int year=this.getUnsignedShort(data, 24);
		int month = this.getUnsignedShort(data, 26);
		int day = this.getUnsignedShort(data, 28);
		int hours = this.getUnsignedShort(data, 30);
		int minutes = this.getUnsignedShort(data, 32);
		int seconds = this.getUnsignedShort(data, 34);
		// The fields are read in the default time zone. Milliseconds keep the value of the current
		// time, because set does not clear them.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(year, month-1, day, hours, minutes, seconds); // calendar months are zero based
		return calendar.getTime();
	}

	/**
	 * Returns the number of days the file has existed - assume that a profile that is never updated is modified on the creation day - which is the best default assumption for the last modification day
	 * @return Number of days from the day when the profile was created until today (That might be useful to remind about reverification if profile was created long ago).<br>
	 */
	public long getAgeDays() 
	{
		Date now = Calendar.getInstance().getTime();
		final long MILLIS_PER_SECOND = 1000L;
		final long MINUTES_PER_HOUR = 60L;
		final long HOURS_PER_DAY = 24L;
		// Dividing by 1000, 60, 60 and 24 turns milliseconds into whole days since the epoch. Both
		// times are cut to days before subtracting, so 23:00 to 01:00 the next day counts as 1.
		long now_days = ((((now.getTime()/ MILLIS_PER_SECOND ) / MINUTES_PER_HOUR) / MINUTES_PER_HOUR) / HOURS_PER_DAY);
		Date created = this.getCreationDate();
		long created_days = ((((created.getTime()/ MILLIS_PER_SECOND ) / MINUTES_PER_HOUR) / MINUTES_PER_HOUR) / HOURS_PER_DAY);
		return (now_days - created_days);
	}

	/**
	 * Stores the calculated gamma for this profile<br>
	 * @param gamma - double value of the gamma calculated<br>
	 */
	public void setGamma(double gamma)
	{
		this.mGamma = gamma;
	}

	/**
	 * Stores the calculated Y (luminance) for this profile<br>
	 * @param Y - the double luminance of the profile that was calculated<br>
	 */
	public void setLuminance(double Y) 
	{
		this.mLuminance = Y;
	}

	/**
	 * Stores the calculated color temperature for this profile<br>
	 * @param colorTemperature - the integer color temperature in Kelvin<br>
	 */
	public void setColorTemperature(int colorTemperature) 
	{
		this.mColorTemperature = colorTemperature;
	}

	/**
	 * Returns the gamma<br>
	 * @return double value of gamma<br>
	 */
	public double getGamma() 
	{
		// Rounds half up to one decimal for non-negative values: 2.24 gives 2.2 and 2.25 gives
		// 2.3. The int cast truncates toward zero.
		double value = (int)((this.mGamma * 10) + 0.5);  // round to 1 decimal place
		return (value/10.0);
	}

	/**
	 * Returns the Y luminance<br>
	 * @return the double value of the luminance<br>
	 */
	public double getLuminance() 
	{
		// Rounds half up to a whole number, so 119.5 gives 120.
		return (int)(this.mLuminance + 0.5);  // round to 0 decimal places
	}

	/**
	 * Returns the color temperature <br>
	 * @return color temperature of the profile<br>
	 */
	public int getColorTemperature() 
	{
		return this.mColorTemperature;
	}

	/**
	 * Wraps the ICC Profile getData() method
	 * @return - byte array of the entire profile<br>
	 */
	public byte[] getData() 
	{
		return this.getProfile().getData();
	}

	/**
	 * ColorSpaceType of the profile<br>
	 * @return ColorSpaceType of the profile<br>
	 */
	public ColorSpaceType getColorSpaceType() 
	{
		// Returns null for color spaces that lookup does not map, such as HLS and HSV.
		return ColorSpaceType.lookup(this.getProfile().getColorSpaceType());
	}
	
	/**
	 * ColorSpaceType of the Profile Connection Space (PCS)<br>
	 * @return ColorSpaceType of the profile connection space<br>
	 */
	public ColorSpaceType getConnectionColorSpaceType() 
	{
		return ColorSpaceType.lookup(this.getProfile().getPCSType());
	}
	
	/**
	 * ProfileClassType of the profile, as given in the Profile Header<br>
	 * @return ProfileClass of the profile<br>
	 */
	public ProfileClassType getProfileClass() 
	{
		return ProfileClassType.lookup(this.getProfile().getProfileClass());
	}

	/**
	 * Saves this profile to an OutputStream<br>
	 * @param output - OutputSteam into which this object's ICC_Profile will be written to<br>
	 * @throws IOException<br>
	 */
	public void write(OutputStream output) throws IOException  
	{
		this.getProfile().write(output);
	}

	/**
	 * Saves the current ICC Profile to a File<br>
	 * @param file - File into which this object's ICC_Profile will be written to<br>
	 * @throws IOException<br>
	 */
	public void write(File file) throws IOException 
	{
		this.getProfile().write(file.getPath());
	}

	/**
	 * Gets the internal ICC_Profile object<br>
	 * @return mProfile to be used to perform direct manipulation with the Java APIs<br>
	 */
	private ICC_Profile getProfile() 
	{
		return this.mProfile;
	}

	/**
	 * Reads 2 bytes from the provided array starting at offset<br>
	 * and provides an unsigned integer value<br>
	 * @param data byte array<br>
	 * @param offset location within array to start reading<br>
	 * @return integer<br>
	 */
	private int getUnsignedShort(byte[] data, int offset) 
	{
		// Big-endian. Bytes 0x01 0x02 give 258, and masking with 0xFF keeps bytes above 0x7F
		// positive.
		int value = 0;
		for (int i = 0; i < 2;i++)
		{
			value <<= 8;
			value += data[offset + i] & 0xFF;
		}

		return value;
	}

	/**
	 * Reads 4 bytes from the provided array starting at offset<br>
	 * and provides a floating point value<br>
	 * @param data byte array<br>
	 * @param offset location within array to start reading<br>
	 * @return floating point number represented by 4 bytes<br>
	 */
	private float getFloat(byte[] data, int offset)
	{
		// Reads a big-endian 32-bit value as 16.16 fixed point, so 0x00018000 gives 1.5.
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			value <<= 8;
			value += data[offset + i] & 0xFF;
		}

		return value / 65536f;
	}

	public String getDescription() 
	{
		// A computed length of 0 makes the count -1, and new String then throws.
		byte[] data = this.getProfile().getData(ICC_ProfileDescription);
		
		int length = 0;
		for (int i = 0; i < 4; i++)
		{
			length <<= 8;
			length += data[8 + i] & 0xFF;
		}
		
		return new String(data, 12, length-1);
	}

	/**
	 * These are tag signatures for ICC_Profile.getData(int), which returns null for a tag the
	 * profile does not contain.
	 */
	protected static final int ICC_ProfileCopyright = ICC_Profile.icSigCopyrightTag;	
	protected static final int ICC_ProfileHeader = ICC_Profile.icSigHead; 
	protected static final int ICC_ProfileDescription = ICC_Profile.icSigProfileDescriptionTag; 
}

/*
 * Stand-in for the JDK's dropped com.sun.image.codec.jpeg.JPEGEncodeParam: holds the quality that
 * JPEGImageEncoder hands on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
    float mQuality = 0.75f;

    public void setQuality( float quality, boolean forceBaseline )
    {
        mQuality = quality;
    }
}

/*
 * Keeps an image through a weak reference while holding its name strongly, so the name stays
 * readable after the image itself is collected.
 */
package com.fendador.digitalpouch.pouch.model;

import com.fendador.digitalpouch.util.MatchedImage;

import java.lang.ref.WeakReference;

public class WeakImageHolder
{
    private WeakReference mImage;
    private String   mName;

    public WeakImageHolder( MatchedImage image )
    {
        setImage( image );
        mName = image.getName();
    }

    public String getImageName()
    {
        return mName;
    }

    public MatchedImage getImage()
    {
        // Null once the image has been collected.
        return (MatchedImage) mImage.get();
    }

    public void setImage( MatchedImage image )
    {
        // Replaces only the reference; the name captured by the constructor is not updated.
        mImage = new WeakReference( image );
    }
}

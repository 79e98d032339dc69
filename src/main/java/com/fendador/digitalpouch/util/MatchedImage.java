/*
 * Holds an image kept as a headerless file of raw RGB bytes, three per pixel, stored row by row.
 * It also keeps the image's size, an optional profile, a source URL, a name and a zoom level that
 * ProfiledImageRenderer reads and updates. Each getImage call reopens the file, checks its length,
 * reads from the requested top row down and builds a new opaque image. That image is either a
 * clipped region or a nearest-pixel downscale of the whole image; failures are printed and give
 * null.
 */
package com.fendador.digitalpouch.util;

import com.fendador.digitalpouch.core.IccProfileAdaptor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public class MatchedImage
{
	File mFile = null;
	int mWidth = 0;
	int mHeight = 0;
	IccProfileAdaptor mProfile = null;
	URL mOrgUrl = null;
    String mName = null;
	private double mCurrentZoomLevel;

	public MatchedImage( File file, int width, int height, IccProfileAdaptor profile, URL orgUrl, String name )
	{
		mFile = file;
		mWidth = width;
		mHeight = height;
		mProfile = profile;
		mOrgUrl = orgUrl;
        mName = name;
		mCurrentZoomLevel = 1.0;
	}

	public File getFile()
	{
		return mFile;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public IccProfileAdaptor getProfile()
	{
		return mProfile;
	}

	public URL getOrgUrl()
	{
		return mOrgUrl;
	}

	public double getZoomLevel()
	{
		return mCurrentZoomLevel;
	}

	public void setZoomLevel( double zoomLevel )
	{
		mCurrentZoomLevel = zoomLevel;
	}

	public Image getImage()
	{
		return getImage( 0, 0, getWidth(), getHeight(), false );
	}
	
	// Reads raw RGB data (3 bytes per pixel) from the file, either a part of it or scaled down to fit the pane
    public Image getImage( int paneX, int paneY, int paneWidth, int paneHeight, boolean scale)
    {
        Image im = null;
        
        if( ((paneWidth <= 0) || (paneHeight <= 0)) )
        {
        	return im;
        }
        
        int realPaneWidth = 0;
        int realPaneHeight = 0;
        
        double xc = 1.0;
        double yc = 1.0;
        double step = 1.0;
        
        // The step is the larger shrink ratio, never below 1, so the result fits the pane, keeps
        // the aspect ratio and is never enlarged.
        if( scale )
        {
        	realPaneWidth  = (paneWidth < mWidth)    ? paneWidth  : mWidth;
        	realPaneHeight = (paneHeight < mHeight)  ? paneHeight : mHeight;
        	
        	xc = (double)mWidth  / (double)realPaneWidth;
        	if( xc < 1.0 )
        	{
        		xc = 1.0;
        	}
        	
        	yc = (double)mHeight / (double)realPaneHeight;
        	if( yc < 1.0 )
        	{
        		yc = 1.0;
        	}
        	
        	step = xc;
        	
        	if( step < yc )
        	{
        		step = yc;
        	}
        	
        	// Example: 400x200 into 110x110 gives xc about 3.64, yc about 1.82, step 3.64, so the
        	// output is 110x55 after adding 0.5 and truncating.
        	realPaneWidth  = (int)((double)mWidth  / step + 0.5);
        	realPaneHeight = (int)((double)mHeight / step + 0.5);
        }
        else
        {
        	// Crop mode copies pixels one to one and clips at the right and bottom edges; a region
        	// starting past an edge yields a non-positive size and null below.
        	realPaneWidth  = (paneX + paneWidth  <= mWidth)  ? paneWidth  : (mWidth - paneX);
        	realPaneHeight = (paneY + paneHeight <= mHeight) ? paneHeight : (mHeight - paneY);
        }
        
        if( (realPaneWidth <= 0) || (realPaneHeight <= 0) )
        {
        	return im;
        }

        try( FileInputStream in = new FileInputStream( mFile ) )
        {
            // available() on a fresh stream is the file length; that length divided by 3, rounded
            // down, must equal width*height, or the outer catch returns null.
            if( mWidth*mHeight != in.available()/3 )
            {
                throw new IOException("Invalid image size");
            }
            
            int offset    = paneY*mWidth*3;
            int length    = (mHeight - paneY)*mWidth*3;
            int available = in.available();
            
            if( offset + length > available )
            {
                throw new IOException("Invalid image size");
            }
            
            int size = realPaneWidth*realPaneHeight;
            
            byte[] br = new byte[length];
            int[]  ir = new int[size];
            try
            {
                in.skip(offset);
                in.read(br);
            }
            catch(Exception ioe)
            {
				ioe.printStackTrace();
            }
            finally
            {
				in.close();
            }

            int index = 0;
            
            for(int y = 0; y < realPaneHeight; y++)
            {
                // Each output row and column samples source pixel round(index*step), clamped to
                // the last row or column; with step 1 this is a straight copy.
                int yi = paneY + (int)(y*step + 0.5);
                
                if( yi >= mHeight )
                {
                	yi = mHeight - 1;
                }
                
                for(int x = 0; x < realPaneWidth; x++)
                {
                    int xi = (int)(x*step + 0.5);

                    if( xi >= mWidth )
                    {
                    	xi = mWidth - 1;
                    }
                    
                    int i = 3*((yi*mWidth) + xi + paneX) - offset;

                    if( (i < br.length) && (index < ir.length) ) 
                    {
                        // Packs R, G, B into an opaque ARGB int; masking with 0xFF stops sign
                        // extension, so bytes 200, 16, 0 give 0xFFC81000.
                        ir[index++] = 0xFF000000 | ((br[i] & 0xFF) << 16) | ((br[i + 1] & 0xFF) << 8) | (br[i + 2] & 0xFF);
                    }
                }
            }

            BufferedImage bi = new BufferedImage( realPaneWidth, realPaneHeight, BufferedImage.TYPE_INT_ARGB );
            bi.setRGB( 0, 0, realPaneWidth, realPaneHeight, ir, 0, realPaneWidth );
           
            im = bi;
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}

        return im;
    }

    public Image getImagePart(int paneX, int paneY, int paneWidth, int paneHeight)
    {
    	return getImage(paneX, paneY, paneWidth, paneHeight, false);
    }

    public Image getImageScaled( int paneWidth, int paneHeight )
    {
    	return getImage(0, 0, paneWidth, paneHeight, true);
    }

    public String getName() {
        return mName;
    }
	
	/**
	 * After the backing file is deleted, every getImage call fails to open it and returns null.
	 */
	public void removeImage()
	{
		if ( mFile != null )
		{
			mFile.delete();
		}
	}

}

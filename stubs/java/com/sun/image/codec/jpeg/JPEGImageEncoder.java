/*
 * Stand-in for the JDK's dropped com.sun.image.codec.jpeg.JPEGImageEncoder, with only the members
 * that ProfiledImage.save calls: it writes the image through javax.imageio's JPEG writer at the
 * quality set, and flushes the stream, which stays open for its owner.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
    private final OutputStream mDest;
    private JPEGEncodeParam mParam = new JPEGEncodeParam();

    JPEGImageEncoder( OutputStream dest )
    {
        mDest = dest;
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam( BufferedImage image )
    {
        return new JPEGEncodeParam();
    }

    public void setJPEGEncodeParam( JPEGEncodeParam param )
    {
        mParam = param;
    }

    public void encode( BufferedImage image ) throws IOException
    {
        ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpeg" ).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
        param.setCompressionQuality( mParam.mQuality );
        ImageOutputStream out = ImageIO.createImageOutputStream( mDest );
        try
        {
            writer.setOutput( out );
            writer.write( null, new IIOImage( image, null, null ), param );
        }
        finally
        {
            writer.dispose();
            out.close();
            mDest.flush();
        }
    }
}

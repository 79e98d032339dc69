/*
 * Stand-in for the JDK's dropped com.sun.image.codec.jpeg.JPEGCodec, with only the member that
 * ProfiledImage.save calls. The encoder it hands out writes through javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
    public static JPEGImageEncoder createJPEGEncoder( OutputStream dest )
    {
        return new JPEGImageEncoder( dest );
    }
}

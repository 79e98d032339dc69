/*
 * A Swing border that reserves a 20-pixel strip at the top (zero on the other sides), fills that
 * strip black and centers a yellow caption in it.
 */
package com.fendador.digitalpouch.pouch.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

public class PouchBorder implements Border {

    private static final Insets INSETS = new Insets( 20, 0, 0, 0 );
    private String mCaption;

    public PouchBorder( String caption ) {
        mCaption = caption;
    }

    public void paintBorder( final Component c,
            final Graphics g,
            int x,
            int y,
            int width,
            int height ) {
        final Graphics2D graphics = (Graphics2D) g;
        // The height passed in is replaced by the top inset, so only the 20-pixel strip is filled,
        // whatever the component's height.
        height = INSETS.top;
        graphics.setColor( Color.BLACK );
        graphics.fillRect( x, y, width, height );

        renderCaption( width, height, graphics );
    }

    private void renderCaption( int width, int height, Graphics2D graphics )
    {
        // A null or empty caption leaves just the black strip.
        if ( mCaption != null && mCaption.length() > 0 )
        {
            final Rectangle2D textRectangle = graphics.getFont().getStringBounds( mCaption, graphics.getFontRenderContext() );

            graphics.setColor( Color.YELLOW );
            final int fontSize = graphics.getFont().getSize();
            // The text's measured width is centered horizontally. The baseline is height/2 +
            // (height - fontSize)/2; for example, a 20-pixel strip and a 12-point font give 10 + 4
            // = 14.
            graphics.drawString( mCaption,
                    (int) ( width - textRectangle.getWidth() ) / 2,
                    height / 2 + ( height - fontSize ) / 2 );
        }

    }

    public Insets getBorderInsets( final Component c ) {
        // Returns the one shared static Insets object, so every border instance reports the same
        // insets.
        return INSETS;
    }

    public boolean isBorderOpaque() {
        return true;
    }
}

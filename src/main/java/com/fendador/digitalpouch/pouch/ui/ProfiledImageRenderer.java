package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.util.MatchedImage;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * This component is used to display an image in a JScrollPane.
 * 
 * It can zoom in and out of the image, keeping the middle of the visible area centered while zooming.
 * 
 */
public class ProfiledImageRenderer extends JPanel
{
    private static final Color sBackgroundColor = new Color( 112, 112, 112 );
    private JScrollPane _scrollPane;
    private MatchedImage _matchedImage;
    private Image _img;

    public ProfiledImageRenderer()
    {
        setBackground( sBackgroundColor );
    }

    public void setScrollPane( JScrollPane scrollPane )
    {
        _scrollPane = scrollPane;
    }

    private JViewport getViewport()
    {
        return _scrollPane.getViewport();
    }

    public boolean canZoomIn()
    {
        return _img != null;
    }

    public boolean canZoomOut()
    {
        if ( _img == null )
            return false;
        return _matchedImage.getZoomLevel() > getSmallestZoomLevel();
    }

    public void zoomIn()
    {
        zoom( 1.25 );
    }

    public void zoomOut()
    {
        zoom( 0.8 );
    }

    /**
     * Updates the zoom level of the image by the given factor, resizes this component accordingly and relocates it in
     * its viewport.
     * 
     * @param dFactor
     *            the scaling factor in both the x and y direction
     */
    private void zoom( double dFactor )
    {
        // Update the zoom level
        _matchedImage.setZoomLevel( _matchedImage.getZoomLevel() * dFactor );

        // Calculate the new size of this component
        int currentTotalWidth = getWidth();
        int currentTotalHeight = getHeight();

        // Calculate the new position of the middle of the viewport
        JViewport viewport = getViewport();
        Rectangle r = viewport.getViewRect();
        Point2D currentMiddle = new Point2D.Double( r.getWidth() / 2 + r.getX(), r.getHeight() / 2 + r.getY() );
        AffineTransform transform = new AffineTransform();
        transform.scale( dFactor, dFactor );
        Dimension dim = new Dimension( ( int ) ( currentTotalWidth * transform.getScaleX() ), ( int ) ( currentTotalHeight * transform.getScaleY() ) );
        setPreferredSize( dim );
        setSize( dim );

        Point2D newMiddle = transform.transform( currentMiddle, null );

        // Relocate the viewport
        int newX = Math.max( 0, ( int ) ( newMiddle.getX() - r.getWidth() / 2 ) );
        int newY = Math.max( 0, ( int ) ( newMiddle.getY() - r.getHeight() / 2 ) );
        viewport.setViewPosition( new Point( newX, newY ) );

        repaint();
    }

    /**
     * @return the zoom level at which the image fits in the scroll pane without making the scroll pane scrollable
     */
    private double getSmallestZoomLevel()
    {
        int width = _scrollPane.getWidth();
        int height = _scrollPane.getHeight();
        int imageWidth = _img.getWidth( null );
        int imageHeight = _img.getHeight( null );

        double widthFactor = ( double ) width / ( double ) imageWidth;
        double heightFactor = ( double ) height / ( double ) imageHeight;
        double smallestFactor = Math.min( widthFactor, heightFactor );

        return Math.min( smallestFactor, 1.0 ); // Never zoom in
    }

    /**
     * Updates the zoom level of the image, and updates the size of this component so the image is fully visible.
     * 
     * Use this method to set the initial zoom level on a new image.
     * 
     * This method changes the preferred size of this component and sets this component to that same size, and moves
     * the viewport back to the origin.
     */
    private void zoomToFit()
    {
        _matchedImage.setZoomLevel( getSmallestZoomLevel() );

        // Make this component and the viewport fit the screen
        int width = _scrollPane.getWidth();
        int height = _scrollPane.getHeight();
        Dimension dim = new Dimension( width, height );
        setPreferredSize( dim );
        setSize( dim );
        getViewport().setViewPosition( new Point( 0, 0 ) );

        repaint();
    }

    public ArrayList<ActionListener> _paintListeners = new ArrayList<ActionListener>();

    public void addPaintListener( ActionListener listener )
    {
        _paintListeners.add( listener );
    }

    private void firePaintListeners( ActionEvent event )
    {
        for ( ActionListener listener : _paintListeners )
            listener.actionPerformed( event );
    }

    @Override 
    protected void paintComponent( Graphics gr )
    {
        super.paintComponent( gr );

		// Fire painted event
		firePaintListeners( new ActionEvent( this, 0, "paintComponent" ) );

        if ( _img == null )
            return;

        Graphics2D g2d = (Graphics2D) gr;

        int width = getWidth(); // Panel size
        int height = getHeight();

        double zoomLevel = _matchedImage.getZoomLevel();
        int zoomWidth = ( int ) ( _img.getWidth( null ) * zoomLevel ); // Image size with zoom
        int zoomHeight = ( int ) ( _img.getHeight( null ) * zoomLevel );

        int x = 0;
        int y = 0;

        if ( width > zoomWidth )
        {
            // Image does not cover whole width, so put it in the middle
            x = ( int ) ( ( width / 2.0 - zoomWidth / 2.0 ) / zoomLevel );
        }
        if ( height > zoomHeight )
        {
            // Image does not cover whole height, so put it in the middle
            y = ( int ) ( ( height / 2.0 - zoomHeight / 2.0 ) / zoomLevel );
        }

        // Set scale to the appropriate level
        g2d.scale( zoomLevel, zoomLevel );

        // Draw image at before-zoom coordinates.
        g2d.drawImage( _img, x, y, null );
    }

    public void setMatchedImage( MatchedImage matchedImage )
    {
        _matchedImage = matchedImage;
		try {
			_img = _matchedImage.getImage();
		} catch (OutOfMemoryError oome) {
			_img = null;
			repaint();
			JOptionPane.showMessageDialog(null, Toolkit.getLocalizedMessage("Pouch.OutOfMemory"), Toolkit.getLocalizedMessage("Pouch.Title"), JOptionPane.ERROR_MESSAGE );
			return;
		}
        zoomToFit();
    }

}

/*
 * A single-row thumbnail list over an envelope's images that reports the chosen image to
 * registered listeners and serves as the selection source for dragging images out. A Swing
 * selection change reaches the anonymous listener, which passes a non-null image to
 * fireThumbnailSelectionEvent. That method stores the image in mSelection and then notifies
 * listeners. MatchedImageTransferHandler reads hasSelection and getSelection, so a drag exports
 * the image that was last reported.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.core.Envelop;
import com.fendador.digitalpouch.pouch.PreviewSelectionEvent;
import com.fendador.digitalpouch.pouch.PreviewSelectionListener;
import com.fendador.digitalpouch.pouch.model.EnvelopListModel;
import com.fendador.digitalpouch.util.MatchedImage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EnvelopPreviewListRenderer extends JList implements MatchedImageTransferHandlerModel {
    private MatchedImage mSelection = null;
    /**
     * Notified in registration order. A listener added twice is called twice per event.
     */
    final Collection<PreviewSelectionListener> mThumbnailListeners = new ArrayList<PreviewSelectionListener>();

    public EnvelopPreviewListRenderer( final Envelop envelop )
    {
        this.setModel( new EnvelopListModel( envelop ) );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setLayoutOrientation( JList.HORIZONTAL_WRAP );
        setVisibleRowCount( 1 );
        setCellRenderer( new ThumbnailListCellRenderer() );
        setBackground( new Color( 234 , 234 , 234  ) );

        setDragEnabled(true);
        setTransferHandler(new MatchedImageTransferHandler(this));

        this.addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                // Skips the intermediate events fired while the selection is still being adjusted,
                // so listeners get one event per settled change.
                if ( !e.getValueIsAdjusting() )
                {
                    EnvelopPreviewListRenderer list = (EnvelopPreviewListRenderer) e.getSource();
                    final MatchedImage newSelection = (MatchedImage) list.getSelectedValue();

                    // No selection, or an image that has been collected, reads back as null and is
                    // not reported. In that case mSelection keeps the previous image.
                    if ( newSelection != null )
                    {
                        fireThumbnailSelectionEvent( newSelection );
                    }
                }
            }
        } );
    }

    public void addSelectionListener( PreviewSelectionListener listener )
    {
        mThumbnailListeners.add( listener );
    }

    public MatchedImage getSelection()
    {
        return mSelection;
    }

    @Override
    public boolean hasSelection() {
        return mSelection != null;
    }

    /**
     * mSelection is set before any listener runs, so a listener that calls getSelection already
     * sees the new image.
     */
    protected void fireThumbnailSelectionEvent( MatchedImage image )
    {
        mSelection = image;
        final Iterator<PreviewSelectionListener> listeners = mThumbnailListeners
                .iterator();

        final PreviewSelectionEvent e = new PreviewSelectionEvent( this, image );
        while ( true == listeners.hasNext() )
        {
            PreviewSelectionListener listener = listeners.next();
            listener
                    .previewSelectionChanged( e );
        }
    }

    public void selectFirstItem() {
        // Does nothing for an empty envelope. Otherwise, selecting index 0 goes through the
        // selection listener and fires the first event.
        if ( this.getModel().getSize() > 0 ) this.setSelectedIndex(0);
    }
}

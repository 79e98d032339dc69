/*
 * Lays out the main pouch view. A thumbnail strip sits on top and the scrolled picture in the
 * center. At the bottom, the image name sits above a control row holding the zoom and save buttons
 * and the profile detail panel, painted over a centered logo. The caller supplies all three
 * panels. The picture panel must be a ProfiledImageRenderer, because setup, zooming, button
 * enabling and setMatchedImage all cast it. Saving reads the selected image, so setMatchedImage
 * must have been called before the save button is used.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.util.MatchedImage;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PouchRenderer extends JPanel {
    private JButton mSaveImageBtn = new JButton();
    private JButton mZoomInBtn = new JButton();
    private JButton mZoomOutBtn = new JButton();
    private final Toolkit mTools = Toolkit.instance();
    private final JComponent mPreviewPanel;
    private final JComponent mPicturePanel;
    private final JComponent mProfileDetailPanel;
    private MatchedImage mSelectedImage = null;
    private JLabel mNameLbl;
    /**
     * Created on the first save and then reused, so the chooser stays in the directory of the last
     * save.
     */
    private JFileChooser _fc;

    public PouchRenderer( JComponent preview, JComponent details, JComponent picture ) {
        mPreviewPanel = preview;
        mProfileDetailPanel = details;
        mPicturePanel = picture;
        // setupUI reads the panel fields, so they are assigned before it runs.
        setupUI();
    }

    /**
     * Paints the logo centered behind its child components. A 400x60 panel with a 100x40 logo
     * draws it at (150, 10). A panel smaller than the logo gives negative offsets, and the logo is
     * clipped equally on both sides.
     */
    private class LogoImagePanel extends JPanel {
        private Image logoImg;

        public LogoImagePanel() {
            // Load the image from the resources folder.
            ImageIcon icon = new ImageIcon( this.getClass().getResource( "/logo.png" ) );
            logoImg = icon.getImage();
        }

        @Override
        protected void paintComponent( Graphics graphics ) {
            // Always call the super method to ensure proper painting behavior.
            super.paintComponent( graphics );
            int width = getWidth();
            int height = getHeight();

            // Get the actual size of the image.
            int imageWidth = logoImg.getWidth( null );
            int imageHeight = logoImg.getHeight( null );

            // Calculate x and y coordinates for centering.
            int x = ( width - imageWidth ) / 2;
            int y = ( height - imageHeight ) / 2;

            // Draw the image at the calculated position.
            graphics.drawImage( logoImg, x, y, null );
        }
    }

    /**
     * Loads three classpath images from the base name; for example "zoomin" loads /zoomin.png,
     * /zoomin_disabled.png and /zoomin_depressed.png. The preferred size follows the normal icon
     * only.
     */
    public static void setButtonIcons( JButton button, String imageName )
    {
        // Load the icon image from resources.
        final ImageIcon normalImage = new ImageIcon( PouchRenderer.class.getResource( "/" + imageName + ".png" ) );
        button.setIcon( normalImage );
        button.setDisabledIcon( new ImageIcon( PouchRenderer.class.getResource( "/" + imageName + "_disabled.png" ) ) );
        button.setPressedIcon( new ImageIcon( PouchRenderer.class.getResource( "/" + imageName + "_depressed.png" ) ) );

        // Set the preferred size to the icon's dimensions.
        button.setPreferredSize( new Dimension( normalImage.getIconWidth(), normalImage.getIconHeight() ) );

        // Remove the button border and make it transparent so that only the icon is visible.
        button.setBorderPainted( false );
        button.setContentAreaFilled( false );

        // Remove the focus painted border.
        button.setFocusPainted( false );
    }

    private void setupUI()
    {
        setLayout( new BorderLayout() );
        // Put the preview list in a scroll pane.
        final JScrollPane listScroller = new JScrollPane( getPreviewPanel(),
                JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );

        listScroller.setBorder( BorderFactory.createEmptyBorder() );
        add( listScroller, BorderLayout.NORTH );

        final JScrollPane pictureScroller = new JScrollPane( getPicturePanel(),
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

        ((ProfiledImageRenderer) mPicturePanel).setScrollPane( pictureScroller );
        pictureScroller.setBorder( BorderFactory.createEmptyBorder() );
        add( pictureScroller, BorderLayout.CENTER );

        final JPanel southPanel = new JPanel();
        southPanel.setLayout( new BoxLayout(southPanel, BoxLayout.Y_AXIS) );

        final JPanel namePanel = new JPanel();
        namePanel.setBackground( new Color( 0x63, 0x63, 0x63 ) );
        mNameLbl = new JLabel();
        mNameLbl.setForeground( new Color( 0xF5, 0xF5, 0xF5 ) );
        mNameLbl.setAlignmentX( Component.CENTER_ALIGNMENT );
        namePanel.add( mNameLbl );
        southPanel.add( namePanel );

        final JPanel btnPanel = new JPanel();
        btnPanel.setBackground( new Color( 0xE5, 0xE5, 0xE5 ) );

        // Make the image the button icon.
        mZoomInBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent actionEvent ) {
                zoomIn();
            }
        } );
        setButtonIcons( mZoomInBtn, "zoomin" );

        mZoomInBtn.setToolTipText( mTools.getString( "PouchRenderer.ZoomIn" ) );

        // Make the image the button icon.
        mZoomOutBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent actionEvent ) {
                zoomOut();
            }
        } );

        setButtonIcons( mZoomOutBtn, "zoomout" );

        mZoomOutBtn.setToolTipText( mTools.getString( "PouchRenderer.ZoomOut" ) );

        // Make the image the button icon.
        mSaveImageBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent actionEvent ) {
                saveImage();
            }
        } );

        setButtonIcons( mSaveImageBtn, "save" );

        mSaveImageBtn.setToolTipText( mTools.getString( "PouchRenderer.SaveImageBtn" ) );

        // The zoom buttons keep their default enabled state until the renderer's first paint
        // notification updates them.
        addZoomButtonEnabledListener();

        btnPanel.add( Box.createHorizontalStrut (10) );
        btnPanel.add( mZoomInBtn );
        btnPanel.add( mZoomOutBtn );
        btnPanel.add( Box.createHorizontalStrut (20) );
        btnPanel.add( mSaveImageBtn );

        final JPanel controlPanel = new LogoImagePanel();
        controlPanel.setBackground( new Color( 0xE5, 0xE5, 0xE5 ) );
        controlPanel.setLayout( new GridBagLayout() );

        // One constraints object is reused, so both children share weightx 1.0 and differ only in
        // anchor. The default relative gridx places them side by side: the buttons at the west of
        // their cell, the detail panel at the line end of its own.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor      = GridBagConstraints.WEST;
        c.weightx     = 1.0;

        controlPanel.add( btnPanel, c );

        c.anchor      = GridBagConstraints.LINE_END;

        mProfileDetailPanel.setBackground( new Color( 0xE5, 0xE5, 0xE5 ) );
        controlPanel.add( mProfileDetailPanel, c );

        southPanel.add( controlPanel );
        add ( southPanel, BorderLayout.SOUTH );
    }

    public JComponent getPreviewPanel()
    {
        return mPreviewPanel;
    }

    public JComponent getProfileDetailPanel()
    {
        return mProfileDetailPanel;
    }

    public JComponent getPicturePanel()
    {
        return mPicturePanel;
    }

    /**
     * Sets enablement from canZoomIn and canZoomOut on every paint notification, so the buttons
     * follow the current zoom level without tracking it themselves.
     */
    private void addZoomButtonEnabledListener() {
        final ProfiledImageRenderer profiledImageRenderer = (ProfiledImageRenderer) mPicturePanel;

        profiledImageRenderer.addPaintListener( new ActionListener() {
            public void actionPerformed( final ActionEvent actionEvent ) {
                mZoomInBtn.setEnabled( profiledImageRenderer.canZoomIn() );
                mZoomOutBtn.setEnabled( profiledImageRenderer.canZoomOut() );
            }
        } );
    }

    public void zoomIn() {
        ((ProfiledImageRenderer) mPicturePanel).zoomIn();
    }

    public void zoomOut() {
        ((ProfiledImageRenderer) mPicturePanel).zoomOut();
    }

    private void saveImage() {
        //Create a file chooser
        if ( null == _fc ) {
            _fc = new JFileChooser();
        }

        // Prefills the chooser with the image name. This dereferences mSelectedImage, so a
        // selection must have been set first.
        _fc.setSelectedFile( new File( mSelectedImage.getName() ) );

        final int returnValue = _fc.showSaveDialog( this );

        // Cancelling or an error skips saving.
        if ( JFileChooser.APPROVE_OPTION == returnValue ) {
            final File f = _fc.getSelectedFile();

            boolean ok = f != null;
            if ( ok ) {
                // A new file is written directly; an existing file needs confirmation first.
                ok = !f.exists();

                // If file exists ask whether to over write or not
                if ( !ok ) {
                    final int confirmedOverwrite = JOptionPane.showConfirmDialog(
                            this,
                            mTools.getString( "PouchRenderer.Overwrite" ),
                            mTools.getString( "Pouch.Title" ),
                            JOptionPane.OK_CANCEL_OPTION );

                    // Cancel, or closing the dialog, aborts the save.
                    ok = ( JOptionPane.OK_OPTION == confirmedOverwrite );
                }
            }

            if ( ok ) {
                // try-with-resources closes the URL stream. Any exception while opening or copying
                // shows an error dialog, and its yes/no answer is not used.
                try ( InputStream in = mSelectedImage.getOrgUrl().openStream() ) {
                    Toolkit.copy( in, new FileOutputStream( f ),
                            Toolkit.CLOSE_DEST );
                } catch ( Exception e ) {
                    JOptionPane.showConfirmDialog(
                            this,
                            mTools.getString( "PouchRenderer.WriteFileError" ),
                            mTools
                                    .getString( "Pouch.Title" ),
                                    JOptionPane.YES_NO_OPTION );
                }
            }
        }
    }

    public void setMatchedImage( MatchedImage image )
    {
        // A null image fails at getName, before the label or the renderer is updated.
        mSelectedImage = image;

        mNameLbl.setText( mSelectedImage.getName() );

        ((ProfiledImageRenderer) mPicturePanel).setMatchedImage( image );
    }
}

/*
 * Shows the profile check result as an icon and status text in a titled box, followed by a help
 * button that opens a help pane in a modal dialog over the given frame. The label is filled from
 * the model once, at construction.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.help.HelpPane;
import com.fendador.digitalpouch.pouch.model.ProfileComparatorModel;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ProfileComparisonRenderer extends JPanel {
    JLabel mLabel = new JLabel();
    JLabel mProfileDetailRenderer;
    JButton mButton ;
    
    /**
     * Icon and text both come from the model's single pass flag, so they always agree.
     */
    private void update( ProfileComparatorModel model ) {
        final ImageIcon icon = model.getIcon();
        final String str  = model.getStatus();
        mLabel.setIcon( icon );
        mLabel.setText( str );
    }
    
    public ProfileComparisonRenderer( final JFrame frame, final ProfileComparatorModel comparator ) {
        mLabel.setForeground( new Color( 0x42, 0x42, 0x42 ) );
        JPanel labelPanel = new JPanel();
        labelPanel.add( mLabel );
        TitledBorder titledBorder = new TitledBorder(new LineBorder(new Color(0xAF, 0xAF, 0xAF), 1, true), "ViewSafe");
        titledBorder.setTitleColor( new Color(0x42, 0x42, 0x42) );
        labelPanel.setBorder( titledBorder );
        labelPanel.setBackground( new Color( 0xE5, 0xE5, 0xE5 ) );


        mButton = new JButton();
        // Uses the same three-image naming as the pouch buttons, so help.png, help_disabled.png
        // and help_depressed.png must be on the classpath.
        PouchRenderer.setButtonIcons( mButton, "help" );

        mButton.setToolTipText( Toolkit.instance().getString( "ProfileComparisonRenderer.HelpToolTip" ) );

        mButton.addActionListener( new ActionListener() {
            public void actionPerformed( final ActionEvent actionEvent ) {
                // Blocks until the dialog is dismissed. A new HelpPane is built on every click.
                JOptionPane.showMessageDialog(frame,
                        new HelpPane(),
                        Toolkit.instance().getString( "MenuActions.Help" ),
                        JOptionPane.QUESTION_MESSAGE);
            }
        });

        add( labelPanel );
        add( mButton );
        // Added last, so it leaves 10 pixels after the help button.
        add ( Box.createHorizontalStrut (10) );

        // The only call to update, so the label is not refreshed afterwards.
        update( comparator );
    }
}

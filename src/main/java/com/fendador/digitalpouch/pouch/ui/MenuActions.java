/*
 * Provides the About splash window and a quit hook. On a native Mac they are wired to the platform
 * application menu; elsewhere they appear as a Help menu. Configure creates one shared instance on
 * its first call. On a Mac, the constructor registers showAbout and quit with OSXAdapter by
 * reflection, while setMainFrame builds the Help > About menu only on other platforms. showAbout
 * builds the window on first use and reuses it afterwards.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.util.OSXAdapter;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JWindow;

public class MenuActions {
    private static MenuActions _instance;
    private JWindow            _aboutWindow;
    
    /**
     * The first call constructs the instance and, on a Mac, registers the handlers. Later calls
     * return that same instance.
     */
    public static MenuActions Configure() {
        if ( null == _instance ) {
            _instance = new MenuActions();
        }
        
        return _instance;
    }
    
    private MenuActions() {
        if ( Toolkit.instance().isNativeMac() ) {
            // Register the about and quit handlers with the OSXAdapter
            try {
                // The lookups are by name with no parameters. Renaming showAbout or quit, or
                // adding parameters to them, makes these lookups throw NoSuchMethodException,
                // which is only printed, and the handlers are then not registered.
                OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("showAbout", (Class[])null));
                OSXAdapter.setQuitHandler(this,  getClass().getDeclaredMethod("quit", (Class[])null));
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
    }
    
    public void setMainFrame( final JFrame parent ) {
        // Does nothing on a native Mac, where About is reached through the registered handler.
        // Elsewhere it replaces any menu bar the frame already has.
        if ( false == Toolkit.instance().isNativeMac() ) {
            final JMenuBar menuBar = new JMenuBar();
            final JMenu    helpMenu = new JMenu( Toolkit.getLocalizedMessage( "MenuActions.Help" ) );
            JMenuItem aboutMenuItem = new JMenuItem( Toolkit.getLocalizedMessage( "MenuActions.About" ) );
            aboutMenuItem.addActionListener( new ActionListener() {
                public void actionPerformed(final ActionEvent actionEvent) {
                    showAbout();
                }
            });
            helpMenu.add( aboutMenuItem );
            menuBar.add( helpMenu );
            
            parent.setJMenuBar( menuBar );
        }
    }

    
    
    public void showAbout() {
        if ( _aboutWindow == null ) {
            _aboutWindow = new JWindow();
            _aboutWindow.setAlwaysOnTop( true );
            // A click anywhere on the window hides it; the window object is kept for the next
            // showAbout.
            _aboutWindow.addMouseListener( new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent mouseEvent) {
                    _aboutWindow.setVisible( false );
                }
            });
            
            final JLabel splash = new JLabel( new ImageIcon(getClass().getResource("/splash.png")) );
            _aboutWindow.getContentPane().add( splash );
            _aboutWindow.pack();
            
            // The size is read after pack so it reflects the splash image. For example, a
            // 1920-pixel-wide screen and a 600-pixel-wide window give x = (1920 - 600) / 2 = 660.
            final int w = _aboutWindow.getWidth();
            final int h = _aboutWindow.getHeight();
            final java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
            final Dimension dim = tk.getScreenSize();
            
            _aboutWindow.setLocation( ( dim.width - w ) / 2, ( dim.height - h ) / 2 );
            _aboutWindow.setSize( w, h );
        }
        _aboutWindow.setVisible( true );
    }
    
    public boolean quit() {
        // Always answers true; no other work is done on quit.
        return true;
    }
}

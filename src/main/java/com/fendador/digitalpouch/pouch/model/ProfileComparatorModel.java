/*
 * Gives a monitor profile a pass or fail result and maps it to a shared icon and a localized
 * status string. The result is computed once, in the constructor, from the first profile slot
 * only. setMonitorProfile writes the second slot but does not recompute, so getIcon and getStatus
 * keep returning the result from construction.
 */
package com.fendador.digitalpouch.pouch.model;

import com.fendador.digitalpouch.core.IccProfileAdaptor;
import com.fendador.digitalpouch.util.Toolkit;

import javax.swing.ImageIcon;

public class ProfileComparatorModel {
    private final IccProfileAdaptor [] mProfiles = new IccProfileAdaptor[ 2 ];
    private boolean mPass;

    public ProfileComparatorModel(IccProfileAdaptor activeMonitorProfile, IccProfileAdaptor monitorProfile ) {

        
        mProfiles[0] = activeMonitorProfile;
        mProfiles[1] = monitorProfile;
        
        compare();
    }

    public void setMonitorProfile( IccProfileAdaptor monitorProfile )
    {
        mProfiles[1] = monitorProfile;
    }

    /**
     * Passes only when the active profile is present and its age is at most 30 days. For example,
     * an age of 30 passes and 31 fails.
     */
    private void compare()
    {
        mPass = true;
        if ( mProfiles[0] == null )
        {
            mPass = false;
        }
        else if ( mProfiles[0].getAgeDays() > 30 )
        {
            mPass = false;
        }
    }

    /**
     * Loaded once per class from the classpath root and shared by every instance.
     */
    private static ImageIcon _pass = new ImageIcon(ProfileComparatorModel.class.getResource("/green_check.png"));
    private static ImageIcon _fail = new ImageIcon(ProfileComparatorModel.class.getResource("/red_x.png"));

    public ImageIcon getIcon() {
        if ( mPass )
        {
            return _pass;
        }

        return _fail;
    }

    public String getStatus() {
        if ( mPass )
        {
            return Toolkit
                    .getLocalizedMessage( "ProfileComparator.Pass" );
        }

        return Toolkit
                .getLocalizedMessage( "ProfileComparator.Fail" );
    }
}

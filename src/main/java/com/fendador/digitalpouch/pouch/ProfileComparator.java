/*
 * Compares the active monitor profile with the envelope's monitor profile through a shared model,
 * and builds a renderer bound to that model and the main frame. setMonitorProfile changes the
 * model the renderer was built with.
 */
package com.fendador.digitalpouch.pouch;

import com.fendador.digitalpouch.core.IccProfileAdaptor;
import com.fendador.digitalpouch.pouch.model.ProfileComparatorModel;
import com.fendador.digitalpouch.pouch.ui.ProfileComparisonRenderer;

import javax.swing.JFrame;

public class ProfileComparator {
	private ProfileComparisonRenderer mRenderer;
	private ProfileComparatorModel mModel;

	/**
	 * Pouch passes null as activeMonitorProfile when reading the current monitor profile failed.
	 */
	public ProfileComparator(JFrame frame, IccProfileAdaptor activeMonitorProfile, IccProfileAdaptor monitorProfile) {
		mModel = new ProfileComparatorModel(activeMonitorProfile, monitorProfile);
		mRenderer = new ProfileComparisonRenderer(frame, mModel);
	}

	public ProfileComparisonRenderer getRenderer() {
		return mRenderer;
	}
	public void setMonitorProfile(IccProfileAdaptor monitorProfile) {
		mModel.setMonitorProfile(monitorProfile);
	}
}

/*
 * Callbacks for loading a ProfiledImage: start, whole-number percent progress, and completion.
 */
package com.fendador.digitalpouch.core;

public interface ProfiledImageListener {
	public void loadStarted(ProfiledImage image);
	public void loadProgress(ProfiledImage image, int percent);
	public void loadCompleted(ProfiledImage image);
}

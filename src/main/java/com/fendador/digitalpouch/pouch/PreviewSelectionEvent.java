/*
 * An event carrying the MatchedImage chosen in the preview, with the firing object as its source.
 */
package com.fendador.digitalpouch.pouch;

import com.fendador.digitalpouch.util.MatchedImage;

import java.util.EventObject;

public class PreviewSelectionEvent extends EventObject {
	private final MatchedImage mImage;
	public PreviewSelectionEvent(Object s, MatchedImage image) {
		super(s);
		mImage = image;
	}
	public MatchedImage getImage() {
		return mImage;
	}
}

/*
 * Supplies a no-op body for each of the nine IIOReadProgressListener callbacks, so an ImageReader
 * can deliver all its progress events to a subclass that reacts only to some.
 */
package com.fendador.digitalpouch.core;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Adapter for IIOReadProgressListener with empty bodies, so that a subclass overrides only the
 * events it needs.
 */
public class IIOReadProgressListenerAdaptor implements IIOReadProgressListener
{
	public void sequenceStarted( ImageReader source, int minIndex ) {}
	public void sequenceComplete( ImageReader source ) {}
	public void imageStarted( ImageReader source, int imageIndex ) {}
	/**
	 * The reader reports percentageDone from 0.0 to 100.0, not as a fraction.
	 */
	public void imageProgress( ImageReader source, float percentageDone ) {}
	public void imageComplete( ImageReader source ) {}
	public void thumbnailStarted( ImageReader source, int imageIndex, int thumbnailIndex ) {}
	public void thumbnailProgress( ImageReader source, float percentageDone ) {}
	public void thumbnailComplete( ImageReader source ) {}
	public void readAborted( ImageReader source ) {}
}

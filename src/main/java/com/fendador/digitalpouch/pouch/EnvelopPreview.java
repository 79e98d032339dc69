/*
 * Holds an Envelop as the model and builds the list renderer that previews it the first time
 * getRenderer is called. Selection and listener calls go through getRenderer, so each one creates
 * the renderer if it does not exist yet.
 */
package com.fendador.digitalpouch.pouch;

import com.fendador.digitalpouch.core.Envelop;
import com.fendador.digitalpouch.pouch.ui.EnvelopPreviewListRenderer;

import javax.swing.JComponent;

public class EnvelopPreview {
	private EnvelopPreviewListRenderer mPreviewPanel;
	private Envelop mEnvelop;

	public EnvelopPreview(Envelop envelop) {
		setModel(envelop);
	}
	public JComponent getRenderer() {

		// The renderer is built from the model current at first use; a later setModel does not
		// reach a renderer that already exists.
		if (mPreviewPanel == null) {
			mPreviewPanel = new EnvelopPreviewListRenderer(getModel());
		}
		return mPreviewPanel;
	}

	public void setModel(Envelop envelop) {
		mEnvelop = envelop;
	}

	public Envelop getModel() {
		return mEnvelop;
	}

	public void selectFirstItem() {
		((EnvelopPreviewListRenderer) getRenderer()).selectFirstItem();
	}
	public void addSelectionListener(PreviewSelectionListener listener) {
		((EnvelopPreviewListRenderer) getRenderer()).addSelectionListener(listener);
	}
}

/*
 * Callback for preview selection changes; Pouch registers one to update its main renderer.
 */
package com.fendador.digitalpouch.pouch;

import java.util.EventListener;

public interface PreviewSelectionListener extends EventListener {
	public void previewSelectionChanged(PreviewSelectionEvent e);
}

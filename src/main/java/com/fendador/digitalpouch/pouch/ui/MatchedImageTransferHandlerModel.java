/*
 * Supplies the current selection to MatchedImageTransferHandler, which checks hasSelection before
 * calling getSelection.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.util.MatchedImage;

public interface MatchedImageTransferHandlerModel {

    public boolean hasSelection();
    public MatchedImage getSelection();

}

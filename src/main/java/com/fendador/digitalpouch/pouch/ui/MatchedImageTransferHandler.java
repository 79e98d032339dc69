/*
 * Lets a component drag its selected image out as a file list and never accepts drops. The
 * transferable offers only the Java file-list flavor. When its data is requested, it copies the
 * content at the selection's original URL into a file in the working directory and returns that
 * file. The model is read when the data is requested, not when the drag starts.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.util.Toolkit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class MatchedImageTransferHandler extends TransferHandler
{
    private MatchedImageTransferHandlerModel mModel;

    public MatchedImageTransferHandler( MatchedImageTransferHandlerModel model)
    {
	    mModel = model;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        System.out.println( "<---- " + c.getClass().getName() + " getSourceActions---->" );
        // Both copy and move are offered. exportDone only delegates to the superclass, so a move
        // leaves the list unchanged.
        return COPY_OR_MOVE;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // Always refuses, which makes the component a drag source only.
        return false;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        System.out.println( "<---- " + c.getClass().getName() + " createTransferable---->" );
        return new Transferable()
        {

            @Override
            public Object getTransferData(DataFlavor flavor)
                    throws UnsupportedFlavorException, IOException {
                if (!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);

                final URL selectionUrl = mModel.hasSelection() ? mModel.getSelection().getOrgUrl() : null;
                // Returns null instead of throwing when nothing is selected or the image has no
                // original URL.
                if (!mModel.hasSelection() || null == selectionUrl) return null;

                // Copy the original image to a file named after it
                final File target = new File(new File(mModel.getSelection().getName()).getName());
                Toolkit.copy(selectionUrl.openStream(), new FileOutputStream(target), Toolkit.CLOSE_ALL);

                return Arrays.asList(new File[]{target});
            }

            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return flavor.equals(DataFlavor.javaFileListFlavor);
            }

        };
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        System.out.println( "<---- exportDone ---->" );
        super.exportDone(source, data, action);
    }

}

/*
 * Builds HTML tooltip text, putting a br tag before each line except the first and wrapping the
 * whole text in an html element on toString. An empty first line leaves the buffer empty, so the
 * line after it gets no separator.
 */
package com.fendador.digitalpouch.pouch.ui;

public class MultilineToolTipText {
    private StringBuffer mText = new StringBuffer();

    public MultilineToolTipText() {
    }

    public void addLine(String line) {
        if (mText.length() != 0) {
            mText.append("<br>");
        }

        mText.append(line);
    }

    @Override
    public String toString() {
        return "<html>" + mText.toString() + "</html>";
    }
}

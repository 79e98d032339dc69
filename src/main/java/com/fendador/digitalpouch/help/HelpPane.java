/*
 * A Swing panel showing a read-only HTML help page in a 600x400 scroll pane with no horizontal
 * scrollbar. The page location comes from the "url" key of this package's "help" resource bundle.
 */
package com.fendador.digitalpouch.help;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpPane extends JPanel {

	/**
	 * Resolved once when the class loads; a missing bundle or key makes class initialization fail,
	 * so no HelpPane can be built.
	 */
	static URL url = HelpPane.class.getResource(ResourceBundle.getBundle(HelpPane.class.getPackage().getName() + ".help").getString("url"));

	public HelpPane() {
		super();
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		Dimension dim = new Dimension(600, 400);
		JScrollPane scrollPane = new JScrollPane(pane, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane);
		scrollPane.setPreferredSize(dim);

		Locale locale = Locale.getDefault();
		// Only Japanese and Chinese default-locale countries get an explicit charset; other
		// locales keep the editor pane's default content type.
		if (locale.getCountry().equals(Locale.JAPAN.getCountry())) {
			pane.setContentType("text/html; charset=Shift_JIS");
		} else if (locale.getCountry().equals(Locale.CHINA.getCountry())) {
			pane.setContentType("text/html; charset=GB2312");
		} 
		try {
			// If the page fails to load, the error is printed and the pane stays empty.
			pane.setPage(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

package com.fendador.digitalpouch.pouch;

import com.fendador.digitalpouch.util.Toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PouchLauncher {

	/**
	 * Starts Pouch in a new JVM with a 256 MB heap, using the first class-path entry as the class
	 * path. The launcher does not wait for the child process.
	 */
	public static void main(String[] args) {

		String jarName = Pouch.getJarName(true);
		int javaHeapSizeMb = 256;

		try {
			ProcessBuilder builder;
			String pouchName = Pouch.class.getName();
			Toolkit toolkit = Toolkit.instance();
			if (toolkit.isNativeMac()) {
				//Under MacOSX we need to extract the dock icon from the jar to set the icon correctly,
				//we need to set a system variable, but we cannot change it at runtime, 
				//so we need to open a new process
				File iconFile = File.createTempFile("icon", ".png");
				Toolkit.copy(PouchLauncher.class.getResourceAsStream("/icon.png"), 
						new FileOutputStream(iconFile), 
						Toolkit.CLOSE_ALL);
				builder = new ProcessBuilder(
						"java", 
						"-cp", 
						jarName, 
						"-Xdock:icon=" + iconFile.getPath(),
						"-Xmx" + javaHeapSizeMb + "m", 
						pouchName);
			}
			else {  
				builder = new ProcessBuilder(
						"java", 
						"-cp", 
						jarName, 
						"-Xmx" + javaHeapSizeMb + "m", 
						pouchName);
			}
			builder.start();
		}	
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
}

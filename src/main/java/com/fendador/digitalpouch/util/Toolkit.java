/*
 * Holds one shared instance that extracts a platform-specific native helper from the classpath
 * into a temp file and asks it for image, colour-profile and monitor data. On Mac the helper is
 * run as a separate process and its stdout is read; elsewhere it is loaded as a library and called
 * through JNI, which leaves its text in mOutput. getNativeInfo turns either reply into a key/value
 * map that the image and profile methods read, and installNativeBinary must run before any helper
 * call. exit deletes the extracted file. The class also holds stream-copy helpers, resource-string
 * lookup and Swing file filters.
 */
package com.fendador.digitalpouch.util;

import com.fendador.digitalpouch.core.ColorSpaceType;
import com.fendador.digitalpouch.core.IccProfileAdaptor;

import java.awt.color.ICC_Profile;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Native functionality. (singleton)
 */
public final class Toolkit
{
    /**
     * Bit flags for copy's pClose argument: CLOSE_ALL is the other two flags combined, and
     * CLOSE_NONE leaves both streams open.
     */
    public final static int CLOSE_NONE = 0;
    public final static int CLOSE_SOURCE =1;
    public final static int CLOSE_DEST =2;
    public final static int CLOSE_ALL = 3;

    public static Toolkit instance()
    {
        return sTheInstance;
    }

    /**
     * Copies until end of input and flushes the destination, but never closes either stream; copy
     * is the caller that handles closing.
     */
    public static void copyStream(OutputStream pDest, InputStream pSrc, byte []pBuffer)
        throws IOException
    {
        // Wrapping is skipped when the stream is already buffered, so a stream is never buffered
        // twice.
        if(!(pSrc instanceof BufferedInputStream))
            pSrc = new BufferedInputStream(pSrc);

        if(!(pDest instanceof BufferedOutputStream))
            pDest = new BufferedOutputStream(pDest);

        int numRead;
        while((numRead = pSrc.read(pBuffer)) != -1)
        {
            pDest.write(pBuffer, 0, numRead);
        }

        // The flush is needed because a wrapper created here would otherwise keep its last bytes
        // in its own buffer.
        pDest.flush();
    } // eof copyStream

    /**
     * pClose is a bit mask. CLOSE_ALL (3) is CLOSE_SOURCE | CLOSE_DEST. The streams it names are
     * closed even when the copy throws.
     */
    public static void copy(InputStream pSource, OutputStream pDest, int pClose)
        throws IOException
    {
        // A fixed 4096-byte chunk is handed to copyStream and reused for every read.
        byte buf[] = new byte[4096]; // internal buffer
        try
        {
            copyStream(pDest, pSource, buf);
        }
        finally
        {
            // The destination is closed before the source, and each close is guarded by its own
            // bit of the mask.
            if( (pClose & CLOSE_DEST) !=0 )
                pDest.close();
            if( (pClose & CLOSE_SOURCE) !=0 )
                pSource.close();
        }
    } // eof copy

    private Toolkit()
    {
        try
        {
            // The base name is "com.fendador.digitalpouch.util.digitalpouch". On failure the bundle
            // stays null and getString returns its fallback text.
            mResourceBundleStrings = ResourceBundle.getBundle(getClass().getPackage().getName()+".digitalpouch");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The field initializer has already set the base name, so the result is, for example,
        // "DigitalPouchNative_MAC".
        mNativeBinaryName += isNativeMac()?"_MAC":"_WIN";
    }

    /**
     * true IFF platform is Mac
     */
    public boolean isNativeMac()
    {
        // Matches "MAC" anywhere in the upper-cased os.name.
        return System.getProperty("os.name").toUpperCase().indexOf("MAC")!=-1;
    }

    /**
     * Extracts the native binary to a temp file; on Mac it is made executable,
     * otherwise it is loaded as a library.
     */
    protected void installNativeBinary()
        throws IOException
    {
        // Installation runs only while no file is recorded, so repeated calls reuse the same temp
        // copy until exit clears it.
        if( mNativeBinaryFile==null )
        {
            // The leading slash makes the lookup start at the classpath root instead of this
            // class's package.
            URL exeUrl = getClass().getResource("/"+mNativeBinaryName);
            if(exeUrl==null)
                throw new IOException('\''+mNativeBinaryName+"' not found");
            String nlName = mNativeBinaryName;
            if(!isNativeMac())
                nlName+=".dll";
            // On Windows the temp name must end in ".dll" for System.load; the Mac helper keeps
            // its plain name.
            mNativeBinaryFile = File.createTempFile("toolkit", nlName);
            copy(exeUrl.openStream(), new FileOutputStream(mNativeBinaryFile), CLOSE_ALL);
            if(isNativeMac())
            {
                // chmod 700 makes the extracted helper executable by its owner, and waitFor blocks
                // until the permission is set so the first exec does not race it.
                Process proc =
                    Runtime.getRuntime().exec(new String[] {"chmod", "700", mNativeBinaryFile.getPath()});
                if(proc!=null)
                {
                    try
                    {
                        proc.waitFor();
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                System.load(mNativeBinaryFile.getAbsolutePath());
            }
        }
    }

    private BufferedReader getProcReader(Process pProc)
        throws Exception
    {
        // Blocks until the process has exited before its stdout is read.
        pProc.waitFor();
        return new BufferedReader(new InputStreamReader(pProc.getInputStream()));
    }

    /**
     * Only the first line of output is used; a missing line becomes "" and the value is echoed to
     * System.out.
     */
    private String getProcStdOutString(Process pProc)
        throws Exception
    {
        BufferedReader bufReader = getProcReader(pProc);

        String s = null;
        try
        {
            s = bufReader.readLine();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(null == s)
            s = "";
        System.out.println(s);
        return s;
    }

    /* JNI interface ("getFrickinNativeInfo")
     */
    private native void getFrickinNativeInfo(String pCommand,String []pParams);

    /* This method returns a HashMap based on info returned by the C process
     *
     * The process is assumed to send back pairs of lines
     * of the form:
     * 'key'
     * 'value'
     * Note:
     * Every member of the pair is checked if non-null, but
     * there is no error if only one of them in fact is null!
     */
    private Map getNativeInfo(String pCommand, String pParams[])
        throws Exception
    {
        // mOutput is reset before each call so text from an earlier command cannot be parsed
        // again.
        installNativeBinary();
        mOutput = "";

        HashMap map = new HashMap();
        if(isNativeMac())
        {
            // The arguments are joined with spaces into one command string, so getNativePath must
            // produce paths with no whitespace.
            String s = mNativeBinaryFile.getPath()+' '+pCommand;
            for(int i=0; i< pParams.length; i++)
            {
                s+=' ';
                s+=pParams[i];
            }

            // The helper runs with its own temp directory as the working directory.
            Process proc = Runtime.getRuntime().exec(s, null, mNativeBinaryFile.getParentFile());
            BufferedReader r = getProcReader(proc);
            boolean ok = r!=null;
            // Reading stops at the first line whose key or value is missing, and a lone trailing
            // key is dropped.
            while( ok )
            {
                String key = r.readLine();
                String value = key!=null?r.readLine():null;
                ok = key!=null&& value!=null;
                if(ok)
                    map.put(key, value);
            }
        }
        else
        {
        	getFrickinNativeInfo(pCommand, pParams);

            // The loop advances i twice per pass, once in the header and once when reading the
            // key. For "width\n10\nerr" it stores width=10, then stops because no value follows
            // "err". Trailing empty lines are dropped by split.
            String []outputParts = mOutput.split("\n");
            for(int i=0; i<outputParts.length; i++)
            {
                String key = outputParts[i++];
                String value = key!=null && i<outputParts.length?outputParts[i]:null;
                if(key!=null && value!=null )
                    map.put(key, value);
            }
        }
        System.out.println(map);
        return map;
    }

    /**
     * Keeps the helper's "colorSpace" and "imageState" values; either field is null when its key
     * is absent.
     */
    public static class ImageInfo
    {
        public ImageInfo(Map pMap)
        {
            String csStr = (String)pMap.get("colorSpace");
            mColorSpace = csStr!=null?new ColorSpaceType(csStr):null;
            mImageState = (String)pMap.get("imageState");
        }

        public final ColorSpaceType mColorSpace;
        public final String mImageState;
    }

    public ImageInfo getImageInfo(File pImageFile)
        throws Exception
    {
        String params[] = new String[1];
        params[0] = getNativePath(pImageFile);
        return new ImageInfo( getNativeInfo("getImageInfo", params) );
    }

    /*
     * a mapping function
     */
    protected String getNativePath(File pFile)
    {
        String res = null;
        // Every whitespace character becomes ':' (for example "/My Pics/a.jpg" becomes
        // "/My:Pics/a.jpg"), so the space-joined command line keeps the path as one argument.
        if(isNativeMac())
            res = pFile.getPath().replaceAll("\\s",":");
        else
            res = '"'+pFile.getPath()+'"';
        return res;
    }

    public void printImageInfo(String pImageFile)
        throws Exception
    {
        File imageFile = new File(pImageFile);
        // The ImageInfo is discarded; getNativeInfo has already printed the map to System.out.
        getImageInfo(imageFile);
    }

    public void printImageDataRGB(String pImageFile, String pProfileFile)
        throws Exception
    {
        File imageFile = new File(pImageFile);
        String params[] = null;
        // Without a profile file only the image path is sent; otherwise the profile path follows
        // it as the second argument.
        if(pProfileFile==null)
        {
            params = new String[1];
            params[0] = getNativePath(imageFile);
        }
        else
        {
            params = new String[2];
            params[0] = getNativePath(imageFile);
            params[1] = getNativePath(new File(pProfileFile));
        }
        getNativeInfo("getImageDataRGB", params);
    }

    public MatchedImage getMatchedImage(File pImgFile, File pProfileFile, URL pOrgImgUrl, String pOrgImgName)
        throws Exception
    {
        MatchedImage mi = null;
        String params[] = null;

        if(pProfileFile==null)
        {
            params = new String[1];
            params[0] = getNativePath(pImgFile);
        }
        else
        {
            params = new String[2];
            params[0] = getNativePath(pImgFile);
            params[1] = getNativePath(pProfileFile);
        }

        Map map = getNativeInfo("getImageDataRGB", params);
        String err = (String)map.get("err");
        // A result is built only when the helper reports err "0" and gives width, height and
        // imageFile; otherwise null is returned. Non-numeric sizes throw NumberFormatException to
        // the caller.
        if( err!=null && err.equals("0") )
        {
            String width = (String)map.get("width");
            String height = (String)map.get("height");
            String imageFileName = (String)map.get("imageFile");
            if( width!=null && height!=null && imageFileName!=null )
            {
                int w = Integer.parseInt(width), h = Integer.parseInt(height);
                File imgFile = new File(imageFileName);

                File embeddedProfileFile = null;
                FileInputStream profileStream = null;
                IccProfileAdaptor usedProfile = null;
                try
                {
                    if(pProfileFile!=null)
                    {
                        profileStream = new FileInputStream(pProfileFile);
                        usedProfile = new IccProfileAdaptor(ICC_Profile.getInstance(profileStream));
                    }
                    else
                    {
                        // With no caller profile, the helper is expected to have written the
                        // image's embedded profile to the file named by "profileFile". That file
                        // is deleted in the finally block once it has been read.
                        String fnameStr = (String)map.get("profileFile");
                        if( fnameStr == null )
                            throw new NoSuchFieldException("profileFile");
                        embeddedProfileFile = new File(fnameStr);
                        profileStream = new FileInputStream(embeddedProfileFile);
                        usedProfile = new IccProfileAdaptor(ICC_Profile.getInstance(profileStream));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if(profileStream!=null)
                        profileStream.close();
                    if(embeddedProfileFile!=null)
                        embeddedProfileFile.delete();
                }
                // Reached even when loading the profile failed, in which case the MatchedImage
                // gets a null profile.
                mi = new MatchedImage(imgFile, w, h, usedProfile, pOrgImgUrl, pOrgImgName);
            }
        }
        return mi;
    }

    /**
     * Resource string lookup.
     */
    public String getString(String s)
    {
        // The message is returned when the bundle is missing or the key is not found, because
        // lookup exceptions are swallowed.
        String res = "Unknown resource key '"+s+"'";
        try
        {
            if(mResourceBundleStrings!=null)
            {
                res = mResourceBundleStrings.getString(s);
            }
        }
        catch(Exception e)
        {
        }
        return res;
    }

    public static String getLocalizedMessage(String pKey)
    {
        return instance().getString(pKey);
    }

    /**
     * Clearing the field after deleting makes a later installNativeBinary extract the helper
     * again.
     */
    public void exit()
    {
        if(mNativeBinaryFile!=null)
        {
            mNativeBinaryFile.delete();
            mNativeBinaryFile = null;
        }
    }

    protected void finalize()
    {
        exit();
    }

    public static class JarFilter extends FileFilter
    {
        public boolean accept(File f)
        {
            // Directories are always accepted so the chooser can be navigated; getExtension
            // lower-cases names, so "LIB.JAR" also passes.
            boolean ok = f.isDirectory();
            if(!ok)
            {
                String ext = getExtension(f);
                if( ext!=null )
                {
                    ok = ext.equals("jar");
                }
            }
            return ok;
        }

        public String getDescription()
        {
            return "Jar (*.jar)";
        }
    }

    public static class ImageFilter extends FileFilter
    {
        public final static String jpeg = "jpeg";
        public final static String jpg = "jpg";
        public final static String tiff = "tiff";
        public final static String tif = "tif";

        public boolean accept(File f)
        {
            // Accepts directories and the four listed extensions, compared in lower case.
            boolean ok = f.isDirectory();
            if(!ok)
            {
                String ext = getExtension(f);
                if( ext!=null )
                {
                    ok = ext.equals(tiff) ||
                        ext.equals(tif) ||
                        ext.equals(jpeg) ||
                        ext.equals(jpg);
                }
            }
            return ok;
        }
        public String getDescription()
        {
            return "Images (*.jpeg; *.jpg; *.tiff; *tif)";
        }
    }


    /**
     * Get the extension of a file.
     */
    public static String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // A leading dot alone (".profile") or a trailing dot ("img.") yields null; "photo.TIF"
        // yields "tif".
        if (i > 0 &&  i < s.length() - 1)
        {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    public IccProfileAdaptor getActiveMonitorProfile()
        throws Exception
    {
        // Uses the helper's reply as the file name passed to ICC_Profile.getInstance.
        return new IccProfileAdaptor(ICC_Profile.getInstance(getCurrentSelectedMonitorProfileName()));
    }

    public String getCurrentSelectedMonitorProfileName()
        throws Exception
    {
        installNativeBinary();
        // Echoes the helper command to System.out before running it.
        System.out.println(mNativeBinaryFile.getPath()+" getCurrentSelectedMonitorProfileName");
        mOutput = "";
        if(isNativeMac())
        {
            // On Mac the name is the first stdout line, or "" if there is none; on Windows it is
            // whatever the native call left in mOutput.
            Process proc = Runtime.getRuntime().exec(mNativeBinaryFile.getPath()+" getCurrentSelectedMonitorProfileName", null, mNativeBinaryFile.getParentFile());
            return getProcStdOutString(proc);
        }
        else
        {
            getFrickinNativeInfo("getCurrentSelectedMonitorProfileName", new String[0]);
            return mOutput;
        }
    }

    public void getMonitorProfileInfo(IccProfileAdaptor pProfile, File pProfileFile)
        throws Exception
    {
        File tmpFile = null;
        try
        {
            // The helper reads profiles only from files, so an in-memory profile is first written
            // to a temp file that the finally block deletes.
            if( pProfileFile==null )
            {
                tmpFile = File.createTempFile("toolkit", "profile");
                try(FileOutputStream outStream = new FileOutputStream(tmpFile))
                {
                    pProfile.write(outStream);
                }
                pProfileFile = tmpFile;
            }
            String params[] = new String[1];
            params[0] = getNativePath(pProfileFile);

            Map map = getNativeInfo("getMonitorProfileInfo", params);
            // Each of "lumi", "gamma" and "wtpt" is applied only when present. Parse or helper
            // errors are printed and not rethrown, so the profile may be only partly updated.
            String s = (String)map.get("lumi");
            if(s!=null)
            {
                double d = Double.parseDouble(s);
                pProfile.setLuminance(d);
            }
            s = (String)map.get("gamma");
            if(s!=null)
            {
                double d = Double.parseDouble(s);
                pProfile.setGamma(d);
            }
            s = (String)map.get("wtpt");
            if(s!=null)
            {
                int ctemp = Integer.parseInt(s);
                pProfile.setColorTemperature(ctemp);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(tmpFile!=null)
                tmpFile.delete();
        }
    } // eof getMonitorProfileInfo

    /**
     * Created eagerly when the class is initialized, so instance() never returns null.
     */
    private static Toolkit sTheInstance = new Toolkit();
    private ResourceBundle mResourceBundleStrings;
    private String mNativeBinaryName = "DigitalPouchNative";
    private File mNativeBinaryFile = null;
    /**
     * Text reply of the most recent JNI call; it is reset to "" before each helper command.
     */
    private String mOutput;
}

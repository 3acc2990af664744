/*
 * Static helper that keeps the app context, the cache directory and the runtime version/ABI. Each
 * of these is set only on the first call of init or setVersionInfo. loadRuntimeFile places a
 * runtime file in the app's files directory. It prefers a copy bundled under assets/libegret, then
 * a cached download whose name contains its MD5, and otherwise downloads the file on a new thread.
 * A cached jar is copied as it is, while a cached library is a zip extracted into files/lib. The
 * callback receives "success" or "failed".
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NativeLoader {
	
	private static Context appContext = null;
	private static NativeLauncher launcher = null;
	static String cacheDir = null;
	private static AssetManager assetManager = null;
	private static String runtimeVersion = null;
	private static String abiName = null;
	
	native public static byte[] decodeInfoJson(byte[] in);

	public static void init(Context context, String baseDir, NativeLauncher launcher)
	{
		// Only the first call is kept; later contexts and launchers are ignored.
		if (appContext == null) {
			appContext = context;
			cacheDir = baseDir;
			File temp = new File(cacheDir);
			temp.mkdirs();
			NativeLoader.launcher = launcher;
			assetManager = appContext.getAssets();
		}
	}
	
	public static void setVersionInfo(String runtimeVersion, String abiName)
	{
		if (NativeLoader.runtimeVersion == null) 
		{
			NativeLoader.runtimeVersion = runtimeVersion;
			NativeLoader.abiName = abiName;
		}
	}

	public static void loadRuntimeFile(String url, String name, NativeCallback cb, boolean checkAssets)
	{
		// The URL's file name decides both the kind of bundled asset to look for and the name used
		// in the cache.
		String fileName = getFileNameFromUrl(url);
		/* prefer a copy bundled in assets/libegret */
		if (checkAssets) {
			// setVersionInfo must have run first. For version "1.2" the names are
			// "1.2_egret-dex.jar" or, for the library, "1.2_armeabi-v7a.so".
			String prefix = runtimeVersion + "_";
			String assetName;
			if (fileName.endsWith(".jar"))
				assetName = prefix + "egret-dex.jar";
			else
				assetName = prefix + abiName + ".so";
			if (isInAssets(assetName)) {
				Log.d("NativeLoader", "use assets file: " + assetName);
				cb.onCallback(copyAssetToFiles(assetName) ? "success" : "failed", 0);
				return;
			}
		}

		/* cached file with matching MD5: copy it instead of downloading */
		File cachedFile = new File(cacheDir + fileName);
		if (cachedFile.exists()) {
			// A cached file is reused only if its name contains its own MD5 hex. Otherwise it is
			// deleted and downloaded again.
			if (fileName.contains(Md5Util.getFileMd5(cachedFile))) {
				Log.d("NativeLoader", "use local file: " + fileName);
				cb.onCallback(copyLocalFile(cacheDir + fileName, name) ? "success" : "failed", 0);
				return;
			}
			else
				cachedFile.delete();
		}


		/* download in a background thread */
		DownloadTask task = new DownloadTask(url, fileName, cb, name);
		Thread downloadThread = new Thread(task);
		downloadThread.start();
	}
	
	/**
	 * Strips any query, then keeps the text after the last slash: "x/y/lib_ab12.zip?v=3" becomes
	 * "lib_ab12.zip".
	 */
	public static String getFileNameFromUrl(String url)
	{
		if (url.contains("?"))
			url = url.substring(0, url.indexOf("?"));
		return url.substring(url.lastIndexOf("/") + 1);
	}

	private static boolean isInAssets(String name) {
		boolean result = false;
		Log.d("NativeLoader", name);
		try {
			// Only the top level of assets/libegret is searched. Any exception counts as not
			// found.
			String [] fileNames=assetManager.list("libegret");

			for(int i=0;i<fileNames.length;i++){
				if(fileNames[i].equals(name.trim())){//比较文件名
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();  
		}  
		return result;
	}

	/**
	 * The path chooses the destination. A name ending in ".jar" is copied to files/<path>, and
	 * anything else is extracted as a zip into files/lib/.
	 */
	static boolean copyLocalFile(String oldfile, String path)
	{
		String allPath = appContext.getFilesDir().getAbsolutePath();
		boolean copyJar = true;
		// 复制jar包到/data/data/包名/files目录下
		if (path.endsWith(".jar")) {
			allPath += "/" + path;
		}
		// so库解压到/data/data/包名/files/lib目录下
		else {
			allPath += "/lib/";
			File file = new File(allPath);
			file.mkdirs();
			copyJar = false;
		}

		if (copyJar == true) {
			InputStream inStream = null;
			FileOutputStream fs = null;
			try  {
				File oldFile = new File(oldfile);
				if (oldFile.exists())  {
					inStream = new FileInputStream(oldfile);
					fs = new FileOutputStream(allPath);
					byte[] buffer = new byte[1444];
					int byteread = 0;
					while ( (byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					// On this success path the streams are closed here; the catch block closes
					// them through close().
					inStream.close();
					fs.close();
					return true;
				}
				else  {
					Log.e("NativeLoader", "文件不存在");
				}
			}
			catch ( Exception e )  {
				Log.e("NativeLoader", "文件拷贝错误");
				e.printStackTrace();
				close(inStream, fs);
			}
			return false;
		}
		else {
			return unzipFile(oldfile, allPath, path);
		}
	}

	/**
	 * The destination is fixed, files/egret-dex.jar or files/lib/libegret.so, whatever the asset's
	 * versioned name is.
	 */
	private static boolean copyAssetToFiles(String name) {
		String asset = "libegret/" + name;
		String newFile = "";
		String allPath = appContext.getFilesDir().getAbsolutePath();
		if (name.endsWith(".jar"))
			newFile = allPath + "/egret-dex.jar";
		else
		{
			File f = new File(allPath + "/lib/");
			f.mkdirs();
			newFile = allPath + "/lib/libegret.so";
		}

		OutputStream os = null;
		InputStream is = null;
		try {
			os = new FileOutputStream(newFile);
			is = appContext.getAssets().open(asset);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) > 0)
			{
				os.write(buf, 0, len);
			}
			os.flush();
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			close(is, os);
			return false;
		}
	}

    /**
     * An entry that fails marks the result false, but extraction goes on with the rest.
     * destDirectory must end with a separator, because entry names are joined to it directly.
     */
    public static boolean unzipFile(String zipPath, String destDirectory, String fileName)
    {   
        FileInputStream fis = null;
        ZipInputStream zis = null;
        boolean unzipped = true;
        int len;
        String zipEntryString = "";
        try {
            fis = new FileInputStream(zipPath);  
            zis = new ZipInputStream(new BufferedInputStream(fis));  
            String basePath = new File(destDirectory).getCanonicalPath() + File.separator;
            //get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();  
          
            while(ze != null)
            {   
                BufferedOutputStream bos = null;
                try {  
                    //buffer for read and write data  
                    byte[] buffer = new byte[4096];
                    zipEntryString = ze.getName();  
                    File fmd = new File(destDirectory + zipEntryString);
                    // Rejects entries that resolve outside the destination. For example, "../x.so"
                    // under ".../files/lib/" resolves to ".../files/x.so", so this entry is
                    // skipped and the result becomes false.
                    if (!fmd.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("zip entry outside destination directory: " + zipEntryString);
                    }
                    // Creates the entry's parent directories, so nested entries can be written.
                    fmd = new File(fmd.getParent());
                    if (!fmd.exists())
                        fmd.mkdirs();
                    FileOutputStream fos = new FileOutputStream(destDirectory + zipEntryString);
                    bos = new BufferedOutputStream(fos, 4096);   
                    while((len = zis.read(buffer, 0, 4096)) != -1){  
                        bos.write(buffer,0,len);  
                    }
                    bos.flush();  
                    bos.close();  
                } catch (Exception e) {
					e.printStackTrace();
					close(bos);
					unzipped = false;
				}
                ze = zis.getNextEntry();  
            }  
            zis.close();  
        } catch (Exception e) {
			e.printStackTrace();
			close(zis, fis);
			unzipped = false;
		}  
		return unzipped;
    }  

	/** Closes each stream that was opened, ignoring errors; used on the error paths. */
	private static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
				// 忽略关闭错误
			}
		}
	}

	/**
	 * Returns the first of "armeabi-v7a" or "x86" in the device's preference order. For example,
	 * {"arm64-v8a","armeabi-v7a"} gives "armeabi-v7a". If neither is present, the result is
	 * "armeabi".
	 */
	public static String getAbi()
	{
		String[] abis;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			abis = Build.SUPPORTED_ABIS;
		}else{
			abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
		}
		for (String abi : abis) {
			if (abi.equals("armeabi-v7a")) {
				return abi;
			}
			else if (abi.equals("x86")) {
				return abi;
			}
		}
		return "armeabi";
	}
}

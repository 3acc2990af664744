/*
 * Chooses and drives a version controller for the launcher: either the one built into the app or
 * one loaded at run time from a downloaded dex jar. The constructor reads any stored version file,
 * which also switches to the external controller. It then posts a query whose VersionCallback
 * fills in paths and readiness flags and finally calls sendData. sendData loads the controller
 * class through DexClassLoader into a static field, and the pause, resume and external-interface
 * methods forward to that class by reflection once it is loaded. Interface names set before
 * loading are held and applied after sendData.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.egret.launcher.versioncontroller1_0.VersionController;

/**
 * version controller
 */

public class VersionLoader {
    // use builtin version controller?
    static boolean useBuiltinController = true;

    // delegate of version controller
    private static Class<?> controllerClass = null;

    // cached external interface names
    private static String externalInterfaceNames = null;

    Context context;
    /**
     * The version in use, replaced by the stored file's text and compared with the service's
     * f_version.
     */
    String version = "1.0.0";
    /**
     * Set by the download callbacks; the new controller is used only once this flag and soReady
     * are both true.
     */
    boolean jarReady = false;
    boolean soReady = false;
    String jarPath = null;
    String soPath = null;
    String jarMd5 = null;
    String soMd5 = null;
    /**
     * Set after a reflective pauseApp succeeds and cleared after a reflective resumeApp.
     */
    private boolean paused = false;

    public VersionLoader(String data, String message, Context context) {
        this.context = context;
        // The version file sits in the app's private files directory and holds only the version
        // string written by writeFile.
        String versionFile = this.context.getFilesDir().getAbsolutePath() + "/versionFile";
        File vFile = new File(versionFile);

        if(vFile.exists()) {
            version = readFile(versionFile);
            // A stored version means an external controller was installed earlier, so the builtin
            // one is dropped before the query returns.
            useBuiltinController = false;
        }

        String url = "https://cloud.egret.com/microclient/api/public/pubLatestRtDataVer";
        // The query is posted with an empty body; data and message are carried only to the
        // callback, as its key and value.
        String dataMap = "";
        HttpClient.post(url, dataMap, new VersionCallback(this, data, message, versionFile));
    }

    final void sendData(String data, String name) {
        if(useBuiltinController){
            VersionController.sendData(data, name, context);
        }
        else {
            // The class is reloaded from the jar on every call and replaces the cached one. If
            // loading fails the field becomes null, and the exception from the reflective call is
            // caught and logged.
            controllerClass = loadController("versionController.jar");
            try {
                controllerClass.getMethod("sendData", String.class, String.class, Context.class)
                        .invoke(null, data, name, context);
                // Names registered before any class was loaded are applied here. They stay cached,
                // so each later sendData applies them again.
                if (externalInterfaceNames != null) {
                    setExternalInterfaceNames(externalInterfaceNames);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the builtin controller directly, or the loaded class by reflection. Before sendData
     * has loaded a class this does nothing and paused stays false.
     */
    public void pauseApp() {
        if(useBuiltinController){
            VersionController.pauseApp();
        }
        else if (controllerClass != null){
            try {
                controllerClass.getMethod("pauseApp").invoke(null);
                paused = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like pauseApp and clears paused after a successful reflective call; the call is also
     * tried when a pause was recorded.
     */
    public void resumeApp() {
        if(useBuiltinController){
            VersionController.resumeApp();
        }
        else if (controllerClass != null || paused) {
            try {
                controllerClass.getMethod("resumeApp").invoke(null);
                paused = false;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so callers need no instance; it reads the same static flag and class as the instance
     * methods.
     */
    public static void onExternalInterfaceCalled(String message) {
        if(useBuiltinController){
            VersionController.onExternalInterfaceCalled(message);
        }
        else if (controllerClass != null) {
            try {
                controllerClass.getMethod("onExternalInterfaceCalled", String.class)
                       .invoke(null, message);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While no class is loaded the names are only cached for sendData. A second call before
     * loading replaces the earlier names.
     */
    public static void setExternalInterfaceNames(String names) {
        if(useBuiltinController){
            VersionController.setExternalInterfaceNames(names);
        }
        else if (controllerClass == null) {
            VersionLoader.externalInterfaceNames = names;
        }
        else {
            try {
                controllerClass.getMethod("setExternalInterfaceNames", String.class)
                    .invoke(null, names);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file as UTF-8, with the buffer sized by available(). On any error it logs
     * and returns the initial empty result.
     */
    private String readFile(String versionFile) {
        String res = "";
        try{
            FileInputStream inputStream = new FileInputStream(versionFile);
            int length = inputStream.available();
            byte[] buf = new byte[length];
            inputStream.read(buf);
            inputStream.close();

            res = new String(buf, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Creates the file if needed, then overwrites it with the given text in UTF-8. Errors are
     * logged and ignored.
     */
    final void writeFile(String versionFile, String data) {
        try{
            File file = new File(versionFile);
            if(!file.exists())
                file.createNewFile();

            FileOutputStream outStream = new FileOutputStream(versionFile);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
            writer.write(data);
            writer.flush();
            outStream.flush();

            writer.close();
            outStream.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the controller class from a jar in the app's files directory, using the jar's folder
     * for optimized output and files/lib for native libraries. It returns null if the jar cannot
     * be loaded or the class is missing.
     */
    private Class<?> loadController(String jarPath) {
        Class<?> controllerClass = null;

        String folder = context.getFilesDir().getAbsolutePath();
        String jar = folder + "/" + jarPath;
        //jar文件变成可执行文件
        File jarFile = new File(jar);
        // Marks the jar executable for every user, not only the owner, before it is loaded.
        jarFile.setExecutable(true,false);

        try {
            DexClassLoader classLoader = new DexClassLoader(jar, new File(jar).getParent(),
                    folder + "/lib/", getClass().getClassLoader());
            // The loaded class has a fixed name in a package separate from the builtin
            // controller's.
            controllerClass = classLoader.loadClass("org.egret.launcher.versioncontroller1_0_1.VersionController");
        }
        catch (Exception except){
            Log.e("NativeVersionControl", "need dex format jar");
            except.printStackTrace();
        }

        return controllerClass;
    }
}

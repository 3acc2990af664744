/*
 * Handles the reply from the latest-version query and decides whether to keep the current
 * controller or fetch a new one. An empty reply, a positive code, a ret other than 1, a version
 * equal to the loader's, or any parsing error each fall back to sending the data through the
 * current controller. Otherwise it stores the remote jar and library paths on the loader, switches
 * the loader away from the builtin controller and starts two downloads. Their callbacks share this
 * object's data key, value and version file.
 */
package org.egret.launcher.egret_android_launcher;

import org.json.JSONObject;

class VersionCallback implements NativeCallback {
    final String dataKey;
    final VersionLoader owner;
    final String versionFile;
    final String dataValue;

    VersionCallback(VersionLoader owner, String dataKey, String dataValue, String versionFile) {
        this.owner = owner;
        this.dataKey = dataKey;
        this.dataValue = dataValue;
        this.versionFile = versionFile;
    }

    @Override
    public void onCallback(String result, int code) {
        // A positive code counts as a failed request, and the data is still delivered through the
        // current controller.
        if(result.length() == 0 || code > 0) {
            owner.sendData(dataKey, dataValue);
            return;
        }

        if(result.length() > 0) {
            String abi = NativeLoader.getAbi();
            // Maps the device ABI to the suffix used in the reply's field names, so armeabi-v7a
            // reads f_v7a_path. Any other ABI is used as it stands.
            switch (abi){
                case "armeabi-v7a":
                    abi = "v7a";
                    break;
                case "armeabi":
                    abi = "armeabi";
                    break;
                case "x86":
                    abi = "x86";
                    break;
            }

            try{
                JSONObject jsonRes = new JSONObject(result);
                int ret = jsonRes.getInt("ret");
                if(ret != 1)
                    owner.sendData(dataKey, dataValue);
                else {
                    JSONObject msg = (JSONObject)jsonRes.get("msg");
                    owner.jarPath = msg.getString("f_jar_path");
                    owner.soPath = msg.getString("f_" + abi + "_path");

                    // The file name at the end of each URL is stored in the md5 fields.
                    owner.jarMd5 = NativeLoader.getFileNameFromUrl(owner.jarPath);
                    owner.soMd5 = NativeLoader.getFileNameFromUrl(owner.soPath);

                    String version = msg.getString("f_version");
                    // An unchanged version skips both downloads.
                    if (version.equals(owner.version)) {
                        owner.sendData(dataKey, dataValue);
                        return;
                    }

                    // Paths given without a scheme are prefixed with the service host.
                    if(!owner.jarPath.startsWith("http"))
                        owner.jarPath = "https://cloud.egret.com" + owner.jarPath;

                    if(!owner.soPath.startsWith("http"))
                        owner.soPath = "https://cloud.egret.com" + owner.soPath;

                    // This is set before the downloads finish, so later sendData calls go through
                    // the class loaded from the downloaded jar.
                    VersionLoader.useBuiltinController = false;

                    // Both downloads carry the same version, and the one that finishes second
                    // writes it to the version file.
                    NativeLoader.loadRuntimeFile(owner.jarPath, "versionController.jar", new JarCallback(this, version), false);
                    NativeLoader.loadRuntimeFile(owner.soPath, "libversioncontroller.so", new SoCallback(this, version), false);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                owner.sendData(dataKey, dataValue);
            }
        }
    }
}

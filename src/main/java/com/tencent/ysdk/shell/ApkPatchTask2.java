/*
 * Holds the inputs of one APK patch job: the old APK path, the patch file, the output path for the
 * new APK, the algorithm version, a patch configuration and a ticket string. Only the three paths
 * and the algorithm are final, so ticket and patchConfig can be reassigned after construction.
 */
package com.tencent.ysdk.shell;

public class ApkPatchTask2 {

    public final String oldApkPath;
    public final PatchFile patch;
    public final String newApkPath;
    public final short patchAlgorithm;
    public PatchConfig patchConfig;
    public String ticket;

    public ApkPatchTask2(String ticket, String oldApk, PatchFile patch, String newApk, short algorithmVersion, PatchConfig patchConfig) {
        this.ticket = ticket;
        this.oldApkPath = oldApk;
        this.patch = patch;
        this.newApkPath = newApk;
        this.patchConfig = patchConfig;
        this.patchAlgorithm = algorithmVersion;
    }

    /**
     * Delegates to the patch file, so patch must be non-null here and in toString.
     */
    public String getPatchPath() {
        return patch.getPath();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApkPatchTask{");

        sb.append(", ticket=").append(ticket);
        sb.append(", oldApkPath=").append(oldApkPath);
        sb.append(", patchPath=").append(patch.getPath());
        sb.append(", newApkPath=").append(newApkPath);
        sb.append(", patchAlgorithm=").append(patchAlgorithm);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Describes one expansion file the app expects. xAPKS lists a single main file built from
 * ObbProxy's version and size, which expansionFilesDelivered checks.
 */
package obb;

public class ObbXAPKFile {
    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;

    ObbXAPKFile(boolean isMain, int fileVersion, long fileSize) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }

    static final ObbXAPKFile[] xAPKS = {
            new ObbXAPKFile(true, ObbProxy.fileVersion,ObbProxy.fileSize)
    };
}

package com.xd.TLglobal;

/**
 * The main file's version string equals the build's VERSION_CODE, 2422887, so both must change
 * together.
 */
public class OBBData
{

	public static final String AppType = "";

        // The main obb file revision is the version code of the build. The patch file is not used currently
	public static final XAPKFile[] xAPKS = {
        	new XAPKFile(
			true, // true signifies a main file
			"2422887", // the version of the APK that the file was uploaded against
			567245248L // the length of the file in bytes
		)
	};

	/**
	 * Describes an expansion APK file.
	 */
	public static class XAPKFile
	{
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;
		XAPKFile(boolean isMain, String fileVersion, long fileSize)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
}

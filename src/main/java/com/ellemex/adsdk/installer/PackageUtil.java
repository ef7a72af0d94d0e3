/*
 * Static helpers that read the installed-package list, pass an APK from the SDK's external-storage
 * folder to the system installer, and launch an installed app by package name. packageInstall uses
 * isInsideFolder to keep the resolved file inside that folder. packageStart confirms the package
 * through checkPackage before it asks for a launch intent.
 */
package com.ellemex.adsdk.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PackageUtil {
	/**
	 * Returns true when the package is missing or its installed versionCode is lower. For example,
	 * installed 3 and versionCode 4 gives true, while installed 4 gives false.
	 */
	public static boolean checkPackageNeedInstall(Context ct,String packageName,int versionCode) {
	    List<PackageInfo> packageInfos = ct.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);    
	    for(PackageInfo pi:packageInfos)
	    {
	    	if(packageName.equals(pi.packageName))
	    	{
	    		return versionCode>pi.versionCode;
	    	}
	    }
		return true;
	}
	public static String getPackagesString(Context ct) {
		String packageName="";
	    List<PackageInfo> packageInfos = ct.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);  
	    for(PackageInfo pi:packageInfos)
	    {
	    	packageName+=","+pi.packageName;
	    }
		// Every name gets a leading comma, and substring(1) removes the first one: packages a and
		// b build ",a,b", which becomes "a,b".
		return packageName.substring(1);
	}
	
    public static boolean packageInstall(Context ctx, String fileName) {
    	boolean installResult = false;
    	
    	// DudaoSDK/apk/	
        String baseDir = Environment.getExternalStorageDirectory() + "/DudaoSDK/apk/";
        String path = baseDir + fileName;
        File file = new File(path);
        
        // The check compares canonical paths, so a fileName such as "../x.apk" that resolves
        // outside baseDir is refused and the method returns false.
        if (isInsideFolder(new File(baseDir), file) && file.exists()) 
        {
            try 
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                ctx.startActivity(intent);
                installResult = true;
            } catch (Exception e) {
            }
        }
        
        return installResult;
    }
    
    private static boolean isInsideFolder(File base, File file) {
        try {
            // The added separator keeps a sibling folder whose name only starts with the base
            // name, such as apk2, from passing the prefix test.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    
	public static void packageStart(Context ctx, String packageName) {
		
		if (checkPackage(ctx, packageName)) {

			PackageManager packageManager = ctx.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				ctx.getApplicationContext().startActivity(intent);
			}
		}
	}
	
    public static boolean checkPackage(Context ctx, String pkgName) {
        if (pkgName == null || "".equals(pkgName))
                return false;
        try
        {
                ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                Log.v("main", "true");
                return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
                Log.v("main", "false");
                return false;
        }
    }
}

package net.daum.mf.speech.api.impl.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {

	/**
	 * Masking isolates the size bucket from the other screenLayout flags, so large and xlarge
	 * screens both count.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >=
	            Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Returns false when the device model is one of the known unsupported models.
	 */
	public static boolean isSupportedDevice(){
		String[] invalidModels = {"enspert_e201", "MB525", };
		
		for(String m: invalidModels){
			// Exact, case-sensitive match against Build.MODEL.
			if(m.equals(Build.MODEL)){
				return false;
			}
		}
		return true;
		
	}

}

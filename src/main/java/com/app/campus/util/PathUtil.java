/*
 * Builds JPEG paths under a tmp_images folder inside FileUtil.getSavePath(), creating the folder
 * on demand; getTimeStampImgName supplies a time-based name to pass in.
 */
package com.app.campus.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class PathUtil {

    public static final String TMP_IMAGES = "tmp_images";

    public static String getImgPath(Context context, String... imageParams) {
        String imgName = "tmp_img";

        // Only exactly one argument replaces the default, so getImgPath(ctx, "a") gives <save
        // path>/tmp_images/a.jpg, while no argument or two give tmp_img.jpg.
        if(imageParams != null && imageParams.length == 1) {
            imgName = imageParams[0];
        }
        
        String userAbsolutePath = FileUtil.getSavePath();
        String userRelativePath = File.separator + TMP_IMAGES + File.separator;
        userAbsolutePath = userAbsolutePath + userRelativePath;

        File f = new File(userAbsolutePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        String path = userAbsolutePath + imgName + ".jpg";

        Log.d("log", "path:" + path);
        return path;
    }

    public static String getTimeStampImgName() {
        return System.currentTimeMillis() + "_" + "tmp";
    }

}

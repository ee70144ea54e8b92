/*
 * Builds a file name by joining a random number from 0 to 9999, the current epoch milliseconds and
 * the given extension.
 */
package com.dalnomex.onekm.utils;

import java.io.Serializable;
import java.util.Random;

import so.laji.android.dev.utils.StringUtils;

public class LocalFileUtils {
    public static String getRandomName(String fileExt){
        Random random=new Random();
        int r=random.nextInt(10000);
        long t= System.currentTimeMillis();
        return StringUtils.join(new Serializable[]{r,t,fileExt});
    }
}

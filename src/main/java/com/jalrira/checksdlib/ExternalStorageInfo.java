/*
 * Finds an SD card mount path by reading mount points from /system/etc/vold.fstab. It drops the
 * primary external storage directory when that storage is not removable, and can optionally keep
 * only paths that /proc/mounts lists as mounted. getMount_sd collects candidates in file order
 * without duplicates and returns the first one left, or null. isMounted does the per-path check
 * that getMount_sd runs when isOnlyValid is true.
 */
package com.jalrira.checksdlib;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 外部ストレージの情報を取得するクラス
 *
 */
public class ExternalStorageInfo {

    /**
     * mount_sd (SDカードのマウントパス）を取得するメソッド
     * @param isOnlyValid trueの場合、mountされてないpathは除外して取得
     * @return mount_sd
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)

    static public String getMount_sd(boolean isOnlyValid) {
        List<String> mMountList = new ArrayList<String>();
        String mount_sdcard = null;

        Scanner vold_fstab = null;
        try {
            // If vold.fstab is missing, the exception is caught below and the list stays empty, so
            // the method returns null.
            vold_fstab = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
            while(vold_fstab.hasNextLine()) {
                String line = vold_fstab.nextLine();
                // Only dev_mount and fuse_mount entries give a mount point. The third
                // space-separated field is used as the path, e.g. "dev_mount sdcard /mnt/sdcard
                // auto" gives "/mnt/sdcard".
                if(!(line.startsWith("dev_mount") || line.startsWith("fuse_mount"))) continue;

                //タブをスペースに統一して取得
                String path = line.replaceAll("\t", " ").split(" ")[2];
                if(!mMountList.contains(path)) {
                    mMountList.add(path);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            if (vold_fstab != null) vold_fstab.close();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            //取り外しできない場合、getExternalStorageDirectoryで取得したPathをmMountListから除外する
            if(!Environment.isExternalStorageRemovable()) {
                // Removal needs an exact string match with a collected path.
                mMountList.remove(Environment.getExternalStorageDirectory().getPath());
            }
        }

        //mMountListにあるSDCardのパスが実際にマウントされているかチェックする
        if (isOnlyValid) {
            for(int i=0;i<mMountList.size();i++) {
                if(isMounted(mMountList.get(i))==false) {
                    // Stepping i back makes the element that shifted into slot i get checked next.
                    mMountList.remove(i);
                    i--;
                }
            }
        }
        if(mMountList.size()>0) {
            // The earliest surviving fstab entry wins.
            mount_sdcard=mMountList.get(0);
        }

        return mount_sdcard;
    }
    /**
     * /proc/mountsの情報からSDカードパスがマウントされているか調べる
     * @param path 調べるSDカードのパス。
     * @return true：マウントされている。false：マウントされていない。
     */
    static public boolean isMounted(String path) {
        boolean bRet = false;
        Scanner mountInfo = null;
        try {
            mountInfo = new Scanner(new FileInputStream(new File("/proc/mounts")));
            while(mountInfo.hasNextLine()) {
                // The spaces on both sides keep "/mnt/sd" from matching a line whose mount point
                // is "/mnt/sdcard".
                if(mountInfo.nextLine().contains(" " + path + " ")) {	//マウントポイントの欄と一致
                    bRet = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            // Unlike getMount_sd, a missing /proc/mounts here escapes as an unchecked exception.
            throw new RuntimeException(e);
        }
        finally {
            if (mountInfo != null) mountInfo.close();
        }
        return bRet;
    }
}

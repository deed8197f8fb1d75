/*
 * Extracts a zip that ships XOR-scrambled in the app's assets into local storage, on a background
 * thread. decryptAndUnzip drives the sequence. It XORs the asset with the UTF-8 key into a
 * temporary unzipfile.zip under ResourceCacheManager.localDir, and unzip then expands that file
 * into the same directory. Only after extraction succeeds is the temporary zip deleted and
 * unzipType=1 saved in the csjsgamever preferences, which GameResManager reads to skip later runs.
 * Every failure returns early without that marker, so the whole process runs again on a later
 * check.
 */
package com.mivivan.myappcsjs.Util;

import android.content.Context;

import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.webgame.Util.DialogUtil;
import com.mivivan.webgame.Util.GameResManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sdk.core.base.util.GwLog;

/**
 * 解密并解压内置的资源zip
 */
public class AssetZipDecryptor {

    /**
     * Log tag taken from DialogUtil's simple name, so messages from this class appear under that
     * tag.
     */
    private static final String TAG = DialogUtil.class.getSimpleName();

    /**
     * 传过来的路径都是不带/的
     */
    private static boolean unzip(File zipFile, String unzipPath) {
        // Returns true only when every entry was read to its end. An IOException stops the loop,
        // keeps the files already written and returns false. Entry names are joined to unzipPath
        // with File.separator.
        FileInputStream fi = null;
        ZipInputStream zi = null;
        FileOutputStream fos = null;

        try {
            File file = new File(unzipPath);  //解压目录
            if (!file.exists()) {
                file.mkdirs();
            }

            fi = new FileInputStream(zipFile);
            zi = new ZipInputStream(fi);
            ZipEntry ze = zi.getNextEntry();
            // A 1 MiB buffer is reused for every entry.
            byte[] buf = new byte[1024 * 1024];
            int num = 0;

            // getNextEntry returns null after the last entry; an archive with no entries creates
            // only the target directory and still returns true.
            while (ze != null) {
                String fileName = ze.getName();

                if (!ze.isDirectory()) {
                    File outFile = new File(unzipPath + File.separator + fileName);
                    File fileParent = outFile.getParentFile();
                    // Parents are created for each file, so a file is written even when its
                    // directory entry is absent or comes later.
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }

                    outFile.createNewFile();

                    fos = new FileOutputStream(outFile);
                    // The whole entry is gathered in memory before a single write, so memory use
                    // grows with the largest entry.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // read returns -1 at the end of the current entry rather than the archive, so
                    // this inner loop ends once per entry.
                    while ((num = zi.read(buf)) > 0) {
                        baos.write(buf, 0, num);
                    }

                    fos.write(baos.toByteArray());
                    fos.close();
                } else {
                    String dirPath = unzipPath + File.separator + ze.getName();  //解压目录
                    File dir = new File(dirPath);
                    dir.mkdir();
                }

                ze = zi.getNextEntry();
            }
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly skips the nulls left by an early failure; fos is closed again here in
            // case an exception came between its opening and the per-entry close.
            closeQuietly(fi);
            closeQuietly(zi);
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * XORs each byte with key[position % key.length], counting position from the start of the
     * file, so the key cycles correctly however many bytes each read returns. For example, with a
     * 3-byte key the byte at position 1000 uses key[1]. Nothing is returned; the caller judges
     * success only by whether the output file exists.
     */
    private static void decryptAsset(Context context, String assetFileName, String outputFileName, byte[] key) {
        InputStream input = null;
        FileOutputStream output = null;

        try {
            input = context.getAssets().open(assetFileName);

            File outFile = new File(outputFileName);
            File fileParent = outFile.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            output = new FileOutputStream(outputFileName);

            int bytesRead;
            long offset = 0;
            byte[] buffer = new byte[key.length * 1024];
            byte[] decryptedBytes = new byte[buffer.length];

            while ((bytesRead = input.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    // 对每个字节进行解密，与密钥进行异或操作
                    decryptedBytes[i] = (byte) (buffer[i] ^ key[(int) ((offset + i) % key.length)]);
                }
                output.write(decryptedBytes, 0, bytesRead);
                // offset grows by the real count, so short reads keep the key index aligned with
                // the file position.
                offset += bytesRead;
            }

        } catch (FileNotFoundException e) {
            // A missing asset fails before the output is opened, so no output file is created and
            // the caller stops at its existence check.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // 解密中途失败：不留半个zip
            new File(outputFileName).delete();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Returns at once while the work runs on a new thread, so the files and the unzipType marker
     * may not exist yet when this returns. GameResManager's hasUnziped flag keeps one check from
     * starting it twice.
     */
    public static void decryptAndUnzip(Context context, final String assetZipName, final String keyStr) {
        new Thread() {
            public void run() {
                String unzipPath = ResourceCacheManager.localDir;
                String saveFileName = unzipPath + "unzipfile.zip";
                GwLog.info(TAG, "开始解密");
                byte[] key;
                try {
                    // The cycle length is the UTF-8 byte length, so each non-ASCII character adds
                    // several key bytes.
                    key = keyStr.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }

                //解密
                decryptAsset(context, assetZipName, saveFileName, key);
                GwLog.info(TAG, "完成解密,开始解压");

                //解压
                long t1 = System.currentTimeMillis();
                File zipFile = new File(saveFileName);

                // Existence is the only success signal from decryptAsset, which deletes its output
                // after a mid-stream IOException.
                if (!zipFile.exists()) {
                    GwLog.info(TAG, "解密后的zip文件不存在，解密失败");
                    return;
                }
                if (!unzip(zipFile, unzipPath)) {
                    // 解压失败：不记为已解压，下次启动重新解压
                    return;
                }
                long t2 = System.currentTimeMillis();
                GwLog.info(TAG, "完成解压,解压耗时(毫秒):" + (t2 - t1));

                //移除
                zipFile.delete();
                GameResManager.saveGameVer(context, "unzipType", "1");
            }
        }.start();
    }

    /**
     * Close that accepts null, used by the finally blocks; close errors are only printed, so they
     * never replace the method's return value.
     */
    private static void closeQuietly(Closeable io) {
        try {
            if (io != null) io.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

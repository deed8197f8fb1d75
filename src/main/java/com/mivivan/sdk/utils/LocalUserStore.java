/*
 * Keeps login accounts and small config maps as files in configDir under the app's external files
 * directory. Each file is one line of ByteCodec.encode output over JSON. readLocalUsers reads the
 * whole account list, saveUser or removeUserFromFile edits it in memory, and overwriteFile writes
 * it back, so every change rewrites the file. loadUserItems sorts accounts newest first by
 * updatetime and returns name and password pairs. Config maps are written by saveEncodedMap or
 * saveObjectMap and read back as text by readConfigFile.
 */
package com.mivivan.sdk.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.sdk.core.model.StringPair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User Data save class
 */
public class LocalUserStore {

    private static String sdkName = "yxdgame_sdk";
    /**
     * Relative path given to getExternalFilesDir, so every file here sits in app-specific external
     * storage under this subfolder.
     */
    private static final String configDir = "/" + sdkName + "_game/config";
    /**
     * Starts with a slash because it is appended straight onto the directory path.
     */
    private static final String userDataFile = "/" + sdkName + "_user_data.txt";

    /**
     * Makes one string map per object in a JSON array, reading every value with getString. An
     * object with no keys gives an empty map. Malformed input returns null for the whole list, not
     * a partial one.
     */
    private static List<Map<String, String>> parseJsonMaps(String jsonStr) {
        List<Map<String, String>> result = null;
        try {
            JSONArray jsonObjs = new JSONArray(jsonStr);
            result = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jobj = jsonObjs.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                JSONArray k = jobj.names();
                if (null != k) {
                    for (int j = 0; j < k.length(); j++) {
                        String key = k.getString(j);
                        String v = jobj.getString(key);
                        map.put(key, v);
                    }
                }
                result.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Only the first line is decoded, which matches writeFile storing one unbroken value. Returns
     * null when the file is missing or decoding fails.
     */
    public static String readConfigFile(Context context, String filename) {
        String path = context.getExternalFilesDir(configDir).getPath() + "/" + filename;

        File file = new File(path);
        if (file.exists() == false)
            return null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            byte[] data = ByteCodec.decode(br.readLine());
            // Uses the platform default charset, the same one getBytes uses when the save methods
            // write.
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serializes dic as a JSON object, encodes it and writes it. filename needs a leading slash,
     * since writeFile joins it to the directory without one, unlike readConfigFile.
     */
    public static void saveEncodedMap(Context context, String filename, Map<String, String> dic) {
        byte[] data = new Gson().toJson(dic).getBytes();
        String value = ByteCodec.encode(data);

        writeFile(context, filename, value);
    }


    /**
     * Returns null when the file is missing, unreadable or not a JSON array, and callers treat
     * null as no saved users.
     */
    private static List<Map<String, String>> readLocalUsers(Context context) {
        String jyPath = context.getExternalFilesDir(configDir).getPath();
        File jyDataFile = new File(jyPath + userDataFile);
        if (!jyDataFile.exists()) {
            LogUtils.logError("getAllLocalUsersFromSD, jyDataFile.exists(): " + jyDataFile.exists());
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(jyDataFile)));
            byte[] data = ByteCodec.decode(br.readLine());
            return parseJsonMaps(new String(data));
        } catch (Exception e) {
            LogUtils.logError("getAllLocalUsersFromSD, Exception error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * FileWriter truncates, so the file holds only value afterwards. Errors are printed and
     * otherwise swallowed, so the caller cannot tell that a write failed.
     */
    private static void writeFile(Context context, String filename, String value) {
        String path = context.getExternalFilesDir(configDir).getPath() + filename;
        File file = new File(path);
        BufferedWriter toWrite = null;
        try {
            if (!file.exists())
                file.createNewFile();

            toWrite = new BufferedWriter(new FileWriter(file));
            toWrite.write(value);
            toWrite.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (toWrite != null)
                    toWrite.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeUser(Context context, String uname) {
        removeUserFromFile(context, uname);
    }

    public static void deleteConfigFile(Context context, String filename) {
        String path = context.getExternalFilesDir(configDir).getPath() + "/" + filename;

        File file = new File(path);
        if (file.exists() == false)
            return;

        file.delete();
    }

    /**
     * Returns null rather than an empty list when storage is not mounted or no users are stored.
     */
    public static List<StringPair> loadUserItems(Context context) {
        LogUtils.logInfo("getAllLocalUsers, isSDCardAvailable: " + isSDCardAvailable());
        List<Map<String, String>> allLocalUsersFromSD = null;
        if (isSDCardAvailable()) {
            allLocalUsersFromSD = readLocalUsers(context);
            // only the count is logged, the entries hold passwords
            LogUtils.logInfo("getAllLocalUsers, allLocalUsersFromSD: "
                    + (allLocalUsersFromSD == null ? null : allLocalUsersFromSD.size()));
            if (allLocalUsersFromSD != null && allLocalUsersFromSD.size() > 0) {
                // Orders by comparing rhs to lhs, so updatetimes 100 and 200 come out as 200
                // first. Every entry needs a numeric updatetime, as saveUser writes.
                Collections.sort(allLocalUsersFromSD, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                        Long lhLong = Long.parseLong(lhs.get("updatetime"));
                        Long rhLong = Long.parseLong(rhs.get("updatetime"));
                        return rhLong.compareTo(lhLong);
                    }
                });
            }
        }

        List<StringPair> allLocalUsers = null;
        //SD卡的用户
        if (allLocalUsersFromSD != null && allLocalUsersFromSD.size() > 0) {
            allLocalUsers = new ArrayList<StringPair>();
            for (int j = 0; j < allLocalUsersFromSD.size(); j++) {
                Map<String, String> userItem = allLocalUsersFromSD.get(j);
                String name = userItem.get("user_name");
                String pwd = userItem.get("password");
                // An entry lacking user_name or password passes null into the pair.
                allLocalUsers.add(new StringPair(name, pwd));
            }
        }
        return allLocalUsers;
    }

    /**
     * 检查是否有SD卡
     */
    private static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only reports false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 删除SD卡用户
     */
    private static void removeUserFromFile(Context context, String uname) {
        // Does nothing when no user file can be read. Otherwise the list is rewritten even if no
        // entry matched.
        List<Map<String, String>> localUsers = readLocalUsers(context);
        if (localUsers == null)
            return;

        for (int i = 0; i < localUsers.size(); i++) {
            Map<String, String> userItem = localUsers.get(i);
            // Entries without a user_name are kept as they are.
            if (!userItem.containsKey("user_name"))
                continue;
            String uname_ = userItem.get("user_name");
            if (uname_.equals(uname)) {
                localUsers.remove(userItem);
            }
        }

        // Gson writes a JSON array of objects, the shape parseJsonMaps reads back.
        String dataToSave = new Gson().toJson(localUsers);
        byte[] data = dataToSave.getBytes();
        String value = ByteCodec.encode(data);
        overwriteFile(context, userDataFile, value);
    }

    /**
     * Uses the same write steps as writeFile. Here filename is userDataFile, whose leading slash
     * joins it to the directory.
     */
    private static void overwriteFile(Context context, String filename, String value) {
        String jyPath = context.getExternalFilesDir(configDir).getPath();
        File jyDataFile = new File(jyPath + filename);
        BufferedWriter toWrite = null;
        try {
            if (!jyDataFile.exists())
                jyDataFile.createNewFile();

            toWrite = new BufferedWriter(new FileWriter(jyDataFile));
            toWrite.write(value);
            toWrite.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (toWrite != null)
                    toWrite.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is stored when external storage is not mounted.
     */
    public static void saveUserCredentials(Context context, String username, String password) {
        LogUtils.logInfo("addLocalUser, isSDCardAvailable: " + isSDCardAvailable());
        if (isSDCardAvailable()) {
            saveUser(context, username, password);
        }
    }

    private static void saveUser(Context context, String uname, String pwd) {
        Map<String, String> dic = new HashMap<>();
        dic.put("user_name", uname);
        dic.put("password", pwd);
        // updatetime in epoch milliseconds drives the newest-first order in loadUserItems, so
        // saving a user again moves that user to the front.
        dic.put("updatetime", String.valueOf(System.currentTimeMillis()));
        // read local users
        List<Map<String, String>> localUsers = readLocalUsers(context);
        // if there are no local users, start a new list, else remove the user's old entry.
        if (localUsers == null) {
            localUsers = new ArrayList<Map<String, String>>();
        } else {
            // The earlier entry for this name is dropped before the new map is appended, so saving
            // again replaces that entry instead of adding a second one.
            for (int i = 0; i < localUsers.size(); i++) {
                Map<String, String> userItem = localUsers.get(i);
                if (!userItem.containsKey("user_name"))
                    continue;
                String uname_ = userItem.get("user_name");
                if (uname_.equals(uname)) {
                    localUsers.remove(userItem);
                }
            }
        }
        // add user
        localUsers.add(dic);
        String dataToSave = new Gson().toJson(localUsers);
        byte[] data = dataToSave.getBytes();
        String value = ByteCodec.encode(data);
        overwriteFile(context, userDataFile, value);
    }

    /**
     * Returns null when the file is missing or the key is absent, because JSONObject.getString
     * throws and the exception is caught.
     */
    public static String getEmailInfoValue(Context context, String key) {
        String value = null;
        String filename = "/emailInfo.txt";
        String jsonFileValue = readConfigFile(context, filename);
        if (jsonFileValue != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonFileValue);
                value = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;

    }

    /**
     * Like saveEncodedMap, but values may be any object Gson can serialize. readConfigFile returns
     * the JSON text for either.
     */
    public static void saveObjectMap(Context context, String filename, Map<String, Object> dic) {
        byte[] data = new Gson().toJson(dic).getBytes();
        String value = ByteCodec.encode(data);

        writeFile(context, filename, value);
    }
}

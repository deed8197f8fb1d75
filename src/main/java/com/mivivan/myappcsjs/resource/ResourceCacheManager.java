/*
 * Keeps a disk cache of remote game resources in two folders under a root directory: one for
 * downloaded files and one for unpacked files. ensureInitialized, reached through init with a
 * Context, must run before most other calls because it sets cacheDir, localDir, the version map,
 * the JS list and the CORS headers. Remote URLs become relative paths through toRelativePath and
 * extractRelativePath, and those paths are joined onto either folder. State survives restarts in
 * two cache files: fileJsonCfg.json, a name-to-version map, and jsFileCfg.txt, three JS URLs
 * joined by "###". Download requests wait in a locked queue and are started as
 * ResourceDownloadTask on a shared thread pool.
 */
package com.mivivan.myappcsjs.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import com.mivivan.webgame.Util.GameResManager;
import com.mivivan.myappcsjs.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.base.util.GwLog;

/**
 * 游戏资源缓存管理器，负责远程资源的下载、缓存读写和版本管理。
 */
public class ResourceCacheManager {
    /**
     * Log tag passed to GwLog by updateFileVersions and ensureInitialized.
     */
    private static final String TAG = "vry";

    /**
     * 创建一个用于缓存任务的ArrayBlockingQueue。队列容量为32。
     * 如果缓存线程都在忙，则新请求将被添加到队列中。
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(32);

    /**
     * 创建一个用于处理缓存任务的线程池。执行器使用预定义的核心线程数、最大线程数、线程存活时间和队列。
     * 线程存活时间为30秒，工作队列用于临时存放待执行的任务。
     */
    public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            4,
            64,
            30L,
            TimeUnit.SECONDS,
            workQueue);
    /** 当前的上下文 */
    private static Context appContext;
    /** 本地缓存的目录 */
    public static String cacheDir;
    /** 本地解压的目录 */
    public static String localDir;
    /** 远程资源基础路径配置 */
    private static String resBaseUrl = "https://cdn.gamehost.example/assets/res/";
    /**
     * Both resource prefixes are stripped by toRelativePath and replaced together by setBaseUrl.
     * These defaults apply until setBaseUrl runs.
     */
    private static String webpResUrl = "https://cdn.gamehost.example/assets/webp/res/";
    /** 存放文件版本的map表 */
    private static Map<String, String> fileVersions = null;
    /** 带版本号的文件名集合 */
    private static Set<String> versionedFileNames = null;
    /** 存放Cors的头部信息 */
    public static Map<String, String> corsHeaders;
    /** JS文件的地址列表 */
    private static ArrayList<String> jsFileList = null;
    /** 本地缓存的JS路径，单独存放集合里面，方便快速判断 */
    private static Set<String> cachedJsPaths = null;
    /** 待下载的资源队列 */
    private static Queue<DownloadRequest> pendingTasks = new ArrayDeque<>();

    /**
     * Polls under the pendingTasks lock so that concurrent enqueueDownload calls do not corrupt
     * the ArrayDeque, then starts the task outside the lock. An empty queue is a no-op. With 4
     * core threads, a 32-slot queue and at most 64 threads, the pool queues work beyond 4 running
     * tasks and adds threads only once the queue is full. A submission made when 64 threads are
     * busy and 32 tasks are queued is refused by the pool's default policy.
     */
    public static void runNextTask() {
        DownloadRequest task;
        synchronized (pendingTasks) {
            task = pendingTasks.poll();
        }
        if (task == null) {
            return;
        }
        new ResourceDownloadTask(appContext)
                .executeOnExecutor(executor, new String[]{task.url, task.path});
    }

    /**
     * 打开本地文件流，文件为空或无法打开时返回null
     * @param path 文件路径
     * @return null或者缓存的文件流
     */
    public static InputStream openFileStream(String path) {
        // A missing file throws FileNotFoundException, which is swallowed, so both a missing file
        // and an empty file (available() of 0) give null. A non-empty stream is returned still
        // open, and the caller must close it.
        try {
            InputStream is = new FileInputStream(path);
            // available()会抛出异常
            if (is.available() > 0) {
                return is;
            }
            is.close();
        } catch (Exception ee) {
        }
        return null;
    }


    /**
     * 切割出来相对路径，只支持JS\Data\Preload这样的文件加入缓存策略
     * @param url 路径
     */
    public static String extractRelativePath(String url) {
        // A split limit of 2 keeps any later "/proto/" in the tail. For example,
        // ".../proto/v1/data.ss" gives "v1/data.ss".
        if (url.contains("/data.ss") || url.contains("/preload.ss")) {
            String b[] = url.split("/proto/", 2);
            if (b.length > 1) {
                return b[1];
            }
        }
        // The test looks for "client/release" or "client/client", but the split is on "/client/".
        // So ".../client/release/main.js" gives "release/main.js", while a match with no slash
        // before "client" splits into one piece and falls through to null.
        if (url.contains("client/release") || url.contains("client/client")) {
            String[] b = url.split("/client/", 2);
            if (b.length > 1) {
                return b[1];
            }
        }
        return null;
    }

    /**
     * 更新,优化三个JS文件的本地缓存
     * @param a A文件地址
     * @param b B文件地址
     * @param c C文件地址
     */
    public static void updateJsFileConfig(String a, String b, String c) {
        // Must run after ensureInitialized, because jsFileList and cachedJsPaths are created
        // there.
        if (jsFileList != null && !jsFileList.isEmpty()) {
            // When all three URLs are already listed, neither jsFileCfg.txt nor the in-memory sets
            // are rewritten.
            if (jsFileList.contains(a) && jsFileList.contains(b) && jsFileList.contains(c)) {
                // 如果说原本的三个都包含，那么就没有什么可以替换的
                return;
            }
            // Positions 0, 1 and 2 of jsFileList hold a, b and c in that order, matching the "###"
            // order written below. For a, the whole parent directory of the old file is removed.
            // For b and c, only the file is removed, plus its parent if that is left empty.
            // An old URL outside the cached patterns has no relative path (its parent: the cache root).
            if (!jsFileList.contains(a) && extractRelativePath(jsFileList.get(0)) != null) {
                String f = extractRelativePath(jsFileList.get(0));
                String delPath = cacheDir + f;
                File delFile = new File(delPath);
                deleteDir(delFile.getParent());
            }
            if (!jsFileList.contains(b)) {
                String f = extractRelativePath(jsFileList.get(1));
                String delPath = cacheDir + f;
                File delFile = new File(delPath);
                deleteFile(delFile, true);
            }
            if (!jsFileList.contains(c)) {
                String f = extractRelativePath(jsFileList.get(2));
                String delPath = cacheDir + f;
                File delFile = new File(delPath);
                deleteFile(delFile, true);
            }

        }
        // The list is emptied, then jsFileCfg.txt is written, then the list is refilled in a, b, c
        // order. This keeps positions 0 to 2 aligned with the "###" fields that ensureInitialized
        // reads back.
        jsFileList.clear();
        writeCacheFile("jsFileCfg.txt", (a + "###" + b + "###" + c).getBytes());
        jsFileList.add(a);
        jsFileList.add(b);
        jsFileList.add(c);

        // 移除旧的
        cachedJsPaths.clear();
        // Only URLs with an extractable relative path enter cachedJsPaths, so getCacheStatus
        // returns 1 for these paths alone.
        String f = extractRelativePath(a);
        if (f != null) {
            cachedJsPaths.add(f);
        }
        f = extractRelativePath(b);
        if (f != null) {
            cachedJsPaths.add(f);
        }
        f = extractRelativePath(c);
        if (f != null) {
            cachedJsPaths.add(f);
        }
    }

    /**
     * 获取本地解压的WebP资源文件路径
     * @param path 相对路径
     */
    public static String getWebpResPath(String path) {
        // Mirrors the webpResUrl layout under localDir. For example, "a.png" becomes localDir +
        // "webp/res/a.png".
        return localDir + "webp/res/" + path;
    }

    /**
     * 重置游戏资源缓存和版本号
     */
    public static void resetCache() {
        // Clears the game version through GameResManager and deletes the whole cache folder,
        // including both config files. The in-memory maps and sets are left as they are.
        GameResManager.clearGameVer(appContext);
        deleteDir(cacheDir);
    }

    /**
     * 获取本地缓存路径
     * @param url 相对路径
     */
    public static String getCachePath(String url) {
        return cacheDir + url;
    }

    /**
     * 设置远程资源基础路径
     * @param baseUrl 基础路径
     */
    public static void setBaseUrl(final String baseUrl) {
        // A value containing "://" is taken as absolute. Any other value is appended to the
        // base_url setting. With base_url B and "v2/", resBaseUrl becomes B + "v2/res/". The value
        // should end in "/", because "res/" and "webp/res/" are appended directly.
        String defaultBaseUrl = AppConfig.settings.get("base_url");
        if (baseUrl.contains("://")) {
            resBaseUrl = baseUrl + "res/";
        } else {
            resBaseUrl = defaultBaseUrl + baseUrl + "res/";
        }
        if (baseUrl.contains("://")) {
            webpResUrl = baseUrl + "webp/res/";
        } else {
            webpResUrl = defaultBaseUrl + baseUrl + "webp/res/";
        }
    }

    /**
     * 初始化资源缓存管理器
     * @param context 上下文
     */
    public static void init(Context context) {
        // The context must be stored first, since ensureInitialized uses it to find the root
        // directory.
        appContext = context;
        ensureInitialized();
    }

    /**
     * Reads only top-level keys. Any JSONException, from malformed text or from a value getString
     * rejects, returns null rather than a partial map.
     */
    public static Map<String, String> parseJsonToMap(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> jsonMap = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                jsonMap.put(key, value);
            }
            return jsonMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地路径
     * @param proto 协议路径
     */
    public static String getLocalPath(String proto) {
        // Adds no separator, so proto must be relative, with no leading slash.
        return localDir + proto;
    }

    /**
     * 加载文件版本信息的方法。该方法尝试从缓存中读取名为 "fileJsonCfg.json" 的配置文件，
     * 并将其解析为String的Map。如果读取或解析过程中出现异常，它将打印堆栈跟踪并返回null。
     *
     * @return 返回一个Map，其中键是文件名，值是对应的版本号。
     *         如果读取或解析失败，类似地返回null。
     */
    private static Map<String, String> loadFileVersions() {
        // readCacheFile falls back to the bundled asset for this name, so on a first run the
        // versions are seeded from the app's assets.
        try {
            String content = readCacheFile("fileJsonCfg.json");
            if (content != null) {
                return parseJsonToMap(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将原始URL转换为相对路径
     * @param url 原始URL
     */
    public static String toRelativePath(String url) {
        // An indexOf of 0 means the URL starts with the prefix. A URL equal to the prefix has
        // nothing after it and gives null. For example, resBaseUrl + "img/a.png" gives
        // "img/a.png". URLs under neither prefix go through the proto and client patterns.
        if (url.indexOf(resBaseUrl) == 0) {
            int len = resBaseUrl.length();
            if (len < url.length())
                return url.substring(len);
            else
                return null;
        }
        if (url.indexOf(webpResUrl) == 0) {
            int len = webpResUrl.length();
            if (len < url.length())
                return url.substring(len);
            else
                return null;
        }
        // 如果不是据此为起始的路径，那么就进行解析
        return extractRelativePath(url);
    }

    /**
     * 递归删除目录及其所有文件。
     * @param file 要删除的目录。如果不是已存在的目录，则不做任何处理；
     *             否则先递归删除其所有子内容，然后删除目录本身。
     */
    public static void deleteRecursive(File file) {
        // Acts only on an existing directory; a plain file passed here is left untouched. Children
        // are removed depth-first, so each directory is already empty when its own delete runs.
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }

        for (File child : file.listFiles()) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * 删除指定文件，并在必要时删除其父目录。
     *
     * @param file 要删除的文件对象。
     * @param emptyDir 是否在删除文件后检查并删除空的父目录。
     *                 如果为true，且父目录在删除文件后为空，则父目录也会被删除。
     */
    public static void deleteFile(File file, boolean emptyDir) {
        // The boolean results of delete are not checked. With emptyDir set, the parent is removed
        // only if listing it after the delete returns zero entries.
        if (file == null) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        if (emptyDir) {
            File parentDir = file.getParentFile();
            File[] list = parentDir.listFiles();
            if (list != null && list.length == 0) {
                parentDir.delete();
            }
        }
    }

    /**
     * 从应用程序的assets文件夹中读取指定名称的文件内容。
     *
     * @param fileName 要读取的文件名称。
     * @return 返回文件内容的字符串表示形式；如果读取过程中发生错误，则返回null。
     */
    private static String readAsset(String fileName) {
        // Lines are joined with no separator, so line breaks are dropped. This is harmless for the
        // single-line JSON this method is used for.
        try {
            // 获取Assets管理器
            AssetManager assetManager = appContext.getAssets();
            // 打开指定的文件
            InputStream open = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(open);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String content = "";
            // 逐行读取文件内容
            while ((line = br.readLine()) != null) {
                content += line; // 将读取的内容累加
            }
            br.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地解压的路径
     * @param path proto文件路径
     */
    public static String getLocalResPath(String path) {
        // Mirrors the resBaseUrl layout under localDir.
        return localDir + "res/" + path;
    }

    /**
     * 更新文件版本信息
     * @param jsonStr JSON字符串，{"1.xxx"：1.0.0}
     */
    public static void updateFileVersions(String jsonStr) {
        // Makes sure fileVersions and versionedFileNames exist before they are compared and
        // rebuilt.
        ensureInitialized();

        // 解析新的json
        Map<String, String> fileCfg = parseJsonToMap(jsonStr);
        // 判断cfg是否有更新
        if (fileCfg == null || fileCfg.isEmpty()) {
        } else {
            boolean isNew = false;
            // An empty stored map means any non-empty incoming config counts as new.
            if (fileVersions.size() == 0) {
                isNew = true;
            } else {
                // For each stored key whose version changed or disappeared, the old cached file is
                // deleted. Key "main.js" at "1.0.0" deletes cacheDir + "main-1.0.0.js". The split
                // happens at the first dot, so "a.b.c" at v becomes "a-v.b.c". Keys without a dot
                // are skipped.
                for (Map.Entry<String, String> entry : fileVersions.entrySet()) {
                    String newVersion = fileCfg.get(entry.getKey());
                    String vl = entry.getValue();
                    if (newVersion == null || !vl.equals(newVersion)) {
                        isNew = true;
                        String[] b = entry.getKey().split("\\.", 2);
                        if (b.length == 2) {
                            String delName = b[0] + "-" + vl + "." + b[1];
                            File delFile = new File(cacheDir + delName);
                            deleteFile(delFile, false);
                        }
                    }
                }
                // A key new to the config is an update too.
                if (!fileVersions.keySet().containsAll(fileCfg.keySet())) {
                    isNew = true;
                }
            }

            GwLog.info(TAG, "isNew fileJsonCfg.json:" + isNew);
            if (isNew) {
                // 有任意文件更新时，保存新的版本配置
                fileVersions = fileCfg;
                // The raw incoming string is stored, so the file matches exactly what the server
                // sent.
                writeCacheFile("fileJsonCfg.json", jsonStr.getBytes());
            }
        }

        // 重建
        versionedFileNames.clear();
        // Rebuilt on every call from whichever map is current, including when the input was null
        // or empty and the old map is kept. The naming uses the same name-version-extension scheme
        // as the deletion above.
        for (Map.Entry<String, String> entry : fileVersions.entrySet()) {
            String[] b = entry.getKey().split("\\.", 2);
            if (b.length == 2) {
                String filePath = b[0] + "-" + entry.getValue() + "." + b[1];
                versionedFileNames.add(filePath);
            }
        }
    }

    /**
     * 获取缓存状态的方法。
     *
     * @param path 缓存项的路径，用于检查是否已存在于缓存中。
     * @return 返回缓存状态值。如果路径已存在于缓存中，则返回1；否则，返回2。
     */
    public static int getCacheStatus(String path) {
        // The path must be in the relative form produced by extractRelativePath. Full URLs never
        // match.
        if (cachedJsPaths.contains(path)) {
            return 1;
        }
        return 2;
    }

    /**
     * 确保初始化方法，用于初始化资源管理器所需的各种资源和数据结构。
     * 该方法主要执行以下操作：
     * 1. 创建文件版本集合，用于存储文件版本信息；
     * 2. 设置资源和缓存目录路径；
     * 3. 加载文件版本信息；
     * 4. 加载JavaScript文件配置；
     * 5. 准备CORS头部信息；
     * 6. 调整日志级别以减少日志输出。
     */
    public static void ensureInitialized() {
        try {
            // A null fileVersions marks the uninitialised state. Once it is set, later calls do
            // nothing. If an exception is thrown before it is assigned, the next call retries the
            // whole block.
            if (fileVersions == null) {
                versionedFileNames = new HashSet<>();
                // Both folders hang off the root directory from CacheDirUtil and end in "/", so
                // later code joins relative paths directly onto them.
                cacheDir = CacheDirUtil.getRootDir(appContext) + "/gameRes/cacheRes/";
                localDir = CacheDirUtil.getRootDir(appContext) + "/gameRes/localRes/";
                GwLog.info(TAG, "下载存储目录：" + cacheDir);
                GwLog.info(TAG, "解压存储目录：" + localDir);

                // 加载文件版本信息
                Map<String, String> loadfileVersions = loadFileVersions();
                if (loadfileVersions == null) {
                    fileVersions = new HashMap<>();
                } else {
                    fileVersions = loadfileVersions;
                }

                jsFileList = new ArrayList<>();
                cachedJsPaths = new HashSet<>();
                // 获取jsFileCfg
                String jsFileCfg = readCacheFile("jsFileCfg.txt");
                GwLog.info(TAG, "jsFileCfg：" + jsFileCfg);
                if (jsFileCfg != null) {
                    // Fields are kept in file order, giving the index 0, 1 and 2 positions that
                    // updateJsFileConfig relies on. Fields without an extractable relative path
                    // are listed but not marked as cached.
                    String[] b = jsFileCfg.split("###");
                    int len = b.length;
                    for (int i = 0; i < len; i++) {
                        String p = b[i];
                        // 获取路径，这个路径需要能正确的截取出来相对路径
                        jsFileList.add(p);
                        p = extractRelativePath(p);
                        if (p != null) {
                            cachedJsPaths.add(p);
                        }
                    }
                }

                // Headers allowing any origin and the Content-Type request header are kept for
                // callers to attach to responses.
                corsHeaders = new HashMap<>();
                corsHeaders.put("Access-Control-Allow-Origin", "*");
                corsHeaders.put("Access-Control-Allow-Headers", "Content-Type");

                // 关闭http打印的日志
                Logger.getLogger(HttpURLConnection.class.getName()).setLevel(Level.OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件名获取对应的MIME类型。
     * @param path 文件的路径，包括文件名和扩展名。
     * @return 返回文件的MIME类型，如果无法确定则返回null。
     */
    public static String getMimeType(String path) {
        // 获取文件路径的扩展名
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // When the extension is one the platform map does not know, the lookup returns null.
        if (extension != null) {
            // 根据扩展名返回对应的MIME类型
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // 如果扩展名为空，返回null
        return null;
    }

    /**
     * The parent folders are created only when the target file does not exist yet. Any existing
     * file is overwritten in full. Returns false when the write throws and true otherwise. For
     * example, "jsFileCfg.txt" is written to cacheDir + "jsFileCfg.txt".
     */
    public static boolean writeCacheFile(String proto, byte[] data) {
        try {
            String path = cacheDir + proto;
            File file = new File(path);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call adds one request and then polls one, so every enqueue starts at most one task. url
     * and path are passed to the task in that order.
     */
    public static void enqueueDownload(String url, String path) {
        try {
            DownloadRequest r = new DownloadRequest();
            r.url = url;
            r.path = path;
            synchronized (pendingTasks) {
                pendingTasks.add(r);
            }
            runNextTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached copy is preferred; an empty cached file counts as missing. Only fileJsonCfg.json
     * falls back to assets, so a missing jsFileCfg.txt gives null.
     */
    private static String readCacheFile(String name) {
        try {
            // 优先读取缓存目录中的文件
            InputStream is = openFileStream(cacheDir + name);
            String line;
            String content = "";
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    content += line;
                }
                br.close();
                return content;
            }

            // 缓存中没有时，fileJsonCfg.json 回退读取asset资源
            if ("fileJsonCfg.json".equals(name)) {
                return readAsset(name);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除指定目录及其子内容。
     * @param path 要删除的目录的路径。
     */
    public static void deleteDir(String path) {
        // A path that is not an existing directory is ignored by deleteRecursive.
        deleteRecursive(new File(path));
    }
}

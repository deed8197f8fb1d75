package game.sdk.core.callback;

import java.util.TreeMap;

/**
 * 账号操作（初始化、注销、删除账号等）异步结果回调接口。
 */
public interface AccountCallback {

    /**
     * Reports the outcome of an account deletion as a status code and a message.
     */
    void deleteAccount(int statusCode, String msg);

    /**
     * Receives the raw result fields as an untyped TreeMap.
     */
    void fbDdlResult(TreeMap tm);

    /**
     * 初始化结果回调。
     *
     * @param statusCode 状态码
     * @param msg 初始化结果消息
     */
    void initResult(int statusCode, String msg);

    /**
     * 注销结果回调。
     *
     * @param statusCode 状态码
     * @param msg 注销结果消息
     */
    void logoutResult(int statusCode, String msg);

    /**
     * Receives the Google install-referrer fields as an untyped TreeMap.
     */
    void googleIRResult(TreeMap tm);
}

package game.sdk.core.callback;

import game.sdk.core.model.StringPair;

/**
 * 返回二元 String 结果的回调接口。
 */
public interface StringPairCallback {
    /**
     * Both strings arrive together in a single StringPair object.
     */
    void onResult(StringPair result);
}

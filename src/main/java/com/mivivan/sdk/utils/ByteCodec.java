/*
 * Both methods pass straight to AesUtil's Base64 calls and add no handling of their own.
 */
package com.mivivan.sdk.utils;

import sdk.core.base.util.AesUtil;

/**
 * Base64 text of the local user files.
 */
public class ByteCodec {

    public static byte[] decode(String text) {
        return AesUtil.base64Decode(text);
    }

    public static String encode(byte[] data) {
        return AesUtil.base64Encode(data);
    }
}

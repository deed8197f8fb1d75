/*
 * Mutable public static strings for the payment channel, login mode, currency code, topic and a
 * flag.
 */
package game.sdk.core.config;

/**
 * SDK 使用的常量配置。
 */
public class PayConstants {

    public static String payChannel = "12";
    public static String loginMode = "0";
    public static String gwcCurrency = "GWC";
    public static String payTopic = "subscribe";
    public static String flagSet = "1";
}

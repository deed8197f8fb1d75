package app.sdk.core.ads.config;

/**
 * Plain holder; PluginLoader uses platformName to choose the plugin.
 */
public class AdConfig {

    /**
     * 广告平台名
     */
    public String platformName;
    public String appKey;
    /**
     * Ad unit id (meta-data ad_reward_id) that the plugin loads and shows.
     */
    public String placementId;

}

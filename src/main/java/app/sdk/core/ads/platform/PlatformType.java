/*
 * Maps each supported platform id, the value expected in AdConfig.platformName, to the fully
 * qualified class that PluginLoader builds for it.
 */
package app.sdk.core.ads.platform;

/**
 * 广告平台类型
 *
 */
public enum PlatformType {

    TOP_ON("topon", "com.mivivan.sdk.ads.impl.TopOnRewardVideoAd"),
    ADMOB("admob", "com.mivivan.sdk.ads.impl.AdmobRewardVideoAdPlatform"),
    ICRONSOURCE("ironsource", "com.mivivan.sdk.ads.impl.IronsourceRewardVideoAd");

    private String platformId;
    private String adClassName;

    PlatformType(String platformId, String adClassName) {
        this.platformId = platformId;
        this.adClassName = adClassName;
    }

    public String getAdClassName() {
        return this.adClassName;
    }

    /**
     * PluginLoader compares this id with the configured platform name by exact string equality.
     */
    public String getPlatformId() {
        return this.platformId;
    }


}

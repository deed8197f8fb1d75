package hdod.vry.reeaheavr.channel;

/**
 * Every check ignores api and returns false, so each feature reads as disabled.
 */
public final class PluginChecks {

    public static boolean isLoginEnabled(ChannelApi api) {
        return false;
    }

    public static boolean isPayEnabled(ChannelApi api) {
        return false;
    }

    public static boolean isAreaSelectEnabled(ChannelApi api) {
        return false;
    }
}

/*
 * Each check ignores its ChannelApi argument and returns false, so logout and the account centre
 * always read as unsupported or hidden.
 */
package hdod.vry.reeaheavr.channel;

public final class PluginChecks {

    public static boolean isLogoutEnabled(ChannelApi api) {
        return false;
    }

    public static boolean showAccountCenter(ChannelApi api) {
        return false;
    }

    public static boolean isAccountCenterEnabled(ChannelApi api) {
        return false;
    }
}

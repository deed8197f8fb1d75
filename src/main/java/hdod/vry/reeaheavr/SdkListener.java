/*
 * Callback type that PlatformSdk.exit passes on, unchanged, to LoginManager.exit.
 */
package hdod.vry.reeaheavr;

/**
 * Told when the SDK asks the game to show its exit dialog.
 */
public interface SdkListener {

    void onExitRequested();
}

/*
 * Enumerates four floating-window states: exiting the game, exiting login, notification and help.
 */
package game.sdk.core.floating;

/**
 * 浮窗状态枚举。
 */
public enum FloatingState {

    EXIT_GAME_STATE,

    EXIT_LOGIN_STATE,

    NOTIFICATION_STATE,

    HELP_STATE
}

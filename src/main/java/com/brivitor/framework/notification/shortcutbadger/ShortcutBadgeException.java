/*
 * Checked exception with a message and an optional wrapped cause.
 */
package com.brivitor.framework.notification.shortcutbadger;

public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception ex) {
        super(message, ex);
    }
}

/*
 * Empty abstract base class with no members.
 */
package com.brivitor.framework.notification;

public abstract class NotificationBase {
}

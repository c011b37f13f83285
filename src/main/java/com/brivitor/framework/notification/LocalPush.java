/*
 * Plain holder for one pending local push: text, fire time, key.
 */
package com.brivitor.framework.notification;

public class LocalPush {
    public String content;
    public Long fireTime;
    public String key;
}

// Stand-in for the AIHelp support SDK's PushPlatform (not served here): the push service a token
// belongs to.
package net.aihelp.config.enums;

public enum PushPlatform
{
    FIREBASE,
    JPUSH
}

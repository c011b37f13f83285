// Stand-in for Play Billing's AccountIdentifiers (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public class AccountIdentifiers
{
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId)
    {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** The obfuscated account id given to the purchase flow; null when none was. */
    public String getObfuscatedAccountId()
    {
        return obfuscatedAccountId;
    }
}

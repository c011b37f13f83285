// Stand-in for Play Billing's BillingResult (com.android.billingclient.api), which is not served here.
package com.android.billingclient.api;

public class BillingResult
{
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode()
    {
        return responseCode;
    }

    public String getDebugMessage()
    {
        return debugMessage;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode)
        {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage)
        {
            result.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build()
        {
            BillingResult built = new BillingResult();
            built.responseCode = result.responseCode;
            built.debugMessage = result.debugMessage;
            return built;
        }
    }
}

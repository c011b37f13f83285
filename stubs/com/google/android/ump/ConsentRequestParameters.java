// Stand-in for Google's User Messaging Platform ConsentRequestParameters (not served here): the
// default request.
package com.google.android.ump;

public class ConsentRequestParameters
{
    public static class Builder
    {
        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}

// Stand-in for Google's User Messaging Platform FormError (not served here): why a consent request
// failed.
package com.google.android.ump;

public class FormError
{
    public static final int INTERNET_ERROR = 2;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message)
    {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return message;
    }
}

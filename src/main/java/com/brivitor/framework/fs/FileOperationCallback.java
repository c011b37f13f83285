package com.brivitor.framework.fs;

public interface FileOperationCallback
{
    /**
     * Single-method callback taking a status key and its message.
     */
    public void onOperationResult(String status, String message);
}

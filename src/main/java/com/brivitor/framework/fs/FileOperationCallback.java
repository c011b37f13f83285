package com.brivitor.framework.fs;

public interface FileOperationCallback
{
    /**
     * Single-method callback taking a directory path and an error message.
     */
    public void onOperationResult(String dir, String errorMessage);
}

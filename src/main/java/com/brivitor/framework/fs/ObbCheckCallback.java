/*
 * Receives an OBB entry count and an error key, empty on success.
 */
package com.brivitor.framework.fs;

public interface ObbCheckCallback
{
    public void onObbResult(int count, String errorMessage);
}

/*
 * Callback run when the exit dialog is cancelled, such as with the back key.
 */
package com.ralnoren.jxtg;

public interface IDialogListener {
    public void onBackCancel();
}

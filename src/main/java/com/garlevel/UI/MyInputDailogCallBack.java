/*
 * Receives the text submitted from MyInputDialog's input dialog.
 */
package com.garlevel.UI;

public interface MyInputDailogCallBack {
    public void inputDailogCallBack(String content);
}

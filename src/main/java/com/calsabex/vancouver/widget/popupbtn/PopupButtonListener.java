/*
 * Callbacks fired when a popup button's popup is shown or hidden.
 */
package com.calsabex.vancouver.widget.popupbtn;

public interface PopupButtonListener{
    void onShow();
    void onHide();
}

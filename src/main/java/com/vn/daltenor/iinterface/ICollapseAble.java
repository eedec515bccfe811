/*
 * Contract for a view part that can be shown, hidden and queried.
 */
package com.vn.daltenor.iinterface;

public interface ICollapseAble {

    void show();

    void hide();

    boolean isShow();
}

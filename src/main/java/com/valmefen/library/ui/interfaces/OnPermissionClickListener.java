/*
 * Callback with no arguments, run on a single click.
 */
package com.valmefen.library.ui.interfaces;

public interface OnPermissionClickListener {

    public void onClick();
}

/*
 * Holds a right-menu row that binds no data and is shown as inflated.
 */
package com.valmefen.app.stay.viewholder.rightmenu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderStyle301 extends RecyclerView.ViewHolder {

    public ViewHolderStyle301(View itemView) {
        super(itemView);
    }
}

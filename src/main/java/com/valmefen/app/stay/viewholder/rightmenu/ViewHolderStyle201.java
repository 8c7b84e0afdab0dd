/*
 * Binds a right-menu row that shows only a title taken from RecordRightMenu.
 */
package com.valmefen.app.stay.viewholder.rightmenu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.record.RecordRightMenu;

public class ViewHolderStyle201 extends RecyclerView.ViewHolder {

    private TextView title;


    public ViewHolderStyle201(View itemView) {
        super(itemView);
        initLayout(itemView);
    }

    private void initLayout(View view) {
        title = view.findViewById(R.id.title);
    }

    public void onBindView(RecordRightMenu data) {
        try {
            // A null title leaves whatever text the recycled view already shows rather than
            // clearing it.
            if ( data.getTitle() != null ) {
                title.setText(data.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

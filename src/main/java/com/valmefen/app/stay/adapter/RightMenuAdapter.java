/*
 * Turns a list of right-menu records into RecyclerView rows whose look is chosen by each record's
 * style code. getItemViewType passes that code to onCreateViewHolder, which inflates the matching
 * layout and wraps it in a MenuViewHolder that builds the style-specific helper. onBindViewHolder
 * then hands each record to that helper, passing the adapter's session flag to member and item
 * rows. Inflation and binding failures are caught and printed rather than thrown.
 */
package com.valmefen.app.stay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.consts.RightMenuConst;
import com.valmefen.app.stay.record.RecordRightMenu;
import com.valmefen.app.stay.viewholder.rightmenu.ViewHolderStyle101;
import com.valmefen.app.stay.viewholder.rightmenu.ViewHolderStyle201;
import com.valmefen.app.stay.viewholder.rightmenu.ViewHolderStyle202;
import com.valmefen.app.stay.viewholder.rightmenu.ViewHolderStyle301;

import java.util.List;

public class RightMenuAdapter extends RecyclerView.Adapter<RightMenuAdapter.MenuViewHolder>
{
    private AppCompatActivity   activity;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing this
     * list.
     */
    private List<RecordRightMenu> records;

    /**
     * Read only at bind time and passed to the member and item rows, so a change shows only in
     * rows bound after it.
     */
    private boolean session;

    public RightMenuAdapter(AppCompatActivity activity, List<RecordRightMenu> records)
    {
        this.activity   = activity;
        this.records    = records;
    }

    @Override
    public int getItemCount()
    {
        return records.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The record's style code is the view type, so every distinct style gets its own recycled
        // pool of holders.
        return records.get(position).getStyle();
    }

    public boolean isSession()
    {
        return session;
    }

    public void setSession(boolean session)
    {
        this.session = session;
    }

    /**
     * Only the helper field for this row's type is set and the others stay null, so
     * onBindViewHolder must read the field that matches the same type.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolderStyle101  style101Holder;
        ViewHolderStyle201  style201Holder;
        ViewHolderStyle202  style202Holder;

        public MenuViewHolder(@NonNull View itemView, int type)
        {
            super(itemView);

            switch (type)
            {
                case RightMenuConst.STYLE_101:     style101Holder  = new ViewHolderStyle101(activity, itemView);   break;
                case RightMenuConst.STYLE_201:     style201Holder  = new ViewHolderStyle201(itemView);             break;
                case RightMenuConst.STYLE_202:     style202Holder  = new ViewHolderStyle202(activity, itemView);   break;
                // The end row gets a helper that is built here but not stored, so binding later
                // has nothing to call for it.
                case RightMenuConst.STYLE_301:     new ViewHolderStyle301(itemView);                               break;
            }
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Any style code without its own case, STYLE_301 included, falls to the default branch and
        // gets the end layout.
        View view = null;

        try
        {
            switch (viewType)
            {
                case RightMenuConst.STYLE_101:     view = LayoutInflater.from(activity).inflate(R.layout.menu_right_member, parent, false);        break;
                case RightMenuConst.STYLE_201:     view = LayoutInflater.from(activity).inflate(R.layout.menu_right_group_title, parent, false);   break;
                case RightMenuConst.STYLE_202:     view = LayoutInflater.from(activity).inflate(R.layout.menu_right_item, parent, false);          break;
                default:      view = LayoutInflater.from(activity).inflate(R.layout.menu_right_end, parent, false);            break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // If inflating the chosen layout throws, the row falls back to the empty layout and is
            // built with type 100.
            viewType = 100;
            view = LayoutInflater.from(activity).inflate(R.layout.menu_right_empty, parent, false);
        }

        return new MenuViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position)
    {
        RecordRightMenu record = records.get(position);

        try
        {
            // Switches on the record's current style, not on the type the holder was created with,
            // so the two are assumed to agree.
            switch (getItemViewType(position))
            {
                case RightMenuConst.STYLE_101:     holder.style101Holder.onBindView(record, session);  break;
                case RightMenuConst.STYLE_201:     holder.style201Holder.onBindView(record);           break;
                case RightMenuConst.STYLE_202:     holder.style202Holder.onBindView(record, session);  break;
            }
        }
        catch (Exception e)
        {
            // A failure in one row, such as reading a helper field that was never set, is printed
            // and swallowed so the rest of the list still binds.
            e.printStackTrace();
        }
    }
}

/*
 * RecyclerView adapter that lists attendances as "student name - Virtual" or "student name -
 * Onsite" and reports a tap on a row's background as a delete request to an ItemListener.
 * onBindViewHolder passes each item and its position to the holder's setData. setData sets the
 * text and a fresh click listener, so a recycled holder always acts on the item it currently
 * shows.
 */
package com.cyvetro.parentportal2.entities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetro.parentportal2.R;

import java.util.List;

public class CalendarDetailAttendesAdapter extends RecyclerView.Adapter<CalendarDetailAttendesAdapter.ViewHolder>{

    /**
     * Receives the attendance whose row was tapped; the adapter itself does not change its list.
     */
    public interface ItemListener{
        void onItemDelete(PublicAttendance item);
    }

    ItemListener mListener;
    private List<PublicAttendance> mItems;

    /**
     * The list is kept by reference; the listener may be null here and replaced later through
     * setListener.
     */
    public CalendarDetailAttendesAdapter(List<PublicAttendance> mItems, ItemListener mListener) {
        this.mItems = mItems;
        this.mListener = mListener;
    }

    public void setListener(ItemListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.calendar_detail_attendees_item, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Clears any running animation so a detached view is not left mid-animation when it is
        // reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameTV;
        public PublicAttendance item;
        public RelativeLayout view_background;

        public int position;

        public ViewHolder(View view) {
            super(view);

            nameTV = view.findViewById(R.id.nameTV);
            view_background = view.findViewById(R.id.view_background);
        }

        /**
         * For example, a virtual attendance for "Student A" reads "Student A - Virtual". The
         * listener field is read at click time, so one set later through setListener still applies
         * to rows already bound.
         */
        public void setData(final PublicAttendance item, int position) {
            this.item = item;
            this.position = position;

            nameTV.setText(item.getStudentName() + " - " + ((item.isVirtual ? "Virtual" : "Onsite")));
            view_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onItemDelete(item);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (mListener != null)
                mListener.onItemDelete(item);
        }
    }
}

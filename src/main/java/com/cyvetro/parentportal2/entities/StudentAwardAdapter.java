/*
 * Lists a student's awards, one row each. Each row looks up the Award by the student award's award
 * id and DataHelper.getStudioIdOnRef() in the award cache, then shows the note, the award date as
 * "MMM-dd - ", the award name and an image loaded by award id from the "awards" group. Row views
 * are inflated once and their children kept in a view holder stored as the tag. setNotes replaces
 * the list and refreshes.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Award Adapter
 */
public class StudentAwardAdapter extends ArrayAdapter<StudentAward> {
    private List<StudentAward> studentAwards = new ArrayList<>();

    public StudentAwardAdapter(Activity activity, List<StudentAward> studentAwards) {
        super(activity, R.layout.award_item);
        // Keeps the caller's list reference; only setNotes turns null into an empty list.
        this.studentAwards = studentAwards;
    }

    static class StudentAwardViewHolder {
        TextView textTime;
        TextView textContent;
        TextView textName;
        ImageView imageAward;
    }

    /**
     * Reads the adapter's own list, matching getCount, instead of the superclass's storage.
     */
    public StudentAward getItem(int index) {
        return studentAwards.get(index);
    }

    @Override
    public int getCount() {
        return studentAwards.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentAwardViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.award_item, null);
            itemViewHolder = new StudentAwardViewHolder();
            itemViewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            itemViewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
            itemViewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            itemViewHolder.imageAward = (ImageView) convertView.findViewById(R.id.imageAward);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (StudentAwardViewHolder) convertView.getTag();
        }

        // Indexed directly by position; null entries are allowed and are skipped below.
        final StudentAward item = studentAwards.get(position);

        // Month as short text, dash, two-digit day, e.g. "Mar-05", using the device's default
        // locale.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("MMM-dd");


        if (item != null && itemViewHolder != null) {
            Award award=DataHelper.getAwardFromCache(DataHelper.getStudioIdOnRef(), item.getAwardId());
            // Fields are written only when the award is found in the cache.
            if(award!=null) {
                itemViewHolder.textContent.setText(item.getNote());
                itemViewHolder.textTime.setText(timeFormatter.format(item.getAwardTimestamp())+ " - ");
                itemViewHolder.textName.setText(award.getName());
                Bitmap bitmap= Utils.getImage("awards", award.getId());
                // The image is set only when a bitmap was found, so the layout's default image
                // stays otherwise.
                if(bitmap!=null){
                    itemViewHolder.imageAward.setImageBitmap(bitmap);
                }

            }

        }
        return convertView;
    }

    // set new awards
    public void setNotes(List<StudentAward> studentAwards) {
        if (studentAwards == null) {
            this.studentAwards = new ArrayList<>();
        } else {
            this.studentAwards = studentAwards;
        }
        notifyDataSetChanged();
    }


}

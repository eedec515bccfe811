/*
 * Lists students with their name, belt, attendance progress and avatar, one row per
 * StudentProgress. The list is reordered by belt level, highest first, whenever it is set through
 * the constructor or setStudentProgresses. getView reads belts and avatars from caches on each
 * bind. updateStudentProgresses swaps in a changed entry by id without reordering the list.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.customcontrols.BeltView;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * UserStudentAdapter class Implements the Student list adapter
 * 
 */
public class UserStudentAdapter  extends ArrayAdapter<StudentProgress>{
    /**
     * Holds the row's child views in the row tag so recycled rows skip the view lookups.
     */
    static class StudentViewHolder {
        TextView textName;
        TextView textProgress;
        ImageView imageAvatar;
        ProgressBar progressBarAttendance;
        BeltView beltView;
    }

    private List<StudentProgress> studentProgresses = new ArrayList<>();

    public UserStudentAdapter(final Activity activity, List<StudentProgress> studentProgresses){
        super(activity, R.layout.user_student_item);
        // The caller's list is kept and sorted in place. The superclass gets no items, so the
        // count and the items come from this list.
        this.studentProgresses = studentProgresses;

        sortStudentList();
    }

    @Override
    public StudentProgress getItem(int position){
        return studentProgresses.get(position);
    }

    @Override
    public int getCount(){
        return studentProgresses.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder studentViewHolder;
        if(convertView == null)
        {
            convertView = View.inflate(getContext(), R.layout.user_student_item, null);
            studentViewHolder = new StudentViewHolder();
            studentViewHolder.textName = (TextView)convertView.findViewById(R.id.textName);
            studentViewHolder.textProgress = (TextView)convertView.findViewById(R.id.textProgressDescription);
            studentViewHolder.imageAvatar = (ImageView)convertView.findViewById(R.id.imageAvatar);
            studentViewHolder.progressBarAttendance = (ProgressBar)convertView
                    .findViewById(R.id.progressBarAttendance);
            studentViewHolder.beltView = (BeltView)convertView.findViewById(R.id.beltView);
            convertView.setTag(studentViewHolder);
        }else
            studentViewHolder = (StudentViewHolder)convertView.getTag();

        StudentProgress studentProgress = studentProgresses.get(position);

        if(studentProgress != null && studentViewHolder != null){
            studentViewHolder.textName.setText(studentProgress.getStudent().getName());
            // Shown as attended over threshold, for example "7/10".
            studentViewHolder.textProgress.setText(studentProgress.getTotalAttendances() + "/" + studentProgress.getAttendanceThreshold());

            Belt belt = DataHelper.getBeltFromCache(DataHelper.getStudioIdOnRef(),
                    studentProgress.getStudent().getBeltId());

            // If the belt is not in the cache, the belt view is left as it is.
            if(belt != null) {
                studentViewHolder.beltView.setBelt(belt);
                studentViewHolder.beltView.invalidate();
            }

            // Below the threshold the bar is scaled to it: 7 of 10 gives max 10 and progress 7. At
            // or above the threshold the bar is shown full, as 100 of 100.
            if(studentProgress.getTotalAttendances() < studentProgress.getAttendanceThreshold()){
                studentViewHolder.progressBarAttendance.setMax(studentProgress.getAttendanceThreshold());
                studentViewHolder.progressBarAttendance.setProgress(studentProgress.getTotalAttendances());
            }else{
                studentViewHolder.progressBarAttendance.setMax(100);
                studentViewHolder.progressBarAttendance.setProgress(100);
            }

            Bitmap avatar = Utils.getImage("users",
                    studentProgress.getStudent().getUserId());
            // When no avatar is cached, the row shows none, not a recycled row's image.
            if (avatar != null) {
                studentViewHolder.imageAvatar.setImageBitmap(avatar);
                studentViewHolder.imageAvatar.forceLayout();
            } else {
                studentViewHolder.imageAvatar.setImageDrawable(null);
            }
        }
        
        return convertView;
    }

    public void setStudentProgresses(List<StudentProgress> values){
        if(values == null){
            // Null becomes an empty list, so getCount and getView never see null.
            studentProgresses = new ArrayList<>();
        }else{
            studentProgresses = values;
            sortStudentList();
        }

        notifyDataSetChanged();
    }

    /**
     * Orders students by belt level, highest first, in place, using pairwise swaps. With levels
     * 1,3,2, the pass for i=0 swaps in 3, giving 3,1,2; the pass for i=1 swaps in 2, giving 3,2,1.
     * A student whose belt is not in the cache is never swapped. Each comparison queries the belt
     * cache again.
     */
    private void sortStudentList(){
        for(int i = 0 ; i < studentProgresses.size() - 1 ; ++i){
            Belt sorterBelt = DataHelper.getBeltFromCache(DataHelper.getStudioIdOnRef(),
                    studentProgresses.get(i).getStudent().getBeltId());
            for(int j = i + 1 ; j < studentProgresses.size() ; ++j){
                Belt sortedBelt = DataHelper.getBeltFromCache(DataHelper.getStudioIdOnRef(),
                        studentProgresses.get(j).getStudent().getBeltId());

                if(sorterBelt != null && sortedBelt != null && sorterBelt.getLevel() < sortedBelt.getLevel()){
                    StudentProgress studentProgress = studentProgresses.get(i);
                    studentProgresses.set(i, studentProgresses.get(j));
                    studentProgresses.set(j, studentProgress);
                    // Keeps the comparison belt in step with the student now at slot i.
                    sorterBelt = sortedBelt;
                }
            }
        }
    }

    /**
     * Replaces the first entry whose id matches, ignoring case; if none matches, the list is
     * unchanged. The list is not re-sorted, so a belt change does not move the row until
     * setStudentProgresses is called.
     */
    public void updateStudentProgresses(StudentProgress studentProgress) {
        if(studentProgresses != null) {
            for (int i = 0; i < studentProgresses.size(); i++) {
                if (studentProgresses.get(i).getStudentProgressId().equalsIgnoreCase(studentProgress.getStudentProgressId())) {
                    studentProgresses.set(i, studentProgress);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }
}

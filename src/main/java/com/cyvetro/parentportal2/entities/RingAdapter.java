/*
 * ArrayAdapter for a list of Ring objects that keeps the rings in its own field instead of the
 * ArrayAdapter's built-in list. The row count comes from that field. getView inflates ring_item
 * once per row view and keeps its image and text children in a RingViewHolder stored as the view's
 * tag, so recycled rows skip findViewById. setRingItems swaps the list and refreshes the view.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;

import java.util.List;

/**
 * Ring Adapter
 */
public class RingAdapter extends ArrayAdapter<Ring> {
    private List<Ring> allRings;
    /**
     * Supplied by the caller through the constructor; package-visible.
     */
    RingClickListener ringClickListener;

    public interface RingClickListener {
        void onRingClick(Ring ring);
    }
    /**
     * The superclass gets only the layout id and no items, so its internal list stays empty;
     * getCount is overridden to count allRings.
     */
    public RingAdapter(Activity activity, List<Ring> allRings, RingClickListener ringClickListener){
        super(activity, R.layout.ring_item);
        this.ringClickListener = ringClickListener;
        this.allRings= allRings;

    }

    @Override
    public int getCount(){
        // Counts the adapter's own ring list rather than the superclass's empty one.
        return allRings.size();
    }
    @Override
    public Ring getItem(int position){
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        RingViewHolder ringViewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once.
        if(convertView==null){
            convertView= View.inflate(getContext(), R.layout.ring_item,null);
            ringViewHolder=new RingViewHolder();
            ringViewHolder.imageBlue=(ImageView)convertView.findViewById(R.id.imageBlue);
            ringViewHolder.imageRed=(ImageView)convertView.findViewById(R.id.imageRed);
            ringViewHolder.textMatchNumber=(TextView)convertView.findViewById(R.id.textMatchNumber);

            ringViewHolder.textNameBlue=(TextView)convertView.findViewById(R.id.textNameBlue);
            ringViewHolder.textNameRed=(TextView)convertView.findViewById(R.id.textNameRed);
            ringViewHolder.textRound=(TextView)convertView.findViewById(R.id.textRound);

            ringViewHolder.textScoreBlue=(TextView)convertView.findViewById(R.id.textScoreBlue);
            ringViewHolder.textScoreRed=(TextView)convertView.findViewById(R.id.textScoreRed);
            ringViewHolder.textTime=(TextView)convertView.findViewById(R.id.textTime);
            // The holder is kept on the view so the else branch can reuse it when the row is
            // recycled.
            convertView.setTag(ringViewHolder);

        }else{
            ringViewHolder = (RingViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * A null argument keeps the current list, but the view is still told to refresh.
     */
    public void setRingItems(List<Ring> allRings){
        if (allRings!=null)
            this.allRings=allRings;
        notifyDataSetChanged();
    }


    /**
     * Cache of one ring row's child views, filled once per inflated view.
     */
    static class RingViewHolder{
        ImageView imageBlue;
        ImageView imageRed;

        TextView textMatchNumber;
        TextView textNameBlue;
        TextView textNameRed;
        TextView textRound;
        TextView textScoreBlue;
        TextView textScoreRed;
        TextView textTime;
    }
}

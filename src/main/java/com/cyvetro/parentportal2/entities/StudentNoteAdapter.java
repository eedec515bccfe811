/*
 * Lists a student's notes, one row each, showing the note text and its creation time as a long
 * date followed by the time. Each row's feedback button reports its note to the listener given at
 * construction. Row views are inflated once, their children kept in a holder stored as the tag,
 * and setNotes replaces the list and refreshes.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Student Note Adapter
 */
public class StudentNoteAdapter extends ArrayAdapter<Note> {
    private List<Note> notes = new ArrayList<>();
    StudentNoteAdapterInterface listener;

    public StudentNoteAdapter(Activity activity, List<Note> notes, StudentNoteAdapterInterface listener) {
        super(activity, R.layout.note_item);
        // Keeps the caller's list reference; setNotes is the only place null becomes an empty
        // list.
        this.notes = notes;
        this.listener = listener;
    }

    /**
     * Callback for the feedback button of one note row.
     */
    public interface StudentNoteAdapterInterface {
        void onFeedbackButtonClicked(Note note);
    }

    static class NoteViewHolder {
        TextView textTime;
        TextView textContent;
        Button buttonFeedback;
    }

    public Note getItem(int index) {
        return notes.get(index);
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.note_item, null);
            itemViewHolder = new NoteViewHolder();
            itemViewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            itemViewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
            itemViewHolder.buttonFeedback = (Button) convertView.findViewById(R.id.buttonFeedback);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (NoteViewHolder) convertView.getTag();
        }

        // Final so that the click listener below can capture it.
        final Note item = notes.get(position);

        if (item != null && itemViewHolder != null) {
            itemViewHolder.textContent.setText(item.getNote());
            // Creation timestamp shown as the long date string, a space, then the time string.
            itemViewHolder.textTime.setText(Utils.dateToLongDateString(item.getCreationTimestamp()) + " " + Utils.dateToTimeString(item.getCreationTimestamp()));
            // A new listener is set on every bind, replacing the one a recycled row had, so a
            // click always reports the note currently in that row.
            itemViewHolder.buttonFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click is ignored.
                    if (listener != null) {
                        listener.onFeedbackButtonClicked(item);
                    }
                }
            });
        }
        return convertView;
    }

    // set new notes
    public void setNotes(List<Note> notes) {
        if (notes == null) {
            this.notes = new ArrayList<>();
        } else {
            this.notes = notes;
        }
        notifyDataSetChanged();
    }
}

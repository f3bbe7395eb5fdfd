/*
 * Turns a list of events into list rows, showing each event's name and date in the item_eventlist
 * layout.
 */
package com.ralrimex.gntnerimpact2024;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<ActiveEventModel> {
    private final Activity context;
    private final ArrayList<ActiveEventModel> events;
    LayoutInflater inflater;
    View rowView;

    public EventListAdapter(Activity context, ArrayList<ActiveEventModel> events) {
        super(context, R.layout.item_eventlist, events);
        this.context = context;
        this.events = events;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and the passed-in view is not reused, so nothing
        // from an earlier row carries over; with a null root the attach flag has no effect and the
        // row comes back unattached.
        rowView = inflater.inflate(R.layout.item_eventlist, null, true);
        TextView nameTextField = rowView.findViewById(R.id.eventName);
        TextView dateTextField = rowView.findViewById(R.id.date);

        ActiveEventModel activeEvent = events.get(position);
        nameTextField.setText(activeEvent.name);
        dateTextField.setText(activeEvent.date);
        return rowView;
    }
}

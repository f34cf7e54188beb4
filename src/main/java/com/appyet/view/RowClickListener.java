package com.appyet.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every row of a RecyclerView a click that reports the row's adapter position, for lists
 * whose adapters set no click of their own.
 */
public abstract class RowClickListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final RecyclerView list;

    public RowClickListener(RecyclerView list) {
        this.list = list;
        list.addOnChildAttachStateChangeListener(this);
    }

    public abstract void onRowClick(int position);

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = list.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onRowClick(position);
                }
            }
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}

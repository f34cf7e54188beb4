/*
 * An EditText that watches its own text and shows a clear icon on its left or right only while it
 * holds text. A touch released over the icon's area empties the field and calls the listener.
 * Clearing goes through setText(""), so the text watcher hides the icon again.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import nigerian.job.updates.appachi.R;

/**
 * An edit field with a clear icon on one side, shown while it holds text. Tapping the icon
 * empties the field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText implements TextWatcher {

    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    public Location location = Location.RIGHT;
    public Listener listener;
    public final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.article_red);
        // The icon is a square 1.2 times the text size. For example, 40px text gives a 48px icon.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        // The icon starts hidden until text arrives.
        showClearIcon(false);
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        // Redraws the icon at the new side, keeping it hidden when the field is empty.
        showClearIcon(length() > 0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showClearIcon(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        // setCompoundDrawables uses the bounds set in the constructor. The side not chosen always
        // gets null.
        setCompoundDrawables(location == Location.LEFT ? icon : null, null, location == Location.RIGHT ? icon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            // The hit area is the icon width plus the left padding, measured from the chosen edge.
            // For example, 48 + 16 = 64, so on the right any x at or beyond width − 64 counts.
            int iconWidth = clearIcon.getBounds().width() + getPaddingLeft();
            boolean onIcon = location == Location.LEFT ? event.getX() <= iconWidth : event.getX() >= getWidth() - iconWidth;
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                // Returning true consumes the release, so the base class doesn't handle that touch
                // as well.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearIcon != null) {
            // The icon is shown exactly while the new text is not empty.
            showClearIcon(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

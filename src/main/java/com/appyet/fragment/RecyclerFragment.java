/*
 * Base for screens that show a single RecyclerView. Subclasses call inflateList first in
 * onCreateView, because it sets the shared app and list fields they then use. The recycler_list
 * layout's root must be a SwipeRefreshLayout, which is cast and disabled so the pull gesture does
 * nothing.
 */
package com.appyet.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.context.ApplicationContext;

import nigerian.job.updates.appachi.R;

/**
 * A screen that is one list without pull to refresh.
 */
public abstract class RecyclerFragment extends Fragment {

    public ApplicationContext app;
    public RecyclerView list;

    public View inflateList(LayoutInflater inflater, ViewGroup container) {
        app = (ApplicationContext) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        ((SwipeRefreshLayout) view).setEnabled(false);
        list = view.findViewById(R.id.list);
        // A vertical linear layout is the default. A subclass may replace it afterwards, as a grid
        // does.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }
}

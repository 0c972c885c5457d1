package com.fendavan.sdk.instabot;

import android.app.Fragment;
import android.os.Bundle;

import java.util.List;

/**
 * Headless fragment retained across configuration changes. InstabotActivity keeps its pending
 * queue tasks, presenter and adapter here so a recreated activity can pick them up.
 */
public class DataFragment extends Fragment {

    private List<InstabotQueue.Task> taskList;
    private InstabotPresenter presenter;
    private InstabotConversationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public List<InstabotQueue.Task> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<InstabotQueue.Task> taskList) {
        this.taskList = taskList;
    }

    public InstabotPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(InstabotPresenter presenter) {
        this.presenter = presenter;
    }

    public InstabotConversationAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(InstabotConversationAdapter adapter) {
        this.adapter = adapter;
    }
}

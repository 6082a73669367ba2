/*
 * Lists radio Schedule entries in item_radio_schedule rows, each showing a start-end time range
 * and the related program's name. A selected index is held alongside the data for callers to set
 * and read back.
 */
package com.jieli.smartbox.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.smartbox.R;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;

import java.util.List;

public class ScheduleAdapter extends BaseQuickAdapter<Schedule, BaseViewHolder> {

    /**
     * Defaults to 0 until setSelectedIndex is called.
     */
    private int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ScheduleAdapter(@Nullable List<Schedule> data) {
        super(R.layout.item_radio_schedule, data);
        setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Schedule item) {
        // 获得时间及内容
        String time = item.getStartTime() + "-" + item.getEndTime();
        // The range is the two time strings joined with a hyphen; for example, start 08:00 and end
        // 09:00 give 08:00-09:00.
        helper.setText(R.id.time, time);
        // An entry without a related program shows no name.
        helper.setText(R.id.title, item.getRelatedProgram() == null ? "" : item.getRelatedProgram().getProgramName());
    }
}

/*
 * Connects ScheduleFragment's annotated view fields to views found by id in the inflated layout
 * and attaches the collect icon's click handler, which forwards to the fragment's onClick; unbind
 * reverses all of this. ScheduleFragment keeps the returned Unbinder and calls unbind from
 * onDestroyView, after which every bound field is null.
 */
package com.jieli.smartbox.ui.entertainment.radio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.smartbox.R;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  /**
   * Holds the collect icon view so that unbind can remove its click listener.
   */
  private View view2131755222;

  @UiThread
  public ScheduleFragment_ViewBinding(final ScheduleFragment target, View source) {
    this.target = target;

    View view;
    target.radioCover = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'radioCover'", ImageView.class);
    target.radioTitle = Utils.findRequiredViewAsType(source, R.id.radio_title, "field 'radioTitle'", TextView.class);
    target.radioAuthor = Utils.findRequiredViewAsType(source, R.id.radio_author, "field 'radioAuthor'", TextView.class);
    target.radioIntro = Utils.findRequiredViewAsType(source, R.id.radio_intro, "field 'radioIntro'", TextView.class);
    // Looked up once as a plain view so the same instance can be cast into collectIcon and also
    // given the debouncing listener that calls onClick.
    view = Utils.findRequiredView(source, R.id.collect_icon, "field 'collectIcon' and method 'onClick'");
    target.collectIcon = Utils.castView(view, R.id.collect_icon, "field 'collectIcon'", ImageView.class);
    view2131755222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.collectTip = Utils.findRequiredViewAsType(source, R.id.collect_tip, "field 'collectTip'", TextView.class);
    target.rcRadio = Utils.findRequiredViewAsType(source, R.id.rc_radio, "field 'rcRadio'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleFragment target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioCover = null;
    target.radioTitle = null;
    target.radioAuthor = null;
    target.radioIntro = null;
    target.collectIcon = null;
    target.collectTip = null;
    target.rcRadio = null;

    view2131755222.setOnClickListener(null);
    view2131755222 = null;
  }
}

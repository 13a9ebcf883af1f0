/*
 * Attaches the settings activity's 21 visit-count boxes (seven days by morning, afternoon and
 * night) to their views, and sends go-next button clicks to the activity's myClick. bind must run
 * before the activity touches any of these fields, and unbind nulls them afterward so the activity
 * no longer holds the views. Each method calls the superclass binder first, so inherited bindings
 * are handled before this class's own.
 */
package com.ex.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

/**
 * The bound T lets bind assign the activity's package-visible fields directly, with no reflection,
 * because binder and activity share a package.
 */
public class OutVisitSettingActivity$$ViewBinder<T extends com.ex.app.activity.OutVisitSettingActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * Each box is found in source by id and then cast to its field's declared type. findRequiredView
   * fails with the quoted description rather than leaving a field null. A layout that lacks one of
   * these ids therefore breaks binding when the screen starts, not on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so the base activity's own views are in place before this class adds its fields
    // and its listener.
    super.bind(finder, target, source);

    // One scratch variable serves every lookup; only the cast result is kept on the target.
    View view;
    view = finder.findRequiredView(source, R.id.et_sun_am_total, "field 'et_sun_am_total'");
    // castView fails if the view under this id cannot be assigned to the field's type, EditText
    // here.
    target.et_sun_am_total = finder.castView(view, R.id.et_sun_am_total, "field 'et_sun_am_total'");
    view = finder.findRequiredView(source, R.id.et_sun_pm_total, "field 'et_sun_pm_total'");
    target.et_sun_pm_total = finder.castView(view, R.id.et_sun_pm_total, "field 'et_sun_pm_total'");
    view = finder.findRequiredView(source, R.id.et_sun_night_total, "field 'et_sun_night_total'");
    target.et_sun_night_total = finder.castView(view, R.id.et_sun_night_total, "field 'et_sun_night_total'");
    view = finder.findRequiredView(source, R.id.et_mon_am_total, "field 'et_mon_am_total'");
    target.et_mon_am_total = finder.castView(view, R.id.et_mon_am_total, "field 'et_mon_am_total'");
    view = finder.findRequiredView(source, R.id.et_mon_pm_total, "field 'et_mon_pm_total'");
    target.et_mon_pm_total = finder.castView(view, R.id.et_mon_pm_total, "field 'et_mon_pm_total'");
    view = finder.findRequiredView(source, R.id.et_mon_night_total, "field 'et_mon_night_total'");
    target.et_mon_night_total = finder.castView(view, R.id.et_mon_night_total, "field 'et_mon_night_total'");
    view = finder.findRequiredView(source, R.id.et_tue_am_total, "field 'et_tue_am_total'");
    target.et_tue_am_total = finder.castView(view, R.id.et_tue_am_total, "field 'et_tue_am_total'");
    view = finder.findRequiredView(source, R.id.et_tue_pm_total, "field 'et_tue_pm_total'");
    target.et_tue_pm_total = finder.castView(view, R.id.et_tue_pm_total, "field 'et_tue_pm_total'");
    view = finder.findRequiredView(source, R.id.et_tue_night_total, "field 'et_tue_night_total'");
    target.et_tue_night_total = finder.castView(view, R.id.et_tue_night_total, "field 'et_tue_night_total'");
    view = finder.findRequiredView(source, R.id.et_wed_am_total, "field 'et_wed_am_total'");
    target.et_wed_am_total = finder.castView(view, R.id.et_wed_am_total, "field 'et_wed_am_total'");
    view = finder.findRequiredView(source, R.id.et_wed_pm_total, "field 'et_wed_pm_total'");
    target.et_wed_pm_total = finder.castView(view, R.id.et_wed_pm_total, "field 'et_wed_pm_total'");
    view = finder.findRequiredView(source, R.id.et_wed_night_total, "field 'et_wed_night_total'");
    target.et_wed_night_total = finder.castView(view, R.id.et_wed_night_total, "field 'et_wed_night_total'");
    view = finder.findRequiredView(source, R.id.et_thu_am_total, "field 'et_thu_am_total'");
    target.et_thu_am_total = finder.castView(view, R.id.et_thu_am_total, "field 'et_thu_am_total'");
    view = finder.findRequiredView(source, R.id.et_thu_pm_total, "field 'et_thu_pm_total'");
    target.et_thu_pm_total = finder.castView(view, R.id.et_thu_pm_total, "field 'et_thu_pm_total'");
    view = finder.findRequiredView(source, R.id.et_thu_night_total, "field 'et_thu_night_total'");
    target.et_thu_night_total = finder.castView(view, R.id.et_thu_night_total, "field 'et_thu_night_total'");
    view = finder.findRequiredView(source, R.id.et_fri_am_total, "field 'et_fri_am_total'");
    target.et_fri_am_total = finder.castView(view, R.id.et_fri_am_total, "field 'et_fri_am_total'");
    view = finder.findRequiredView(source, R.id.et_fri_pm_total, "field 'et_fri_pm_total'");
    target.et_fri_pm_total = finder.castView(view, R.id.et_fri_pm_total, "field 'et_fri_pm_total'");
    view = finder.findRequiredView(source, R.id.et_fri_night_total, "field 'et_fri_night_total'");
    target.et_fri_night_total = finder.castView(view, R.id.et_fri_night_total, "field 'et_fri_night_total'");
    view = finder.findRequiredView(source, R.id.et_sat_am_total, "field 'et_sat_am_total'");
    target.et_sat_am_total = finder.castView(view, R.id.et_sat_am_total, "field 'et_sat_am_total'");
    view = finder.findRequiredView(source, R.id.et_sat_pm_total, "field 'et_sat_pm_total'");
    target.et_sat_pm_total = finder.castView(view, R.id.et_sat_pm_total, "field 'et_sat_pm_total'");
    view = finder.findRequiredView(source, R.id.et_sat_night_total, "field 'et_sat_night_total'");
    target.et_sat_night_total = finder.castView(view, R.id.et_sat_night_total, "field 'et_sat_night_total'");
    // The go-next button is looked up only to attach a listener; no field is set from it here, and
    // this lookup also fails if the id is absent.
    view = finder.findRequiredView(source, R.id.btn_go_next, "method 'myClick'");
    // DebouncingOnClickListener drops further taps that arrive before the main thread re-enables
    // it. A quick double tap therefore reaches myClick once, not twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // target can be used here because it is a final parameter. The clicked view is passed
          // through so myClick can switch on its id.
          target.myClick(p0);
        }
      });
  }

  /**
   * Nulls this class's fields after the superclass has cleared its own; the button's click
   * listener stays attached.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // Dropping these references releases the views, and any use of a box after unbind sees null.
    target.et_sun_am_total = null;
    target.et_sun_pm_total = null;
    target.et_sun_night_total = null;
    target.et_mon_am_total = null;
    target.et_mon_pm_total = null;
    target.et_mon_night_total = null;
    target.et_tue_am_total = null;
    target.et_tue_pm_total = null;
    target.et_tue_night_total = null;
    target.et_wed_am_total = null;
    target.et_wed_pm_total = null;
    target.et_wed_night_total = null;
    target.et_thu_am_total = null;
    target.et_thu_pm_total = null;
    target.et_thu_night_total = null;
    target.et_fri_am_total = null;
    target.et_fri_pm_total = null;
    target.et_fri_night_total = null;
    target.et_sat_am_total = null;
    target.et_sat_pm_total = null;
    target.et_sat_night_total = null;
  }
}

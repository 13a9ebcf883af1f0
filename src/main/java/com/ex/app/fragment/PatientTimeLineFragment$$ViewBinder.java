/*
 * Connects five views of a PatientTimeLineFragment for ButterKnife. Each of txt_check, txt_scale,
 * txt_kaiyao, txt_zhenduan and txt_add_record must exist in the source view. A debouncing listener
 * on each one forwards its clicks to myClick, which tells the views apart by id. No fields are
 * bound, so unbind has nothing to clear.
 */
package com.ex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ex.app.R;

public class PatientTimeLineFragment$$ViewBinder<T extends PatientTimeLineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // One view variable is reused for all five lookups; each listener captures only target, so
    // reassigning view does not affect listeners set earlier.
    view = finder.findRequiredView(source, R.id.txt_check, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_scale, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_kaiyao, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_zhenduan, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_add_record, "method 'myClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
  }
}

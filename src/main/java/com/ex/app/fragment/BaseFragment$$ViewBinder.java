package com.ex.app.fragment;

import butterknife.ButterKnife;

/**
 * BaseFragment binds no views of its own; subclass binders call through here first.
 */
public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}

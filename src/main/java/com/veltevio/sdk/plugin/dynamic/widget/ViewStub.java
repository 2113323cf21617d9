/*
 * A zero-size placeholder view that never draws. When it is made visible or inflate() is called,
 * it inflates its layout resource and swaps itself out of its parent ViewGroup for the result, at
 * the same child index and with its own layout params. After the swap, visibility changes are
 * forwarded to the inflated view through a weak reference. A nonzero layout resource and an
 * attached ViewGroup parent are required when inflating.
 */
package com.veltevio.sdk.plugin.dynamic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

@RemoteViews.RemoteView
public final class ViewStub extends View {
	/**
	 * NO_ID leaves the inflated view with the id its own layout gives it.
	 */
	private int inflatedId = View.NO_ID;
	/**
	 * Null until inflate() succeeds, and that switches setVisibility into forwarding mode; weak so
	 * the stub does not keep the replacement alive.
	 */
	private WeakReference<View> inflatedViewRef;
	private LayoutInflater inflater;
	private OnInflateListener inflateListener;
	private int layoutResource = 0;

	public ViewStub(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		// This goes through the override below: inflatedViewRef is still null, so super runs, and
		// GONE does not trigger inflation.
		this.setVisibility(GONE);
		this.setWillNotDraw(true);
	}

	public void setInflatedId(int id) {
		this.inflatedId = id;
	}

	protected void dispatchDraw(Canvas canvas) {
	}

	public void draw(Canvas canvas) {
	}

	public void setOnInflateListener(OnInflateListener inflateListener) {
		this.inflateListener = inflateListener;
	}

	public void setLayoutResource(int layoutResource) {
		this.layoutResource = layoutResource;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always zero size, so the stub takes no room in its parent's layout.
		this.setMeasuredDimension(0, 0);
	}

	public void setVisibility(int visibility) {
		if (this.inflatedViewRef != null) {
			View view = this.inflatedViewRef.get();
			if (view != null) {
				view.setVisibility(visibility);
			} else {
				// Once the replacement has been collected the stub is already out of the
				// hierarchy, so there is nothing left to show or hide.
				throw new IllegalStateException("setVisibility called on un-referenced view");
			}
		} else {
			super.setVisibility(visibility);
			// Only VISIBLE or INVISIBLE inflates; a later call takes the branch above because
			// inflatedViewRef is set by then.
			if (visibility == View.VISIBLE || visibility == INVISIBLE) {
				inflate();
			}
		}

	}

	public View inflate() {
		ViewParent viewParent = this.getParent();
		if (viewParent != null && viewParent instanceof ViewGroup) {
			if (this.layoutResource == 0) {
				throw new IllegalArgumentException("ViewStub must have a valid layoutResource");
			} else {
				ViewGroup viewGroup = (ViewGroup)viewParent;
				LayoutInflater layoutInflater = this.inflater == null ? LayoutInflater.from(this.getContext()) : this.inflater;
				// attachToRoot is false so the parent only supplies the params type; the view is
				// inserted by hand below.
				View inflatedView = layoutInflater.inflate(this.layoutResource, viewGroup, false);
				if (this.inflatedId != View.NO_ID) {
					inflatedView.setId(this.inflatedId);
				}

				// Replace this stub with the inflated view at the same position
				int index = viewGroup.indexOfChild(this);
				// The index is read before removal so the new view takes exactly the stub's slot;
				// a second inflate() then finds no parent and throws.
				viewGroup.removeViewInLayout(this);
				ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				if (layoutParams != null) {
					viewGroup.addView(inflatedView, index, layoutParams);
				} else {
					viewGroup.addView(inflatedView, index);
				}

				this.inflatedViewRef = new WeakReference<>(inflatedView);
				if (this.inflateListener != null) {
					// The listener runs only after the replacement is in the hierarchy.
					this.inflateListener.onInflate(this, inflatedView);
				}

				return inflatedView;
			}
		} else {
			throw new IllegalStateException("ViewStub must have a non-null ViewGroup viewParent");
		}
	}

	public interface OnInflateListener {
		void onInflate(ViewStub stub, View inflated);
	}
}

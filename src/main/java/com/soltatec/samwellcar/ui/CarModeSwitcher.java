/*
 * Shows the pages of the CarModeData singleton as grids, using two GridViews in turn: the hidden
 * one is filled with the target page and then switched in. A horizontal drag longer than the
 * sleek_distance dimension is taken from the grids and turned into a page change on release.
 * Tapping an item starts it or, in delete mode, asks to remove it. A long press turns delete mode
 * on, and the page is redrawn with delete icons.
 */
package com.soltatec.samwellcar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soltatec.samwellcar.R;

import java.util.ArrayList;

/**
 * 汽车模式分页显示，每页 CarModeData.NUMBER_IN_ONE_SCREEN 个，左右滑动翻页，长按进入删除模式
 */
public class CarModeSwitcher extends ViewSwitcher {
	/**
	 * Read whenever a cell is drawn, so a change shows only after setData gives the grid a new
	 * adapter.
	 */
	public boolean mbIsDelete = false;

	private CarModeData carmodedata = CarModeData.getSingleton();

	private float mfDownX = 0;

	private int miSleekDistance;

	public CarModeSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		miSleekDistance = (int) getResources().getDimension(R.dimen.sleek_distance);

		// 两页轮换显示
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < 2; i++) {
			GridView grid = (GridView) inflater.inflate(R.layout.carmode_gridview, this, false);
			grid.setOnItemClickListener(clickListener);
			grid.setOnItemLongClickListener(longClickListener);
			addView(grid);
		}
	}

	public void setData() {
		carmodedata.setMenuItems();
		// Clamps the page index when items were removed and the current page no longer exists.
		if (carmodedata.mCurrScreen >= carmodedata.getScreenNumber()) {
			carmodedata.mCurrScreen = carmodedata.getLastScreen();
		}
		showScreen((GridView) getCurrentView());
	}

	public void setDeleteStatus(boolean bIsDelete) {
		mbIsDelete = bIsDelete;
		setData();
	}

	private void showScreen(GridView grid) {
		grid.setAdapter(new ScreenAdapter(carmodedata.getScreen(carmodedata.mCurrScreen)));
		carmodedata.addPageImage();
	}

	private void snapToScreen(int iScreen) {
		// Out-of-range pages are ignored, so swiping past the first or last page does nothing.
		if (iScreen < 0 || iScreen >= carmodedata.getScreenNumber()) {
			return;
		}
		carmodedata.mCurrScreen = iScreen;
		showScreen((GridView) getNextView());
		showNext();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the down position even while the event goes on to the child, because
		// onTouchEvent measures the swipe from it later.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mfDownX = ev.getX();
		}
		// 横向滑动超过距离时由本控件处理翻页
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mfDownX) > miSleekDistance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float fDistance = ev.getX() - mfDownX;
			// Example: a down at 300 and an up at 20 give -280, so with a smaller sleek distance
			// the finger moved left and the next page shows.
			if (fDistance < -miSleekDistance) {
				snapToScreen(carmodedata.mCurrScreen + 1);
			} else if (fDistance > miSleekDistance) {
				snapToScreen(carmodedata.mCurrScreen - 1);
			}
		}
		// Returning true keeps this view receiving the rest of the gesture, including the
		// ACTION_UP that turns the page.
		return true;
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mbIsDelete) {
				CarModeData.DataItem item = (CarModeData.DataItem) parent.getItemAtPosition(position);
				// Preset items cannot be removed, so tapping them in delete mode does nothing; the
				// position passed on is the one within the current grid.
				if (!item.bPreset) {
					carmodedata.removeAppAck(position);
				}
			} else {
				carmodedata.StartAPK(position);
			}
		}
	};

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			setDeleteStatus(true);
			// Consuming the long press stops a click from following it.
			return true;
		}
	};

	private class ScreenAdapter extends BaseAdapter {
		private ArrayList<CarModeData.DataItem> mItems = new ArrayList<CarModeData.DataItem>();

		public ScreenAdapter(CarModeData.MenuDataOneScreen screen) {
			if (screen != null) {
				// Keeps the page's own list rather than a copy; a null page gives an empty grid.
				mItems = screen.mDataItems;
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.carmode_lable, parent, false);
			}
			CarModeData.DataItem item = mItems.get(position);
			ImageView iv = convertView.findViewById(R.id.imageview_label);
			iv.setImageBitmap(mbIsDelete ? item.bmpDelete : item.bmpNormal);
			TextView tv = convertView.findViewById(R.id.textview_label);
			tv.setText(item.dataName);
			return convertView;
		}
	}
}

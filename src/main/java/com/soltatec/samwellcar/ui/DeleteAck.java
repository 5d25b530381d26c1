/*
 * Confirmation panel for removing an app. init inflates its buttons and wires both to
 * MainActivity.showDeleteAck, passing false, then whether yes was pressed, then the position last
 * given to setSelect.
 */
package com.soltatec.samwellcar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltatec.samwellcar.R;

/**
 * 删除应用确认框
 */
public class DeleteAck extends LinearLayout {
	private MainActivity baseactivity;
	/**
	 * Stays 0 until setSelect is called, so setSelect should come before the panel is shown.
	 */
	private int miPosition = 0;

	public DeleteAck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called once before use; the buttons do not exist until this inflates the layout into
	 * the view.
	 */
	public void init(MainActivity activity) {
		baseactivity = activity;
		LayoutInflater.from(getContext()).inflate(R.layout.delete_ack, this);

		Button btnyes = findViewById(R.id.button_delete_ack_yes);
		btnyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseactivity.showDeleteAck(false, true, miPosition);
			}
		});

		Button btnno = findViewById(R.id.button_delete_ack_no);
		btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseactivity.showDeleteAck(false, false, miPosition);
			}
		});
	}

	public void setSelect(int position) {
		miPosition = position;
	}
}

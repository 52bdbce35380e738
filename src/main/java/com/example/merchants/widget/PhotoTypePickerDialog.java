/*
 * A dialog pinned to the bottom of the screen that asks whether a photo should come from the
 * camera or the album. A tap on either button first dismisses the dialog, then passes TYPE_CAMERA
 * or TYPE_IMAGE to the registered OnPickListener. The constructor must inflate the layout before
 * looking up the buttons and title.
 */
package com.example.merchants.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.merchants.ui.R;
import com.example.merchants.util.SystemUtils;

public class PhotoTypePickerDialog extends Dialog {
	
	public static final int TYPE_CAMERA = 0;
	public static final int TYPE_IMAGE = 1;
	
	private Context context;
	private View btn_camera,btn_albumn;
	/**
	 * Public so callers can change the title text after construction.
	 */
	public TextView txtTitle;
	
	private  OnPickListener mListener;

	
	public PhotoTypePickerDialog(Context context) {
		super(context,R.style.IDialog);
		this.context = context;
		
		setContentView(R.layout.cmp_photo_type_picker);
		getWindow().setWindowAnimations(R.style.IDialog_Amin_Push);
		// Anchors the dialog to the bottom edge of the screen.
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(dw);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = SystemUtils.getDisplayWidth(context);
		// The width change only takes effect once the modified attributes are set back on the
		// window.
		getWindow().setAttributes(params);
		
		btn_camera = findViewById(R.id.btn_camera);
		btn_albumn = findViewById(R.id.btn_albumn);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		
		btn_camera.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes even when no listener is set; the callback runs after
				// dismissal.
				dismiss();
				if (mListener != null) {
					mListener.doPick(TYPE_CAMERA);
				}
			}
		});
		btn_albumn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.doPick(TYPE_IMAGE);
				}
			}
		});
	}
	
	
	/**
	 * Replaces any earlier listener; passing null turns the callback off.
	 */
	public void setOnPickListener(OnPickListener listener) {
		this.mListener = listener;
	}
	
	public interface OnPickListener {
		/**
		 * Receives TYPE_CAMERA (0) or TYPE_IMAGE (1).
		 */
		void doPick(int type);
	}
}

/*
 * Camera tile view whose content comes entirely from the item_camera layout; it adds no behavior
 * or state.
 */
package com.dorvetro.ushow.view.card;

import android.content.Context;

import com.dorvetro.ushow.R;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;

@Layout(R.layout.item_camera)
public class CameraCard extends AIView {
	public CameraCard(Context context) {
		super(context);
	}
}

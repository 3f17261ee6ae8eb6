/*
 * Grid tile for picking a local image: it shows the image at a path with a checkbox and keeps that
 * path in imageUrl so a caller can collect the checked tiles' paths.
 */
package com.dorvetro.ushow.view.card;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_local_image)
public class LocalImageCard extends AIView {
	@ViewById(R.id.img)
	private ImageView imageView;

	@ViewById(R.id.checkbox)
	private CheckBox checkBox;
	
	public String imageUrl;

	public LocalImageCard(Context context) {
		super(context);
	}
	
	public void setImage(String path){
		ImageUtils.loadImage(path, imageView);
		imageUrl = path;
	}
	
	/**
	 * CheckBox.setChecked notifies the listener set below when the state actually changes, so
	 * initial checks made after setting it will fire it.
	 */
	public void setCheck(boolean b){
		checkBox.setChecked(b);
	}
	
	public boolean isChecked(){
		return checkBox.isChecked();
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		checkBox.setOnCheckedChangeListener(listener);
	}
}

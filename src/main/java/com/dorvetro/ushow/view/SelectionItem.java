/*
 * Shows a title and up to three thumbnails in a row, and reports which thumbnail was tapped. init
 * looks up each image view by a generated name, tags it with its slot index and routes every click
 * through one shared listener. setImage fills the slots from a list of image addresses, and each
 * click is passed on together with the group set by setGroup, so a receiver can tell both the row
 * and the slot.
 */
package com.dorvetro.ushow.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

import java.util.List;

@Layout(R.layout.item_selection)
public class SelectionItem extends AIView {

    @ViewById(R.id.tv_title)
    private TextView mTvTitle;

    /**
     * Slots 0 to 2; an entry stays null if no view id exists for its generated name.
     */
    private ImageView[] mImageViews;

    private OnImageItemClickListener mImageItemClickListener;

    /**
     * Handed back unchanged with each click so receivers can tell rows apart; it is 0 until
     * setGroup is called.
     */
    private int mGroup;

    public SelectionItem(Context context) {
        super(context);
        init();
    }

    public void setGroup(int group) {
        mGroup = group;
    }

    /**
     * Called from the constructor after the superclass constructor returns; mClickListener is
     * already assigned by then, because field initializers run before the rest of the constructor
     * body.
     */
    private void init() {
        mImageViews = new ImageView[3];
        for (int i = 0; i < mImageViews.length; i++) {
            int resid = CommonUtil.getId(getContext(), "img_" + i);
            if (resid > 0) {
                mImageViews[i] = (ImageView) findViewById(resid);
                mImageViews[i].setTag(R.id.tag_index, i);
                mImageViews[i].setOnClickListener(mClickListener);
            }
        }
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        mImageItemClickListener = listener;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slot index stored by init serves as the reported position and also picks the
            // view to pass along.
            int index = (int) v.getTag(R.id.tag_index);
            if (mImageItemClickListener != null) {
                mImageItemClickListener.onClick(mGroup, index, mImageViews[index]);
            }
        }
    };

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 设置图片，最多显示三张
     */
    public void setImage(List<String> data) {
        // Example: two entries fill slots 0 and 1, and slot 2 becomes INVISIBLE, so it keeps its
        // space in the row; entries beyond the third are ignored.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i < data.size()) {
                ImageUtils.loadSmallImage(data.get(i), mImageViews[i]);
                mImageViews[i].setVisibility(VISIBLE);
            } else {
                mImageViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    public interface OnImageItemClickListener {
        void onClick(int group, int position, ImageView imageView);
    }
}

/*
 * Comment card for a comment with one picture. bindData fills the base text fields, then loads the
 * first image URL at medium size. A tap wraps that URL in a one-item list and opens the photo
 * viewer at index 0.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;

@Layout(R.layout.item_comment_one_image)
public class OneImageCommentCard extends SimpleCommentCard {

    @ViewById(R.id.image)
    protected ImageView mImageView;

    private String mImageUrl;

    public OneImageCommentCard(Context context) {
        super(context);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is built on each tap so the viewer always gets exactly the one URL
                // this card shows.
                ArrayList<String> images = new ArrayList<String>();
                images.add(mImageUrl);
                PhotoActivity.start(getContext(), images, 0);
            }
        });
    }

    @Override
    public void bindData(Comment comment) {
        super.bindData(comment);
        // Requires at least one image: an empty list throws here, and any images after the first
        // are not shown.
        mImageUrl = comment.images.get(0);
        ImageUtils.loadMediumImage(mImageUrl, mImageView);
    }

    @Override
    public void setItemData(DetailItem bean) {
        bindData(bean.comment);
    }
}

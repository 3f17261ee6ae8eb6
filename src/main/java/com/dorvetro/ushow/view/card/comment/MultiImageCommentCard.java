/*
 * Comment card for comments with several pictures. It adds a 3x3 image grid to the simple comment
 * card. bindData fills the base text fields first, then the grid, and keeps the URL list so that
 * tapping the picture at a given index opens the photo viewer on the same list at that index.
 */
package com.dorvetro.ushow.view.card.comment;

import android.content.Context;
import android.widget.ImageView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.view.ImageLayout3x3;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.util.ArrayList;

@Layout(R.layout.item_comment_multi_image)
public class MultiImageCommentCard extends SimpleCommentCard {

    @ViewById(R.id.image_3_3)
    private ImageLayout3x3 mImageViews;

    private ArrayList<String> mImageUrlList;

    public MultiImageCommentCard(Context context) {
        super(context);
        // Uses the injected grid right after super, so the grid must be bound by then; the
        // listener reads mImageUrlList at tap time, which stays null until bindData runs.
        mImageViews.setOnImageItemClickListener(new ImageLayout3x3.OnImageItemClickListener() {
            @Override
            public void onClick(int index, ImageView imageView) {
                PhotoActivity.start(getContext(), mImageUrlList, index);
            }
        });
    }

    @Override
    public void bindData(Comment comment) {
        super.bindData(comment);

        // set images.
        mImageViews.setImage(comment.images);
        // The same list given to the grid is kept, so the viewer's index matches the tapped cell.
        mImageUrlList = comment.images;
    }

    @Override
    public void setItemData(DetailItem bean) {
        bindData(bean.comment);
    }
}

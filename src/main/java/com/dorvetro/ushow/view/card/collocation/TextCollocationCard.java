/*
 * Text-only collocation card: it uses the same simple layout as the base card and adds the like
 * and comment counts; the image cards extend it.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_collocation_simple)
public class TextCollocationCard extends BaseCollocationCard {
	@ViewById(R.id.tv_like_count)
	protected TextView mLikeCount;
	
	@ViewById(R.id.tv_comment_count)
	protected TextView mCommentCount;

	public TextCollocationCard(Context context) {
		super(context);
	}
	
	public void bindData(Collocation bean){
		super.bindData(bean);
		
		mLikeCount.setText(String.valueOf(bean.likeCount));
		setCommentCount(bean.commentCount);
	}
	
	/**
	 * Public so a caller can refresh the comment count without rebinding the whole bean.
	 */
	public void setCommentCount(int count){
		mCommentCount.setText(String.valueOf(count));
	}
}

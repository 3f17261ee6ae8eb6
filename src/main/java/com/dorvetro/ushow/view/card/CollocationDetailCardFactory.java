/*
 * Builds the cards for a collocation detail screen: one owner card at the top for the collocation
 * itself, plus item cards picked by a numeric type. getCommentType classifies a comment by image
 * count into the item types 2, 3 or 4, which createDetailItemCard maps to simple, one-image and
 * multi-image comment cards.
 */
package com.dorvetro.ushow.view.card;

import android.content.Context;

import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.dorvetro.ushow.view.card.collocation.SelectionCollocationDetailCard;
import com.dorvetro.ushow.view.card.comment.BaseDetailItemCard;
import com.dorvetro.ushow.view.card.comment.CollocationTabCard;
import com.dorvetro.ushow.view.card.comment.GuideTitleCard;
import com.dorvetro.ushow.view.card.comment.LikeUserCard;
import com.dorvetro.ushow.view.card.comment.MultiImageCommentCard;
import com.dorvetro.ushow.view.card.comment.OneImageCommentCard;
import com.dorvetro.ushow.view.card.comment.SimpleCommentCard;
import com.dorvetro.ushow.view.card.comment.VoteTabCard;
import com.dorvetro.ushow.view.card.comment.VoteTitleCard;
import com.dorvetro.ushow.view.card.comment.VoteUserCard;

public class CollocationDetailCardFactory {
	public static BaseCollocationCard createOwnerCard(Context context,
			Collocation bean) {
		BaseCollocationCard ownerCard;
		int type = CollocationCardFactory.getCollocationCardType(bean);
		// Selection collocations get the detail variant, which lists every selection group and
		// keeps its bottom bar; other types reuse the list card and hide the bar after binding.
		if (type == 3) {
			ownerCard = new SelectionCollocationDetailCard(context);
			ownerCard.bindData(bean);
		} else {
			ownerCard = CollocationCardFactory.createCollocationCard(context,
					type);
			ownerCard.bindData(bean);
			ownerCard.hideBottomBar();
		}
		return ownerCard;
	}

	public static BaseDetailItemCard createDetailItemCard(Context context,
			int type) {
		// Types outside 0 to 8 leave this null, so callers must pass a known type.
		BaseDetailItemCard card = null;
		if (type == 0) {
			card = new GuideTitleCard(context);
		} else if (type == 1) {
			card = new CollocationTabCard(context);
		} else if (type == 2) {
			card = new SimpleCommentCard(context);
		} else if (type == 3) {
			card = new OneImageCommentCard(context);
		} else if (type == 4) {
			card = new MultiImageCommentCard(context);
		} else if (type == 5) {
			card = new LikeUserCard(context);
		} else if (type == 6) {
			card = new VoteTabCard(context);
		} else if (type == 7) {
			card = new VoteTitleCard(context);
		} else if (type == 8) {
			card = new VoteUserCard(context);
		}
		return card;
	}

	public static int getCommentType(Comment bean) {
		int type;
		// Null or empty images give 2, one image gives 3, two or more give 4.
		if (bean.images == null || bean.images.size() == 0) {
			type = 2;
		} else if (bean.images.size() == 1) {
			type = 3;
		} else {
			type = 4;
		}
		return type;
	}
}

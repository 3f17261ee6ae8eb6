/*
 * Chooses and builds the list card for a collocation: getCollocationCardType classifies a bean
 * into a numeric type, and createCollocationCard turns that number into the matching card view.
 * Callers pass the type from one into the other, then bind the bean themselves.
 */
package com.dorvetro.ushow.view.card;

import android.content.Context;

import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.dorvetro.ushow.view.card.collocation.MultiImageCollocationCard;
import com.dorvetro.ushow.view.card.collocation.OneImageCollocationCard;
import com.dorvetro.ushow.view.card.collocation.SelectionCollocationCard;
import com.dorvetro.ushow.view.card.collocation.TextCollocationCard;

public class CollocationCardFactory {
	/**
	 * @param type 0 text, 1 one image, 2 multiple images, 3 selection
	 */
	public static BaseCollocationCard createCollocationCard(Context context,
			int type) {
		BaseCollocationCard card = null;
		// Any value other than 1, 2 or 3, including negatives, falls through to the text card, so
		// this never returns null.
		if (type == 1) {
			card = new OneImageCollocationCard(context);
		} else if (type == 2) {
			card = new MultiImageCollocationCard(context);
		} else if (type == 3) {
			card = new SelectionCollocationCard(context);
		} else {
			card = new TextCollocationCard(context);
		}
		return card;
	}

	public static int getCollocationCardType(Collocation bean) {
		int type;
		// Selection beans get 3 whatever their images; otherwise null or empty images give 0, one
		// gives 1, and two or more give 2.
		if (bean.colType == Collocation.TYPE_SELECTION) {
			type = 3;
		} else {
			if (bean.images == null || bean.images.size() == 0) {
				type = 0;
			} else if (bean.images.size() == 1) {
				type = 1;
			} else {
				type = 2;
			}
		}

		return type;
	}
}

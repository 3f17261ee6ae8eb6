/*
 * Supplies the picker grid with path strings. An item equal to "所有图片" is drawn as the camera card,
 * and every other item is drawn as an image card. Each image card's tick comes from
 * mSelectedImages. That list is handed out directly by getSelectedImages, so callers that change
 * it change the selection.
 */
package com.dorvetro.ushow.ui.chooseimage;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.view.card.CameraCard;
import com.dorvetro.ushow.view.card.LocalImageCard;
import com.library.framework.adapter.RecyclerCardAdapter;

import java.util.ArrayList;

/**
 * 本地图片列表适配器
 */
public class LocalImageAdapter extends RecyclerCardAdapter<String> {
    private ArrayList<String> mSelectedImages = new ArrayList<>();
    private final int TYPE_CAMERA = 0, TYPE_IMAGE = 1;
    private int spacing;

    public LocalImageAdapter() {
    }

    public void setSelectedImages(ArrayList<String> images) {
        if (images != null) {
            // Takes over the caller's list without copying it. A null list is ignored, and the
            // current selection is kept.
            mSelectedImages = images;
            notifyDataSetChanged();
        }
    }

    public void addSelectedImage(String image) {
        // Empty paths and paths already selected are ignored, so the list has no duplicates.
        if (!TextUtils.isEmpty(image) && !mSelectedImages.contains(image)) {
            mSelectedImages.add(image);
        }
    }

    public void removeSelectedImage(String image) {
        if (!TextUtils.isEmpty(image) && mSelectedImages.contains(image)) {
            mSelectedImages.remove(image);
        }
    }

    public ArrayList<String> getSelectedImages() {
        return mSelectedImages;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against the same string that ChooseLocalImageActivity puts first in its
        // combined list.
        return getItem(position).equals("所有图片") ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public View createCardView(ViewGroup parent, int viewType) {
        View view = (viewType == TYPE_IMAGE) ? new LocalImageCard(parent.getContext()) : new CameraCard(parent.getContext());
        // Read once from resources on the first card and reused for every later card.
        if(spacing == 0){
            spacing = parent.getResources().getDimensionPixelSize(R.dimen.card_spacing);
        }
        return view;
    }

    @Override
    public void bindCardView(View view, int position) {
        // Three columns are assumed: the first three positions get double top padding and the last
        // three get double bottom. With 10 items, positions 0–2 get double top and positions 7–9
        // get double bottom.
        int top = position < 3 ? spacing * 2 : spacing;
        int bottom = position >= (getItemCount() - 3) ? spacing * 2 : spacing;
        view.setPadding(spacing, top, spacing, bottom);

        if (view instanceof LocalImageCard) {
            LocalImageCard card = (LocalImageCard) view;
            String url = getItem(position);
            card.setImage(url);
            // Recycled cards can still show an old tick, so the tick is set again from the
            // selection on every bind.
            card.setCheck(mSelectedImages.contains(url));
        }
    }
}

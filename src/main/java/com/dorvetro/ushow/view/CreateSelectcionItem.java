/*
 * Shows one numbered selection group as a title, a remove icon and a horizontal strip of image
 * thumbnails ending in an add tile. bindData records the group index, looks up the title and hands
 * the image paths to the inner adapter. The adapter appends the literal "add" sentinel while fewer
 * than three images are present. Taps on the strip and a confirmed remove are reported to the
 * listener along with the group index, so the host can tell groups apart.
 */
package com.dorvetro.ushow.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.SelectionIndex;
import com.dorvetro.ushow.bean.Selection;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIView;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.item_create_selection)
public class CreateSelectcionItem extends AIView {
	@ViewById(R.id.tv_title)
	private TextView mTvTitle;
	@ViewById(R.id.icon_remove)
	private ImageView mIconRemove;
	@ViewById(R.id.image_list_view)
	private HorizontalListView mListView;
	private OnSelectionItemClickListener mSelectionItemClickListener;

	/**
	 * Every callback carries the group index stored by bindData, which stays -1 until bindData is
	 * first called.
	 */
	public interface OnSelectionItemClickListener {
		void onAddImage(int group);

		void onImageClick(int group, int pos, String url);

		void onRemove(int group);
	}

	public void setOnSelectionItemClickListener(OnSelectionItemClickListener listener) {
		mSelectionItemClickListener = listener;
	}

	protected class ImageAdapter extends BaseAdapter {
		@Layout(R.layout.item_create_selection_image)
		protected class ImageItemHolder extends AIViewHolder {
			@ViewById(R.id.img)
			public ImageView imageView;

			public ImageItemHolder(Context context) {
				super(context);
			}
		}

		private ArrayList<String> mData = new ArrayList<String>();

		public ImageAdapter() {
			// An adapter with no data yet still shows a single add tile.
			mData.add("add");
		}

		public void setData(List<String> items) {
			// The caller's list is copied, so appending the sentinel never changes it. For
			// example, two paths become [a, b, "add"], while three paths stay as three tiles with
			// no add tile.
			mData = new ArrayList<String>(items);
			// append the "add" placeholder while fewer than 3 images are set
			if (mData.size() < 3) {
				mData.add("add");
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItemHolder holder = new ImageItemHolder(parent.getContext());
			String path = getItem(position);
			// Any entry equal to "add" is drawn as the add icon instead of being loaded, including
			// a real path with that exact text.
			if (TextUtils.equals(path, "add")) {
				holder.imageView.setImageResource(R.drawable.icon_add_image);
			} else {
				ImageUtils.loadImage(path, holder.imageView);
			}
			return holder.getView();
		}

	}

	private int mGroup = -1;
	private ImageAdapter mAdapter;

	public CreateSelectcionItem(Context context) {
		super(context);
		init();
	}

	public CreateSelectcionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mAdapter = new ImageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectionItemClickListener != null) {
					// The sentinel is only ever appended last, so for an image tile the position
					// equals that image's index in the bound list.
					String url = mAdapter.getItem(position);
					if (TextUtils.equals(url, "add")) {
						mSelectionItemClickListener.onAddImage(mGroup);
					} else {
						mSelectionItemClickListener.onImageClick(mGroup, position, url);
					}
				}
			}
		});
		mIconRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemoveConfirmDialog();
			}
		});
	}

	private void showRemoveConfirmDialog() {
		CustomDialog dialog = new CustomDialog(getContext());
		// The prompt includes the current title text, so it names the group being removed.
		dialog.setMessage("确定移除" + mTvTitle.getText().toString() + "？");
		dialog.setNegativeButton(R.string.cancel, null);
		// The remove callback fires only on confirm; cancel has no listener and just closes the
		// dialog.
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mSelectionItemClickListener != null) {
					mSelectionItemClickListener.onRemove(mGroup);
				}
			}
		});
		dialog.show();
	}

	public void bindData(Selection bean, int index) {
		mGroup = index;
		setTitle(SelectionIndex.getSelectionTitle(index));
		setImages(bean.images);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setImages(ArrayList<String> images) {
		mAdapter.setData(images);
	}
}

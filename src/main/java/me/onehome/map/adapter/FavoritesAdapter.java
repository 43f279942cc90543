/*
 * Lists saved favourites, either AddressNode places or Scenic spots, and switches between a browse
 * mode and a multi-select mode. In browse mode a row tap goes to callBack.onItemClick. In
 * multi-select mode rows show checkboxes, and each check change is stored on the item's own isShow
 * field and reported to StateListener with the row position and the server id kept in the checkbox
 * tags. remove then deletes the chosen positions from the local database and from the list. When
 * the list is emptied it calls callBack.Vacancy.
 */
package me.onehome.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.activity.CollectLocationListActivity;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.fragment.FavoritesFragment;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.image.ImageLoaderUtil;
import me.onehome.map.utils.string.StringUtils;

/**
 * 收藏
 *
 */
public class FavoritesAdapter extends BaseAdapter {
    /**
     * Category key fixed at construction: it picks the sort label for Scenic rows ("Scenic",
     * "Cate", "Shop") and the delete branch in remove ("Place" versus anything else), and it is
     * passed back in every callback.
     */
    private String type;//收藏类型
    private ArrayList<AddressBase> list; //收藏列表
    private LayoutInflater inflater;
    /**
     * Adapter-wide mode flag, separate from the per-item isShow field on AddressBase that holds
     * each row's checked state.
     */
    private boolean isShow = false;//多选状态
    private FavoritesFragment.CircularizeListener callBack;
    private CollectLocationListActivity.StateChangeListener StateListener;

    public FavoritesAdapter(Context context, ArrayList<AddressBase> list, String type,
                            FavoritesFragment.CircularizeListener callBack,
                            CollectLocationListActivity.StateChangeListener StateListener) {
        this.type = type;
        this.list = list;
        this.callBack = callBack;
        this.StateListener = StateListener;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not follow its item when the list
        // changes.
        return position;
    }

    /**
     * 多选状态
     *
     * @param isShow 显示多选框,还原数据
     */
    public void notify(boolean isShow) {
        // Every visible row is rebound, so getView shows or hides the checkboxes for the new mode.
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    public void notify(ArrayList<AddressBase> list) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear at the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_address_favorites, null);
            holder = new ViewHolder();
            holder.loadImage = (ImageView) convertView.findViewById(R.id.loadImage);
            holder.defaultImage = (ImageView) convertView.findViewById(R.id.defaultImage);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.label = (LinearLayout) convertView.findViewById(R.id.label);
            holder.star = (RatingBar) convertView.findViewById(R.id.star);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.sort = (TextView) convertView.findViewById(R.id.sort);
            holder.describe = (TextView) convertView.findViewById(R.id.describe);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AddressBase base = list.get(position);

        //记录改变
        holder.checkBox.setTag(base);
        // The listener is attached before the setChecked calls below, so a change of checked state
        // made while binding a recycled row also reaches it, updating the item and StateListener.
        holder.checkBox.setOnCheckedChangeListener(Listener);

        if (isShow) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The position is stored only in multi-select mode; the listener reads it back to
            // report which row changed.
            holder.checkBox.setTag(R.id.position, position);
            if (base.isShow) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        holder.name.setText(base.getTitle());

        //服务器Id  用于取消收藏
        holder.checkBox.setTag(R.id.placeId, base.serverDatabaseId);
        // AddressNode rows hide the label and rank. zoneLevel 1 nodes show their intro text and a
        // loaded picture; any other level shows the formatted address over a grey placeholder with
        // the default image shown.
        if (base instanceof AddressNode) {
            holder.label.setVisibility(View.GONE);
            holder.rank.setVisibility(View.GONE);
            AddressNode addressNode = (AddressNode) base;
            if (addressNode.zoneLevel == 1) {
                holder.defaultImage.setVisibility(View.GONE);
                holder.describe.setText(addressNode.introduce);
                loadImage(addressNode.cityMainPicture, holder.loadImage);
            } else {
                holder.describe.setText(addressNode.formatted_address);
                holder.loadImage.setImageResource(R.color.grey_hint);
                holder.defaultImage.setVisibility(View.VISIBLE);
            }
        } else if (base instanceof Scenic) {
            holder.defaultImage.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            Scenic scenic = (Scenic) base;
            // The mark is halved for the star bar, so a mark of 9 gives 4.5 stars, while the score
            // text shows the mark itself formatted by StringUtils.relBigDecimal with "分" appended.
            holder.star.setRating((float) scenic.mark / 2);
            holder.score.setText(StringUtils.relBigDecimal(String.valueOf(scenic.mark)) + "分");
            holder.describe.setText(scenic.cityName + "旅游综合排名中排");
            holder.rank.setText("第" + scenic.rank + "名");
            if ("Scenic".equals(type)) {
                holder.sort.setText("景点");
            } else if ("Cate".equals(type)) {
                holder.sort.setText("美食");
            } else if ("Shop".equals(type)) {
                holder.sort.setText("购物");
            }
            loadImage(scenic.newUrl, holder.loadImage);
        }

        // The anonymous click listener needs a final reference to this row's holder.
        final ViewHolder holder1 = holder;

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a row tap flips the checkbox, which goes through Listener
                // just like tapping the box itself; otherwise the tap opens the item through
                // callBack.
                if (isShow) {
                    if (holder1.checkBox.isChecked()) {
                        holder1.checkBox.setChecked(false);
                    } else {
                        holder1.checkBox.setChecked(true);
                    }
                } else {
                    callBack.onItemClick(type, base);
                }
            }
        });

        return convertView;
    }

    //收藏点选中监听
    private CompoundButton.OnCheckedChangeListener Listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unboxes the position stored by getView's multi-select branch; the checkbox's default
            // tag holds the bound item, whose isShow records the new state.
            int position = (int) buttonView.getTag(R.id.position);
            ((AddressBase) buttonView.getTag()).isShow = isChecked;
            if (isChecked) {
                // Selecting reports the type, the row position and the server id tagged in
                // getView; deselecting reports only the type and position.
                StateListener.Select(type, position, (String) buttonView.getTag(R.id.placeId));
            } else {
                StateListener.Cancel(type, position);
            }
        }
    };

    private class ViewHolder {
        private ImageView loadImage, defaultImage;
        private TextView name, score, rank, describe, sort;
        private RatingBar star;
        private CheckBox checkBox;
        private LinearLayout label;
    }

    //取消有关收藏
    public void remove(HashMap<Integer, String> map, CollectLocationDBManager DBManager) {
        // The map keys are row positions as displayed, and they index a snapshot copy so that
        // removing items from list by object does not shift later positions. For example, keys 0
        // and 2 on [A, B, C] pick A and C from the snapshot and leave list as [B].
        ArrayList<AddressBase> aList = (ArrayList<AddressBase>) list.clone();
        int size = aList.size();
        try {
            for (Map.Entry<Integer, String> key : map.entrySet()) {
                int position = key.getKey();
                if (position <= size) {
                    AddressBase address = aList.get(position);
                    // "Place" lists hold AddressNode items, deleted by place_id with category 2;
                    // any other type is treated as Scenic and deleted by id with category 3, both
                    // under App.IMEI.
                    if ("Place".equals(type)) {
                        DBManager.delete(App.IMEI, 2, ((AddressNode) address).place_id);
                    } else {
                        DBManager.delete(App.IMEI, 3, ((Scenic) address).id);
                    }
                    list.remove(address);
                }
            }
        } catch (Exception e) {
        }
        // An emptied list is reported through callBack.Vacancy instead of refreshing the rows.
        if (list.size() == 0) {
            callBack.Vacancy();
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * 加载图片
     */
    private void loadImage(String url, ImageView imageView) {
            ImageLoaderUtil.displayImage(url, imageView);
    }
}

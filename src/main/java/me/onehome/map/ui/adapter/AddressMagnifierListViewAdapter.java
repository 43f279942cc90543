/*
 * Backs a ListView of AddressBase items that uses two row layouts. Position 0 gets the full
 * address row with title, detail and a collect icon. Every later position gets the
 * searchlist_result_foot layout, and its text views are left as inflated. getItemViewType picks
 * the layout, and getView builds or reuses the matching holder through the view tag. The public
 * isShowCollect flag and onCollectListener control only the first row's collect icon.
 */
package me.onehome.map.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;

/**
 * 放大缩小适配器
 *
 */
public class AddressMagnifierListViewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Takes the simple name of AddressResultListViewAdapter2, so this adapter's log lines appear
     * under that name.
     */
    public static final String TAG = AddressResultListViewAdapter2.class.getSimpleName();
    private Context context;
    /**
     * The two-argument constructor stores an empty list in place of null, and setListAddressBase
     * ignores null, so after that constructor it is never null.
     */
    private ArrayList<AddressBase> listAddressBase;
    public boolean isShowCollect;


    /**
     * ListView needs view types in the range 0 to getViewTypeCount() - 1, which is why these are 0
     * and 1.
     */
    final int TYPE_1=0;
    final int TYPE_2=1;

    public AddressMagnifierListViewAdapter() {
    }

    public AddressMagnifierListViewAdapter(Context context, ArrayList<AddressBase> listAddressBase) {
        this.context = context;
        inflater= (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (listAddressBase != null) {
            this.listAddressBase = listAddressBase;
        } else {
            this.listAddressBase = new ArrayList<AddressBase>();
        }
    }

    public ArrayList<AddressBase> getListAddressBase() {
        return listAddressBase;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setListAddressBase(ArrayList<AddressBase> listAddressBase) {
        if (listAddressBase != null) {
            this.listAddressBase = listAddressBase;
        }
    }

    @Override
    public int getCount() {
        return listAddressBase.size();
    }

    @Override
    public Object getItem(int i) {
        return listAddressBase.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {

        Log.i(TAG, "测试==>  "+listAddressBase.size() + "   " + position);
        // Position 0 gives TYPE_1, and positions 1, 2, 3 and on give TYPE_2.
        return position < 1 ? TYPE_1 : TYPE_2;

    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        String MSG = "getView()";
        // Left null for TYPE_2 rows, so the null check further down skips collect handling for
        // them.
        ViewHolder viewHolder=null;
        ViewHolder1 viewHolder1;

        int type=getItemViewType(position);

        // ListView recycles only rows of the same view type, so the tag can be cast to the holder
        // that type created.
        if (convertView == null) {

            inflater= LayoutInflater.from(context);

            switch (type){

                case TYPE_1:
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address_result, null);
                    viewHolder.keyTv = (TextView) convertView.findViewById(R.id.addressTitleTv);
                    viewHolder.valueTv = (TextView) convertView.findViewById(R.id.addressInfoTv);
                    viewHolder.collectIv = (ImageView) convertView.findViewById(R.id.collectIv);
                    convertView.setTag(viewHolder);



                    break;
                case TYPE_2:
                    //第一次加载小图标
                    viewHolder1=new ViewHolder1();
                    convertView = LayoutInflater.from(context).inflate(R.layout.searchlist_result_foot, null);
                    viewHolder1.keyTv = (TextView) convertView.findViewById(R.id.tv_find_title);
                    viewHolder1.valueTv = (TextView) convertView.findViewById(R.id.tv_find_address);
                    convertView.setTag(viewHolder1);
                    break;
            }

        } else{

            switch (type){
                case TYPE_1:
                    viewHolder= (ViewHolder) convertView.getTag();

                    break;
                case TYPE_2:

                    viewHolder1=(ViewHolder1) convertView.getTag();
                    break;
            }
        }
        // Fetched for both types, but only TYPE_1 rows bind its text.
        final AddressBase addressBase = listAddressBase.get(position);
        String key;
        String value;
        switch (type){
            case TYPE_1:

                key = addressBase.getTitle();
                value = addressBase.getAddressInfo();
                viewHolder.keyTv.setText(key);
                viewHolder.valueTv.setText(value);


                break;
            case TYPE_2:
                break;
        }

        Log.i(TAG, MSG + " isShowCollect = " + isShowCollect + " position = " + position);

        // 只有第一种条目带收藏按钮
        if (viewHolder != null) {
            if (isShowCollect) {
                viewHolder.collectIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collectIv.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, so a recycled row reports the item now at its
            // position.
            viewHolder.collectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCollectListener != null) {
                        onCollectListener.onCollect(addressBase);
                    }
                }
            });
        }

        return  convertView;
    }

    class ViewHolder {
        TextView keyTv;
        TextView valueTv;
        ImageView collectIv;
    }
    public class ViewHolder1{
        TextView keyTv;
        TextView valueTv;
    }

    public interface OnCollectListener {
        void onCollect(AddressBase addressBase);
    }

    /**
     * Set by the caller; while it is null, collect taps do nothing.
     */
    public OnCollectListener onCollectListener;
}

/*
 * Shows a house preview as a title-less dialog whose content HomeHouseDialogViewBusiness fills; a
 * click on the preview closes the dialog and then hands the house to the caller's listener.
 */
package me.onehome.map.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import me.onehome.map.R;
import me.onehome.map.business.HomeHouseDialogViewBusiness;
import me.onehome.map.model.HouseMini;

/** The house preview panel of HomeHouseDialogViewBusiness shown as a dialog; a tap on it closes it and reports the house. */
public class HomeHouseDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(HouseMini houseMini);
    }

    public HomeHouseDialog(Activity context, HouseMini houseMini, final OnDialogClickListener onDialogClickListener) {
        super(context);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.home_house_dialog, null);
        setContentView(root);
        new HomeHouseDialogViewBusiness(context, root, new HomeHouseDialogViewBusiness.OnDialogClickListener() {
            @Override
            public void onClick(HouseMini houseMini) {
                // Dismisses before notifying; a null listener only closes the dialog.
                dismiss();
                if (onDialogClickListener != null)
                    onDialogClickListener.onClick(houseMini);
            }
        }).setData(houseMini);
    }
}

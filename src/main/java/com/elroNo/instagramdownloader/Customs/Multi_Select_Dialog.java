/*
 * Builds one CheckBox per carousel child in onCreate, adding each to the children layout and to
 * checkBoxes in the same order. The select button walks both lists by index and passes the URLs of
 * the checked boxes to the result callback.
 */
package com.elroNo.instagramdownloader.Customs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elroNo.instagramdownloader.Model.SideCarList;
import com.elroNo.instagramdownloader.R;

import java.util.ArrayList;

/**
 * Lists the children of a carousel post, each with a check box, and hands the URLs of the checked
 * ones, in list order, to the result when its button is tapped.
 */
public class Multi_Select_Dialog extends Dialog {
    private final ArrayList<SideCarList> list;
    /**
     * Index i here always belongs to list entry i, and the select handler depends on that pairing.
     */
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private OnMyDialogResult dialogResult;

    public interface OnMyDialogResult {
        void onClickitems(ArrayList<String> urls);
    }

    public Multi_Select_Dialog(Context context, ArrayList<SideCarList> list) {
        super(context);
        this.list = list;
    }

    public void setDialogResult(OnMyDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_select_dialog);
        LinearLayout children = findViewById(R.id.children);
        for (int i = 0; i < list.size(); i++) {
            CheckBox checkBox = new CheckBox(getContext());
            // Each label carries the child's type and its 1-based place; for example, a third
            // child that is an image reads "image 3".
            checkBox.setText(list.get(i).getType() + " " + (i + 1));
            children.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the callback still runs with an empty list. The dialog is
                // not dismissed here, so closing it is up to the listener.
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        urls.add(list.get(i).getUrl());
                    }
                }
                if (dialogResult != null) {
                    dialogResult.onClickitems(urls);
                }
            }
        });
    }
}

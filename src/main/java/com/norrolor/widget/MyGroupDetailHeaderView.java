package com.norrolor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.Util;

/**
 * Header for a caller group: its name, editable only in edit mode, and its member count.
 */
public class MyGroupDetailHeaderView extends LinearLayout {

    private EditText mGroupName;
    private TextView mMemberCount;
    /**
     * The name when edit mode began; exitEditMode(true) puts it back.
     */
    private String mOriginalName;

    public MyGroupDetailHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding16 = Util.dipToPixel(getContext(), 16);
        setPadding(padding16, padding16, padding16, padding16);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_my_group_detail_header, this, true);
        mGroupName = (EditText) view.findViewById(R.id.group_name);
        mMemberCount = (TextView) view.findViewById(R.id.member_count);
        // Read-only until enterEditMode.
        mGroupName.setEnabled(false);
    }

    /**
     * A null group (a group being created) leaves the name empty.
     */
    public void updateData(UserGroup userGroup) {
        mGroupName.setText(userGroup == null ? "" : userGroup.getCallingName());
    }

    public void setMemberCount(int count) {
        mMemberCount.setText(getResources().getQuantityString(
                R.plurals.my_group_header_member_count, count, count));
    }

    public void enterEditMode() {
        mOriginalName = mGroupName.getText().toString();
        mGroupName.setEnabled(true);
    }

    /**
     * @param recover true puts back the name from before edit mode; false keeps the edited name.
     */
    public void exitEditMode(boolean recover) {
        if (recover) {
            mGroupName.setText(mOriginalName);
        }
        mGroupName.setEnabled(false);
    }

    /**
     * The name as currently typed, untrimmed.
     */
    public String getCurrentGroupName() {
        return mGroupName.getText().toString();
    }
}

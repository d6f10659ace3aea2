/*
 * Opens a screen that hosts MyGroupDetailFragment, passing data through intent extras: either an
 * existing group as its toString text or a new-group flag, plus the whole group list as Gson JSON.
 * onCreate hands those extras to the fragment as its arguments, unchanged.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.model.UserGroup;

public class MyGroupDetailActivity extends BaseActivity {
    public static final void show(Context context, UserGroup group, List<UserGroup> usergroupList) {
        Intent intent = new Intent(context, MyGroupDetailActivity.class);
        intent.putExtra(MyGroupDetailFragment.USER_GROUP_DATA, group.toString());
        // A null list is swapped for an empty one so the extra holds the JSON "[]" rather than
        // "null".
        if (usergroupList == null)
            usergroupList = new ArrayList<UserGroup>();
        intent.putExtra(MyGroupDetailFragment.USER_GROUP_LIST, new Gson().toJson(usergroupList));
        context.startActivity(intent);
    }
    
    public static final void show(Context context, List<UserGroup> usergroupList) {
        Intent intent = new Intent(context, MyGroupDetailActivity.class);
        intent.putExtra(MyGroupDetailFragment.NEW_GROUP, true);
        if (usergroupList == null)
            usergroupList = new ArrayList<UserGroup>();
        intent.putExtra(MyGroupDetailFragment.USER_GROUP_LIST, new Gson().toJson(usergroupList));
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        // Only on first creation; after recreation the fragment manager restores the earlier
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = MyGroupDetailFragment.newInstance();
            Bundle b = getIntent().getExtras();
            fragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }
}

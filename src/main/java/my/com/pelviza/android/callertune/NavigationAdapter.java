/*
 * Fills the navigation drawer from one of two string arrays, chosen by the login flag, and pairs
 * each title with the icon at the same position in a parallel array. Titles and the flag are
 * static, so the most recently built adapter decides what getTitle and every instance return. An
 * empty title marks a disabled row, drawn with no text, icon or separator.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NavigationAdapter extends ArrayAdapter<String> {
    /**
     * Static, so getTitle can read titles without an instance; each construction replaces it.
     */
    private static String[] titles = new String[]{};

    private static String[] titlesNonLogin = new String[]{};

    private static boolean isLogin;


    /**
     * Indexed by the same positions as the login titles; an entry of 0 gives no icon.
     */
    private final int[] resId = new int[]{R.drawable.home_icon,
            R.drawable.promotion_icon,
            R.drawable.compilation_icon,
            R.drawable.package_icon,
            0,
            R.drawable.group_icon,
            R.drawable.timezone_icon,
            0,R.drawable.about_icon};

    private final int[] resIdNonLogin = new int[]{R.drawable.home_icon,
            R.drawable.promotion_icon,
            R.drawable.compilation_icon,
            R.drawable.package_icon,
            0,R.drawable.about_icon};

    public NavigationAdapter(Context context, boolean isLoginUser) {
        // The superclass gets the empty array at this point; count and items are overridden, so
        // they come from the static arrays instead.
        super(context, 0, titles);

        titles = context.getResources().getStringArray(R.array.loginDrawerMenu);

        titlesNonLogin = context.getResources().getStringArray(R.array.nonloginDrawerMenu);

        isLogin = isLoginUser;
    }

    public static String getTitle(int position) {
        return isLogin ? titles[position] : titlesNonLogin[position];
    }

    @Override
    public int getCount() {
        return isLogin ? titles.length : titlesNonLogin.length;
    }

    @Override
    public String getItem(int position) {
        return isLogin ? titles[position] : titlesNonLogin[position];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Any empty title disables its row; because areAllItemsEnabled returns false, the list
        // asks about each position.
        return getItem(position).length() != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_navigation, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.separator = convertView.findViewById(R.id.separator);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A recycled view may come from either kind of row, so both branches reset text, icon and
        // separator.
        if (isEnabled(position)) {
            if(isLogin) {
                holder.title.setText(titles[position]);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(resId[position], 0, 0, 0);
            }else{
                holder.title.setText(titlesNonLogin[position]);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(resIdNonLogin[position], 0, 0, 0);
            }

            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText("");
            holder.separator.setVisibility(View.GONE);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        View separator;
    }
}

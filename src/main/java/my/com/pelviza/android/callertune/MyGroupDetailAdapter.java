/*
 * Backs a list of group members, numbering rows from 1 and showing a per-row delete control only
 * in edit mode. A delete tap records a false for that member in a member-to-Boolean queue and
 * slides the row out. When the slide ends, the member is removed from the list and a member-count
 * event is posted on the EventBus. The queue holds pending adds (true) and deletes (false);
 * callers read it through getActionQueue and empty it with clearActionQueue. The list given to the
 * constructor is the same object the adapter mutates.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.model.Member;

public class MyGroupDetailAdapter extends ArrayAdapter<Member> {
    /**
     * HashMap lookups depend on Member's equals and hashCode.
     */
    private final HashMap<Member, Boolean> actionQueue;
    private final List<Member> list;
    private final LayoutInflater mInflater;
    /**
     * Shared instances, used only for the delete control's show and hide in getView.
     */
    private final Animation slideOut;
    private final Animation slideIn;
    /**
     * Set by enterEditMode; getView reads it for every row it binds.
     */
    private boolean editMode;
    
    public MyGroupDetailAdapter(final Context context, final List<Member> list) {
        super(context, 0, list);
        this.list = list;
        mInflater = LayoutInflater.from(context);
        actionQueue = new HashMap<Member, Boolean>();
        slideOut = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
    }
    
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }
    
    /**
     * Linear scan comparing getNumberOnly values. m.getNumberOnly() must not be null, since equals
     * is called on it.
     */
    public boolean containsNumber(Member m) {
        String number = m.getNumberOnly();
        int i = 0;
        for (int x = list.size(); i < x; i++) {
            Member member = list.get(i);
            if (number.equals(member.getNumberOnly())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A false for a member queued as an add removes the entry. For example, (m, true) then (m,
     * false) leaves m absent, while (m, false) twice keeps the delete. A false for an absent
     * member is stored as false.
     */
    public void addIntoActionQueue(Member member, boolean action) {
        if (actionQueue.containsKey(member)) {
            // already exists
            if (!action) { // cancel a queued add.
                if (actionQueue.get(member)) actionQueue.remove(member);
            } else {
                // A true always wins: (m, false) then (m, true) leaves m queued as an add.
                actionQueue.put(member, true);
            }
        } else {
            // put in queue
            actionQueue.put(member, action);
        }
    }
    
    public void clearActionQueue() {
        actionQueue.clear();
    }
    
    /**
     * Returns the live map, not a copy, so changes made by callers affect this adapter.
     */
    public HashMap<Member, Boolean> getActionQueue() {
        return actionQueue;
    }
    
    static class ViewHolder {
        public View delete;
        public View rootView;
        
        public TextView memberName = null;
        public TextView memberNumber = null;
        
        private ViewHolder() {
        }
        
        /**
         * Looks up the child views once per inflated row, so recycled rows skip findViewById.
         */
        public static ViewHolder create(View view) {
            ViewHolder holder = new ViewHolder();
            holder.rootView = view;
            holder.memberName = (TextView) view.findViewById(R.id.member_name);
            holder.memberNumber = (TextView) view.findViewById(R.id.member_number);
            holder.delete = view.findViewById(R.id.delete);
            return holder;
        }
    }
    
    @Override
    public void addAll(Collection<? extends Member> items) {
        // ArrayAdapter.addAll only exists from Honeycomb on. Older versions append to the backing
        // list directly and must notify by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            list.addAll(items);
            notifyDataSetChanged();
        } else {
            super.addAll(items);
        }
    }
    
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Member bound to this row in getView.
            final Member member = (Member) v.getTag();
            addIntoActionQueue(member, false);
            // Each row slides out on its own animation, so another row's delete does not replace
            // this listener.
            final Animation slideOut = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.slide_out_right);
            
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the animation's end so the row stays on screen while it
                    // slides. remove also changes the shared list and refreshes the view.
                    remove(member);
                    EventBus.getDefault().post(new OnMyGroupEvent.onMemberCountChanged());
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The delete view's direct parent is taken as the row to animate.
            final View root = (View) v.getParent();
            root.startAnimation(slideOut);
        }
    };
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_my_group_member, parent, false);
            holder = ViewHolder.create(convertView);
            holder.delete.setOnClickListener(clickListener);
            convertView.setTag(holder);
            // Fresh rows get their visibility set here, so the state check below finds nothing to
            // change and runs no animation.
            if (editMode) {
                if (holder.delete.getVisibility() != View.VISIBLE) {
                    holder.delete.setVisibility(View.VISIBLE);
                }
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Recycled rows animate only when their visibility differs from the current mode.
        if (editMode) {
            if (holder.delete.getVisibility() != View.VISIBLE) {
                holder.delete.startAnimation(slideIn);
                holder.delete.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.delete.getVisibility() == View.VISIBLE) {
                holder.delete.setVisibility(View.GONE);
                holder.delete.startAnimation(slideOut);
            }
        }
        
        // Clears a leftover slide-out from a row that was deleted and is now being reused.
        holder.rootView.clearAnimation();
        
        Member item = getItem(position);
        // Numbering is 1-based: position 0 shows as "1. ".
        int name_position = position + 1;
        
        // With no name, the number takes the name line and the separate number view is hidden.
        if (TextUtils.isEmpty(item.getMemberName())) {
            holder.memberName.setText("" + name_position + ". " + item.getMemberNumber());
            holder.memberNumber.setVisibility(View.GONE);
        } else {
            holder.memberName.setText("" + name_position + ". " + item.getMemberName());
            holder.memberNumber.setText(item.getMemberNumber());
            holder.memberNumber.setVisibility(View.VISIBLE);
        }
        
        // Lets the one shared click listener know which member this row shows.
        holder.delete.setTag(item);
        return convertView;
        
    }
}

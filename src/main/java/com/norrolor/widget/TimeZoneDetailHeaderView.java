/*
 * A LinearLayout header with a song spinner, a group spinner and start and end hour buttons,
 * read-only after construction. enterEditMode makes the hour buttons and song spinner editable and
 * reveals the group spinner. exitDiscardChanges resets the hours and song list from a ToneSetting
 * and hides the group spinner again. Each hour button keeps its hour as an Integer tag and shows
 * it as text; the shared lastClicked field decides which button a set hour or a time-picker result
 * goes to. Picking a group posts an event on the default EventBus.
 */
package com.norrolor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.TimeZoneSongSpinnerAdapter;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.Util;

public class TimeZoneDetailHeaderView extends LinearLayout {

    private NoDefaultSpinner mSongPicker,mGroupPicker;
    private Button mStartDate,mEndDate;

    public TimeZoneDetailHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        int padding16 = Util.dipToPixel(getContext(), 16);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the returned view is this layout itself, so the padding (16dp on
        // three sides, none at the bottom) lands on this view.
        View header = inflater.inflate(R.layout.list_item_timezone_detail_header, this, true);
        header.setPadding(padding16,padding16,padding16,0);
        mSongPicker = (NoDefaultSpinner) header.findViewById(R.id.song_picker);
        mStartDate = (Button) header.findViewById(R.id.startDate);
        mEndDate = (Button) header.findViewById(R.id.endDate);
        mGroupPicker = (NoDefaultSpinner) header.findViewById(R.id.group_picker);

        mStartDate.setOnClickListener(timeButtonListener);
        mEndDate.setOnClickListener(timeButtonListener);

        // Hour buttons and song spinner start read-only; the group spinner is shown only by
        // enterEditMode.
        enableSpinners(mStartDate,false);
        enableSpinners(mEndDate,false);
        enableSpinners(mSongPicker,false);
    }

    public Tone getSelectedSong(){
        return (Tone) mSongPicker.getSelectedItem();
    }

    public void setSongSpinnerData(List<Tone> data){
        // An empty list is changed in place by adding a placeholder tone with ID "0", so the
        // caller's list must accept add and gains that entry.
        if (data.isEmpty()){
            data.add(new Tone().withToneName(getContext()
                    .getString(R.string.no_callertunes_available)).withToneID("0"));
            mSongPicker.setPrompt(getContext().getString(R.string.no_callertunes_available));
        }
        TimeZoneSongSpinnerAdapter adapter = new TimeZoneSongSpinnerAdapter(getContext(),data);
        mSongPicker.setAdapter(adapter);
    }

    public void setSongSpinnerTo(int position){
        // selection is applied while clickable, then the previous state is restored
        boolean clickable = mSongPicker.isClickable();
        mSongPicker.setClickable(true);
        mSongPicker.setSelection(position,true);
        mSongPicker.setClickable(clickable);
    }

    public void setGroupSpinnerData(List<UserGroup> data){
        // The placeholder group gets only a calling name; reAddGroupMember later keeps only items
        // whose calling group ID is non-null.
        if (data.isEmpty()){
            data.add(new UserGroup().withCallingName(getContext().getString(R.string.no_groups_available)));
            mGroupPicker.setPrompt("");
        }
        ArrayAdapter<UserGroup> adapter = new ArrayAdapter<UserGroup>(getContext(),android.R.layout.simple_spinner_item,data){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                return setTextView(view,position);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                return setTextView(view,position);
            }

            // Both the closed and drop-down rows show getCallingName; the cast holds because the
            // simple spinner item layouts have a TextView as their root.
            private View setTextView(View view, int position) {
                TextView textView = (TextView) view;
                textView.setText(getItem(position).getCallingName());
                return textView;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupPicker.setAdapter(adapter);
        // The listener is attached again each time the adapter is rebuilt.
        mGroupPicker.setOnItemSelectedListener(onGroupSelected);
    }

    /**
     * The adapter is rebuilt from a copy of its current items, less the placeholder, with the user
     * appended at the end.
     */
    public void reAddGroupMember(UserGroup user){
        SpinnerAdapter adapter = mGroupPicker.getAdapter();
        int count = adapter.getCount();
        List<UserGroup> items = new ArrayList<>(count +1);
        for (int i = 0; i < count; i++)
            if (((UserGroup) adapter.getItem(i)).getCallingGrpID() != null)
                items.add((UserGroup)adapter.getItem(i));
        // No duplicate check is made. For example, items [A, B] become [A, B, user], and a list
        // holding only a placeholder with no group ID becomes [user].
        items.add(user);
        setGroupSpinnerData(items);
    }

    private void promptTimePickerDialog(int hour) {
        // Opens at hour:00:00 in 12-hour mode; the chosen value comes back through onTimeSet.
        TimePickerDialog tpd = TimePickerDialog.newInstance(onTimeSet, hour, 0, 0, false);
        // The cast requires the view's context to be an AppCompatActivity itself; any other
        // context type throws ClassCastException.
        AppCompatActivity currentActivity = (AppCompatActivity) getContext();
        tpd.show(currentActivity.getFragmentManager(), "timepicker");
        tpd.setAccentColor(getResources().getColor(R.color.blue));

    }

    /**
     * Returns null until an hour has been set on this button.
     */
    public Integer getStartHour() {
        return (Integer) mStartDate.getTag();
    }

    public void setStartHour(int hour) {
        lastClicked = mStartDate;
        setHour(hour);
    }

    public Integer getEndHour() {
        return (Integer) mEndDate.getTag();
    }

    public void setEndHour(int hour) {
        lastClicked = mEndDate;
        setHour(hour);
    }

    /**
     * Writes to lastClicked, so a caller must set that field first, as setStartHour, setEndHour
     * and the click listener do. For example, hour 14 shows "2:00 PM" with tag 14, and hour 0
     * shows "12:00 AM".
     */
    private void setHour(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,hour);

        SimpleDateFormat format = new SimpleDateFormat("h:00 a", Locale.US);

        lastClicked.setText(format.format(calendar.getTime()));
        lastClicked.setTag(hour);
    }

    private Button lastClicked;
    private final View.OnClickListener timeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Recording the button here is what lets onTimeSet write the picked hour back to it; a
            // button with no tag opens the picker at hour 0.
            lastClicked = (Button) v;
            Object tag = v.getTag();
            int hour = tag!=null? (int) tag:0;
            promptTimePickerDialog(hour);
        }
    };

    public void enterEditMode() {
        mGroupPicker.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.grow_from_top);
        mGroupPicker.startAnimation(anim);
        enableSpinners(mStartDate,true);
        enableSpinners(mEndDate,true);
        enableSpinners(mSongPicker,true);
    }

    /**
     * Editable views get the Material spinner background and non-editable ones none. Only the song
     * spinner also has its clickable flag changed, which setSongSpinnerTo works around.
     */
    private void enableSpinners(View spinner,boolean isClickable){
        if(isClickable)
            spinner.setBackgroundResource(androidx.appcompat.R.drawable.abc_spinner_textfield_background_material);
        else
            spinner.setBackgroundResource(0);
        spinner.setEnabled(isClickable);
        if (spinner == mSongPicker)
            mSongPicker.setClickable(isClickable);
    }

    private TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
            // Minute and second are dropped; only the hour is stored.
            setHour(hourOfDay);
        }
    };

    /**
     * The default tone is put first in a copy of data, so the caller's list is untouched and the
     * list is never empty. For example, [T1, T2] becomes [default, T1, T2] and null becomes
     * [default], with position 0 selected.
     */
    public void exitDiscardChanges(List<Tone> data, ToneSetting defaultSetting) {
        setStartHour(defaultSetting.getStartHour());
        setEndHour(defaultSetting.getEndHour());

        List<Tone> toneData;
        if (data == null)
            toneData = new ArrayList<>(1);
        else
            toneData = new ArrayList<>(data);
        toneData.add(0,defaultSetting.toTone());

        setSongSpinnerData(toneData);
        setSongSpinnerTo(0);

        // Disabling comes after setSongSpinnerTo, which restores the earlier clickable state of
        // the song spinner.
        enableSpinners(mStartDate,false);
        enableSpinners(mEndDate,false);
        enableSpinners(mSongPicker,false);

        mGroupPicker.setVisibility(GONE);
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.shrink_from_top);
        mGroupPicker.startAnimation(anim);
    }

    private final AdapterView.OnItemSelectedListener onGroupSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The placeholder group is also posted when it is the selected item.
            UserGroup group = (UserGroup) parent.getAdapter().getItem(position);

            EventBus.getDefault().post(new OnTimeZoneEvent.onGroupSelected(group));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    public interface onGroupSelectedListener{
        void onSelected(UserGroup group);
    }
}

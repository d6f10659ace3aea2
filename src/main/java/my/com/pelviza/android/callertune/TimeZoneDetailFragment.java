/*
 * Shows one time zone setting, or a blank one to create, as a header (tune spinner, hours, group
 * spinner) above a list of its calling groups, and lets the user edit, save or delete it.
 * onCreateView parses the setting, builds the adapter and header through populateAdapter, opens a
 * loading dialog, registers on EventBus and queues fetches for the available tunes and the user's
 * groups. Those results and any error event come back on the main thread to fill the spinners and
 * close the dialog. In edit mode, done validates the header into a ToneSetting and queues
 * ManageTimeZoneJob, and a created, modified or deleted event finishes the activity.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.norrolor.widget.EndlessListView;
import com.norrolor.widget.TimeZoneDetailHeaderView;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.job.DeleteTimeZoneJob;
import my.com.pelviza.android.callertune.job.GetAvailableTimeZoneSongJob;
import my.com.pelviza.android.callertune.job.GetMyGroupsJob;
import my.com.pelviza.android.callertune.job.ManageTimeZoneJob;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.callertune.model.UserGroup;

public class TimeZoneDetailFragment extends Fragment {

    /**
     * Argument key for the serialized setting that ToneSetting.toObject parses; an empty or
     * missing value selects create mode.
     */
    public static final String TONE_SETTINGS_DATA = "tone_setting";
    /**
     * Boolean argument read only when no setting string is given; if it is absent too, the
     * fragment still goes into create mode.
     */
    public static final String NEW_GROUP = "create_timezone";

    /**
     * Page size sent to both fetch jobs, and the row count at which the list reports that more
     * pages exist.
     */
    private static final int TAKE_LIMIT = 100;

    public static Fragment newInstance() {
        return new TimeZoneDetailFragment();
    }

    private ContentLoadingProgressBar mProgressbar;
    private EndlessListView mListView;
    private TextView mEmpty;
    private Button mDeleteGroup;

    private TimeZoneDetailHeaderView header;
    private ToneSetting toneSetting;
    private TimeZoneDetailAdapter adapter;

    private ProgressDialog pDialog;

    /**
     * The fetched groups minus those already in the setting (filtered in the groups-fetched
     * handler); the group spinner is rebuilt from this on select and on cancel.
     */
    private List<UserGroup> oriAvailableGroupList;
    /**
     * Fetched tunes as received, before the current setting's tune is put in front; null until
     * that fetch returns.
     */
    private List<Tone> oriAvailableToneList;

    /**
     * True when no setting was passed: no delete listener is set, edit mode starts at once, and
     * cancel finishes the activity instead of discarding edits.
     */
    private boolean createTimeZone;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // whether to setup view or populate view
        String settingString = getArguments().getString(TONE_SETTINGS_DATA);
        if (TextUtils.isEmpty(settingString)) {
            // if null, then use create mode
            // will not call server to fetch setting data
            createTimeZone = (getArguments().getBoolean(NEW_GROUP, true));
        }
        else {
            toneSetting = ToneSetting.toObject(settingString);
        }

        View rootView = inflater.inflate(R.layout.fragment_my_group_detail, container, false);

        mListView = (EndlessListView) rootView.findViewById(R.id.listView);
        mProgressbar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressbar);
        // The layout's confirm button serves as the delete button here; it only gets a click
        // listener for an existing setting.
        mDeleteGroup = (Button) rootView.findViewById(R.id.confirm);
        
        // change create/confirm button to delete
        // actual action might change, check clickListener
        mDeleteGroup.setText(R.string.delete_timezone);

        if (createTimeZone) {
            // An empty list still runs populateAdapter's first-call branch, which builds the
            // adapter and header that enterEditMode uses right after, so this order must stay.
            populateAdapter(new ArrayList<UserGroup>());
            // enter edit mode immediately
            enterEditMode();
        }
        else {
            // populateAdapter hides this bar again once it has filled the list.
            mProgressbar.show();
            mDeleteGroup.setOnClickListener(clickListener);

            // setup data
            populateAdapter(toneSetting.getSettingList());
        }
        // Indeterminate and not cancelable; whichever of the tune result, group result or an error
        // event arrives first closes it.
        pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading), true, false);
        // Registered from here until the view goes, so results that arrive while the screen is
        // paused or stopped still close the dialog and fill the spinners.
        EventBus.getDefault().register(this);
        // Both fetches ask for TAKE_LIMIT items with a 0 start argument; their ids are kept in the
        // fields below.
        addJobAvailableSongs();
        addJobUserGroupList();

        return rootView;
    }

    @Override
	public void onDestroyView() {
        // Unregistering before the views go means no later event handler reaches a closed dialog
        // or a detached header; the dialog is dismissed so it does not stay up past the view.
        EventBus.getDefault().unregister(this);
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timezone_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item is handled here; the menu exists only outside edit mode, since
        // enterEditMode turns options off and populateAdapter and exitEditMode turn them back on.
        switch( item.getItemId() ) {
            case R.id.timezone_edit :
                enterEditMode();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void dismissLoading() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    
    /* =====================================================
                    CLICK LISTENER
     =====================================================*/
    
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the delete button uses this listener. The new dialog replaces the reference in
            // pDialog; the result returns as onDeleted, which finishes the activity, or as an
            // error event, which closes the dialog.
            if (view == mDeleteGroup) {
                pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.deleting), true, false);
                // Deletion is keyed by the setting's content id, so this path needs toneSetting,
                // which is set only outside create mode.
                MyApplication.getInstance().getJobManager().addJobInBackground(new DeleteTimeZoneJob(getActivity(), toneSetting.getContentId()));
            }
        }
    };
    
    /* =====================================================
                      JOB HANDLING
     =====================================================*/
    
    private String JobAvailableSongsId = "";
    private String JobUserGroupListId = "";

    private void addJobAvailableSongs() {
        GetAvailableTimeZoneSongJob job = new GetAvailableTimeZoneSongJob(getActivity(), TAKE_LIMIT, 0);
        JobAvailableSongsId = job.getId();
        MyApplication.getInstance().getJobManager().addJobInBackground(job);
    }

    private void addJobUserGroupList() {
        GetMyGroupsJob job = new GetMyGroupsJob(getActivity(), TAKE_LIMIT, 0);
        JobUserGroupListId = job.getId();
        MyApplication.getInstance().getJobManager().addJobInBackground(job);
    }
    
    
    /* =====================================================
                       EVENT LISTENERS
     =====================================================*/

    public void onEventMainThread(OnExceptionEvent event) {
        // An error event closes whichever dialog pDialog currently holds, together with the
        // progress bar, and shows no message.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        mProgressbar.hide();
    }

    // group is selected by user
    public void onEventMainThread(OnTimeZoneEvent.onGroupSelected event) {
        // The adapter exists by now, so populateAdapter only appends this group, and drops it if
        // its calling group id is empty.
        UserGroup userGroup = event.getUserGroup();
        List<UserGroup> newList = new ArrayList<UserGroup>(1);
        newList.add(userGroup);
        populateAdapter(newList);

        // refresh spinner by removing every group already in the list
        List<UserGroup> forSpinner = new ArrayList<UserGroup>(oriAvailableGroupList);
        // removeAll compares by UserGroup.equals, so the spinner gets the available groups minus
        // every row now listed; e.g. available [B, C, D] with rows [A] and C just selected leaves
        // [B, D]. The copy above throws if the groups fetch has not yet set oriAvailableGroupList.
        forSpinner.removeAll(adapter.getList());
        header.setGroupSpinnerData(forSpinner);
    }

    // group is removed from header's group member list
    public void onEventMainThread(OnTimeZoneEvent.onGroupDeselected event) {
        // re-add the removed group into spinner
        header.reAddGroupMember(event.getUserGroup());
    }

    /**
     * The copy is taken before the current tune is inserted, so oriAvailableToneList does not hold
     * it; the insert goes into the event's own list.
     */
    public void onEventMainThread(OnTimeZoneEvent.onFetchedAvailableTunes event) {
        // populate spinner
        List<Tone> list = event.getList();

        // keep original available tunes
        oriAvailableToneList = new ArrayList<Tone>(event.getList());

        if (toneSetting != null) {
            // if user already set tunes, show first
            list.add( 0, toneSetting.toTone() );
        }
        header.setSongSpinnerData( list );
        // Index 0 is the tune already set for an existing setting, or the first fetched tune in
        // create mode.
        header.setSongSpinnerTo( 0 );
        dismissLoading();
    }

    public void onEventMainThread(OnMyGroupEvent.onFetched event) {
        // populate spinner
        // keep original grouplist
        oriAvailableGroupList = new ArrayList<UserGroup>(event.getList());

        // when populating group spinner, we want to remove
        // groups that have already being register in set
        // this is required only for an already existing set
        if (!createTimeZone) {
            // Each member removes at most one available group with the same calling group id,
            // matched by id rather than equals; e.g. available [g1, g2, g3] with member g2 leaves
            // [g1, g3].
            List<UserGroup> groupMembers = toneSetting.getSettingList();
            if (groupMembers != null && !groupMembers.isEmpty()) {
                // for each member
                for (int g=0, glen=groupMembers.size(); g<glen; g++) {
                    UserGroup member = groupMembers.get(g);
                    for (int o=0, olen=oriAvailableGroupList.size(); o<olen; o++) {
                        UserGroup groupToFilter = oriAvailableGroupList.get(o);
                        if (member.getCallingGrpID().equals(groupToFilter.getCallingGrpID())) {
                            // The break right after remove ends this index loop before olen, fixed
                            // before the removal, could point past the shortened list.
                            oriAvailableGroupList.remove(o);
                            break;
                        }
                    }
                }
            }
        }

        // The stored, filtered list is also what the group-selected handler and exitEditMode
        // rebuild the spinner from.
        header.setGroupSpinnerData( oriAvailableGroupList );
        dismissLoading();
    }

    public void onEventMainThread(OnTimeZoneEvent.onCreated event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Only a create shows a toast; the time zone list screen reloads on this same event.
        Toast.makeText(getActivity(), R.string.time_zone_created_successfully, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    public void onEventMainThread(OnTimeZoneEvent.onModified event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Modify and delete finish without a message.
        getActivity().finish();
    }

    public void onEventMainThread(OnTimeZoneEvent.onDeleted event) {
       if (pDialog != null) {
            pDialog.dismiss();
        }
        getActivity().finish();
    }
    
    
    /* =====================================================
                      HELPER METHODS
     =====================================================*/
    
    private void populateAdapter(List<UserGroup> list) {
        // Checked on the size before filtering, so 100 incoming groups report another page even if
        // some are dropped below.
        mListView.hasMorePages(list.size() >= TAKE_LIMIT);
        // drop any group without a calling group id
        Iterator<UserGroup> iterator = list.listIterator();
        // Removing through the iterator edits the list passed in, without the
        // ConcurrentModificationException a direct list.remove inside the loop would raise.
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next().getCallingGrpID())) {
                iterator.remove();
            }
        }
        mListView.onLoadMoreComplete();
        // Runs on the first call, and again after exitEditMode sets adapter to null: it builds an
        // empty adapter, attaches the header once, fills the header from toneSetting and enables
        // the menu. Later calls only append, so [A, B] then [C] gives rows [A, B, C].
        if (adapter == null) {
            adapter = new TimeZoneDetailAdapter(getActivity(), new ArrayList<UserGroup>());
            addHeaderView();
            
            if (toneSetting != null) {
                // populate header if it is not null
                header.setStartHour( toneSetting.getStartHour() );
                header.setEndHour( toneSetting.getEndHour() );

                // show the currently set tune first
                List<Tone> newToneList = new ArrayList<Tone>(1);
                // On the call from onCreateView the tune fetch has not returned, so the spinner
                // holds only the current tune until it does; after exitEditMode the fetched tunes
                // follow it.
                if (oriAvailableToneList != null) {
                    newToneList = new ArrayList<Tone>(oriAvailableToneList);
                }
                newToneList.add(0, toneSetting.toTone());
                header.setSongSpinnerData(newToneList);
                header.setSongSpinnerTo(0);
            }

            mListView.setAdapter(adapter);

            setHasOptionsMenu(true);
        }
        adapter.addAll(list);
        mProgressbar.hide();
    }

    private void addHeaderView() {
        // Guards against a second header, because populateAdapter's first-call branch runs again
        // after exitEditMode; the existing header object is then reused.
        if (mListView.getHeaderViewsCount() == 0) {
            header = new TimeZoneDetailHeaderView(getActivity());
            // false makes the header non-selectable, so it takes no list clicks.
            mListView.addHeaderView(header, null, false);
        }
    }

    /**
     * Puts done and cancel into the action bar for edit mode; exitEditMode restores the normal
     * bar.
     */
    private void initCustomActionBar() {
        ActionBar actionBar = getActionBar();
        Context context = actionBar.getThemedContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);

        customView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dialog is closed by createOrUpdateTimeZone when validation fails, or
                // otherwise by the save result or an error event.
                pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.updating), true, false);
                createOrUpdateTimeZone();
            }
        });

        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new time zone has nothing to revert to, so cancel leaves the screen.
                if (createTimeZone) {
                    getActivity().finish();
                }
                else {
                    // populate data and exit from edit mode
                    exitEditMode();
                }
            }
        });

        // With this mask only the custom view is switched on, while title and home are switched
        // off.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME
                );
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ab_solid_grey));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private ActionBar getActionBar() {
        // The cast needs the host to be an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void enterEditMode() {
        // Hiding the menu removes the edit item while editing.
        setHasOptionsMenu(false);

        // Needs the header and adapter that an earlier populateAdapter call created.
        header.enterEditMode();
        if (!createTimeZone) {
            // Index 0 holds the setting's current tune, so editing starts from what is saved.
            header.setSongSpinnerTo(0);
        }
        adapter.enableEditMode(true);
        initCustomActionBar();

        if (!createTimeZone) {
            // show delete button with animation
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
            mDeleteGroup.setVisibility(View.VISIBLE);
            mDeleteGroup.startAnimation(animation);
        }
    }

    private void exitEditMode() {
        setHasOptionsMenu(true);

        // simply repopulate data to discard any changes
        header.exitDiscardChanges(oriAvailableToneList, toneSetting);
        adapter.enableEditMode(false);
        ActionBar actionbar = getActionBar();
        actionbar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ab_solid_digi));
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);  // hide custom view
        actionbar.setDisplayHomeAsUpEnabled(true);

        if (!createTimeZone) {
            // hide delete button with animation
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);
            mDeleteGroup.setVisibility(View.GONE);
            mDeleteGroup.startAnimation(animation);

            // repopulate adapter to discard all changes
            adapter = null;
            // With adapter null, populateAdapter builds a fresh adapter from the saved setting's
            // groups, dropping rows added or removed while editing, and the group spinner goes
            // back to the filtered fetched list.
            populateAdapter(toneSetting.getSettingList());
            header.setGroupSpinnerData(oriAvailableGroupList);
        }
    }

    // create or modify
    private void createOrUpdateTimeZone() {
        // generateSettings returns null after showing its own messages, so only the done button's
        // dialog needs closing here.
        ToneSetting setting = generateSettings();
        if (setting == null) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            return;
        }
        // The selected song's content id travels separately from the setting, since for an
        // existing setting generateSettings keeps the setting's own content id; the result returns
        // as onCreated, onModified or an error event.
        MyApplication.getInstance().getJobManager().addJobInBackground(new ManageTimeZoneJob(getActivity(), setting, createTimeZone, header.getSelectedSong().getContentId()));
    }
    
    private ToneSetting generateSettings() {
        boolean flag = true;    //keep flag to check if all settings are sucessfully read
        ToneSetting setting = new ToneSetting();
        
        // ringtone
        Tone selectedSong = header.getSelectedSong();
        // A missing tune, or one whose tone id is "0", counts as no choice. Each check below runs
        // even after an earlier one fails, so every missing field gets its own message.
        if (selectedSong == null || (selectedSong.getToneID() != null && selectedSong.getToneID().equals("0"))) {
            Crouton.makeText(getActivity(), R.string.choose_a_callertune, Style.INFO).show();
            flag = false;
        }
        else {
            // An existing setting keeps its own content id and type; a new one takes them from the
            // chosen tune, and gets none when that tune has no content id.
            if (toneSetting != null) {
                setting.setContentId( toneSetting.getContentId() );
                setting.setContentType( toneSetting.getContentType() );
            }
            else {
                if (selectedSong.getContentId() != null) {
                    setting.setContentId( selectedSong.getContentId() );
                    setting.setContentType( selectedSong.getContentType() );
                }
            }
        }

        // start hour
        if (header.getStartHour() == null) {
            Crouton.makeText(getActivity(), R.string.please_set_a_starting_hour_, Style.INFO).show();
            flag = false;
        }
        else {
            setting.setStartHour( header.getStartHour() );
        }

        // end hour
        if (header.getEndHour() == null) {
            Crouton.makeText(getActivity(), R.string.please_set_an_end_hour_, Style.INFO).show();
            flag = false;
        }
        else {
            setting.setEndHour( header.getEndHour() );
        }

        // group lists
        setting.setSettingList( adapter.getList() );
        
        // The group rows are set whatever their count, so an empty list passes; null means at
        // least one message was shown.
        if (flag)
            return setting;
        else
            return null;
    }
}

/*
 * Shows one caller group's members in a paged list and lets the user rename the group, add members
 * from contacts, remove members or delete the group, or build a new group from scratch. Server
 * work is queued as background jobs on the application's JobManager. Results come back as EventBus
 * events handled on the main thread, so they reach this fragment only between onResume and
 * onPause. Member edits collect in the adapter's action queue, where true means add and false
 * means delete, and are sent when Done is pressed; outside edit mode a picked contact is sent at
 * once. Edit mode is not a field: it is read from whether the action bar shows its custom view.
 */
package my.com.pelviza.android.callertune;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;
import com.norrolor.widget.EndlessListView;
import com.norrolor.widget.MyGroupDetailHeaderView;
import com.birbit.android.jobqueue.JobManager;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.job.GetMyGroupMemberJob;
import my.com.pelviza.android.callertune.job.ManageMyGroupJob;
import my.com.pelviza.android.callertune.job.ManageMyGroupMemberJob;
import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.PermissionUtil;
import my.com.pelviza.android.util.Util;

public class MyGroupDetailFragment extends Fragment {

    /**
     * Argument key for the serialized group to show; when it is missing or empty, the fragment
     * works on a new group instead.
     */
    public static final String USER_GROUP_DATA = "calling_group";
    public static final String USER_GROUP_LIST = "user_group_list";
    /**
     * Boolean argument read only when no group data is given; it defaults to true, so a fragment
     * with no group data creates a group unless this is set to false.
     */
    public static final String NEW_GROUP = "create_group";

    /**
     * Page size for member fetches. The page index is the loaded row count divided by this, and a
     * page holding at least this many rows means more pages may follow.
     */
    private static final int TAKE_LIMIT = 100;
    private static final int REQUEST_PERMISSION = 101;

    /**
     * True only when no group data was passed and NEW_GROUP is not false; it never changes after
     * onCreateView.
     */
    private boolean createGroup;
    /**
     * Copy of the most recently fetched member list. Cancel restores the list from it,
     * ifAllowAddMember counts from it, and members added outside edit mode are appended after
     * their job completes.
     */
    private List<Member> oriMemberList;
    private List<UserGroup> userGroupList;

    private View mDeleteGroup;
    private TextView mEmpty;
    private EndlessListView mListView;
    private ContentLoadingProgressBar mProgressbar;

    private MyGroupDetailAdapter adapter;
    private MyGroupDetailHeaderView header;
    private View footer;

    private UserGroup userGroup;
    /**
     * Members whose add (true) or delete (false) failed during the current Done; it is replaced
     * with an empty map on each Done press.
     */
    private HashMap<Member, Boolean> failedActionQueue;
    private ProgressDialog pDialog;

    private final static int PICK_CONTACT = 412;

    /**
     * Fetches the next page; addJob derives the page index from the rows already loaded.
     */
    private final EndlessListView.OnLoadMoreListener onLoadMore = new EndlessListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            addJob();
        }
    };

    private final AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer is attached only in edit mode and is always the last row, so a tap on the
            // last position while a footer exists means "add member".
            if (mListView.getFooterViewsCount() > 0 && position == parent.getCount() - 1) {
                if(ifAllowAddMember()){
                    launchContactPicker();
                } else {
                    Toast.makeText(getActivity(), R.string.only_up_to_20_contacts_per_caller_group, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mDeleteGroup) {
                // Non-cancelable dialog; onGroupDelete or OnExceptionEvent dismisses it.
                pDialog = ProgressDialog.show(getActivity(), "",
                        getActivity().getString(R.string.deleting), true, false);

                MyApplication.getInstance().getJobManager().addJobInBackground(
                        new ManageMyGroupJob(getActivity(), userGroup, AgmoEnum.GroupOperType.DELETE));
            }
        }
    };
    /**
     * Set when a member job fails in edit mode. If it is non-null when jobs complete, the screen
     * reloads from the server instead of closing.
     */
    private Exception jobFailedException = null;

    /**
     * Callers must attach arguments before use, because onCreateView reads getArguments() without
     * a null check.
     */
    public static Fragment newInstance() {
        return new MyGroupDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // An empty or missing group string selects create mode; otherwise the group is parsed and
        // createGroup keeps its default of false.
        String data = getArguments().getString(USER_GROUP_DATA);
        if (TextUtils.isEmpty(data)) {
            createGroup = getArguments().getBoolean(NEW_GROUP, true);
        } else {
            userGroup = UserGroup.toObject(data);
        }

        // The user's other groups, used only by validateGroupName to reject duplicate names.
        userGroupList = UserGroup.toList(getArguments().getString(USER_GROUP_LIST));

        View rootView = inflater.inflate(R.layout.fragment_my_group_detail, container, false);
        mListView = (EndlessListView) rootView.findViewById(R.id.listView);
        mEmpty = (TextView) rootView.findViewById(R.id.empty);
        mProgressbar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressbar);
        mDeleteGroup = rootView.findViewById(R.id.confirm);

        mListView.setOnItemClickListener(onItemClicked);

        // An empty adapter is built first because populateAdapter creates the header and footer
        // that enterEditMode needs.
        if (createGroup) {
            populateAdapter(new ArrayList<Member>());
            enterEditMode();
        } else {
            // Existing group: the adapter is still null, so addJob requests page 0 and the first
            // onFetchedMember builds the list.
            getActionBar().setTitle(userGroup.getCallingName());
            mListView.setOnLoadMoreListener(onLoadMore);
            mDeleteGroup.setOnClickListener(clickListener);
            mProgressbar.show();
            addJob();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means job events that arrive while paused
        // are not delivered to this fragment.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open progress dialog so it does not outlive the view.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Member member = Util.extractContactData(getActivity(), data.getData());
            // Contacts without a phone number are rejected before they touch the adapter.
            if (TextUtils.isEmpty(member.getMemberNumber())) {
                Crouton.makeText(getActivity(), R.string.please_choose_a_valid_contact_with_phone_number, Style.INFO).show();
                return;
            }

            // Duplicates are detected by phone number against the rows already in the adapter.
            if (adapter.containsNumber(member)) {
                Crouton.makeText(getActivity(), getString(R.string.s_is_already_part_of_the_group), Style.INFO).show();
                return;
            }

            ArrayList<Member> members = new ArrayList<>(1);
            members.add(member);
            populateAdapter(members);
            // Marks the contact as a pending add; updateGroupMemberIfRequired later sorts queue
            // entries by this flag.
            adapter.addIntoActionQueue(member, true);
            // In edit mode the add waits for Done; otherwise it is sent now as a one-member add
            // job.
            if (!inEditMode()) {
                updateGroupMemberIfRequired();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Queues a fetch of the next page. For example, 100 loaded rows give page 100 / 100 = 1, and
     * 150 rows also give page 1.
     */
    private void addJob() {
        if (Util.hasInternet(getActivity())) {
            JobManager jobManager = MyApplication.getInstance().getJobManager();

            int count = 0;
            if (adapter != null) {
                count = adapter.getCount();
            }
            jobManager.addJobInBackground(
                    new GetMyGroupMemberJob(getActivity(), TAKE_LIMIT, count / TAKE_LIMIT, userGroup.getCallingGrpID()));
        } else {
            // Nothing is queued, so no event will hide the progress bar.
            mProgressbar.hide();
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_edit:
                enterEditMode();
                return true;
            case R.id.member_add:
                if(ifAllowAddMember()){
                    launchContactPicker();
                } else {
                    Toast.makeText(getActivity(), R.string.only_up_to_20_contacts_per_caller_group, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Generic failure path: clears both the blocking dialog and the list spinner, whichever is
     * showing.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        if (pDialog != null) pDialog.dismiss();
        mProgressbar.hide();
    }

    /**
     * Outside edit mode only one contact was sent, so its row is removed, the count is refreshed
     * and the error is re-posted as OnExceptionEvent to clear the dialog. The method returns
     * before anything is recorded.
     */
    public void onEventMainThread(OnMyGroupEvent.onMemberAddFailed event) {
        if (!inEditMode()) {
            adapter.remove(event.getMembers().get(0));
            EventBus.getDefault().post(new OnMyGroupEvent.onMemberCountChanged());
            EventBus.getDefault().post(new OnExceptionEvent(event.getException()));
            jobFailedException = null;
            failedActionQueue = new HashMap<>();
            return;
        } else {
            // In edit mode the error is kept for the completion handler, and the members are
            // listed as failed adds below.
            jobFailedException = event.getException();
        }

        for (Member p : event.getMembers()) failedActionQueue.put(p, true);
    }

    /**
     * Failed deletes are recorded with false. The completion message lists only failed adds, so
     * these reach the user only through the generic exception path.
     */
    public void onEventMainThread(OnMyGroupEvent.onMemberDeleteFailed event) {
        jobFailedException = event.getException();

        for (Member p : event.getMembers()) failedActionQueue.put(p, false);
    }

    /**
     * Stores the created group so member jobs have a target and a later Done updates it. Then the
     * pending members are sent; with none, an empty add job is still queued so a completion event
     * follows.
     */
    public void onEventMainThread(OnMyGroupEvent.onGroupAdd event) {
        userGroup = event.getUserGroup();

        updateGroupMemberIfRequired();
    }

    /**
     * A rename is treated like a finished member job, so the shared completion logic decides
     * whether to close.
     */
    public void onEventMainThread(OnMyGroupEvent.onGroupModify event) {
        onEventMainThread(new OnMyGroupEvent.onCompleteManageMemberJob());
    }

    public void onEventMainThread(OnMyGroupEvent.onGroupDelete event) {
        if (pDialog != null) pDialog.dismiss();
        getActivity().finish();
    }

    /**
     * Keeps a separate copy so later adapter edits do not change the restore list.
     */
    public void onEventMainThread(OnMyGroupEvent.onFetchedMember event) {
        oriMemberList = new ArrayList<>(event.getList());
        populateAdapter(event.getList());
    }

    public void onEventMainThread(OnMyGroupEvent.onMemberCountChanged event) {
        updateMemberCount();
    }

    /**
     * Runs once per finished job; Ion requests tagged with this group decide whether this is the
     * last one.
     */
    public void onEventMainThread(OnMyGroupEvent.onCompleteManageMemberJob event) {
        // If still have pending request, wait until it complete
        if (Ion.getDefault(getActivity()).getPendingRequestCount(userGroup) != 0) return;

        if (pDialog != null) pDialog.dismiss();

        // Complete manage myGroupMember/myGroup job
        if (inEditMode()) {
            // Builds the failure message. For example, failed adds 0123 and 0456 give "0123, 0456"
            // inside the string resource, prefixed with the created-successfully text when a group
            // was being created.
            if (jobFailedException != null) {
                // Show failed errors, if any
                String msg = "";
                String str = "";
                if (createGroup) {
                    msg = getString(R.string.group_created_successfully) + ". ";
                }

                if (failedActionQueue != null) {
                    for (Map.Entry<Member, Boolean> p : failedActionQueue.entrySet()) {
                        if (p.getValue()) {
                            if (TextUtils.isEmpty(str))
                                str = p.getKey().getMemberNumber();
                            else
                                str += ", " + p.getKey().getMemberNumber();
                        }
                    }
                    if (!TextUtils.isEmpty(str))
                        str = getString(R.string.failed_to_add_s_as_number_already_exists_in_another_group_, str);
                }
                msg += str;

                // No failed adds were recorded, so a failure came from elsewhere and is shown
                // through OnExceptionEvent.
                if (TextUtils.isEmpty(str)) {
                    if (createGroup) {
                        Toast.makeText(getActivity(), R.string.group_created_successfully, Toast.LENGTH_SHORT).show();
                    }
                    EventBus.getDefault().post(new OnExceptionEvent(jobFailedException));
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }

                // After a partial failure the list is reloaded from the server to show the real
                // membership, and edit mode stays on.
                adapter.clear();
                adapter.clearActionQueue();
                mProgressbar.show();
                addJob();
                return;
            }

            // Every job succeeded in edit mode, so the screen closes.
            if (createGroup) {
                Toast.makeText(getActivity(), R.string.group_created_successfully, Toast.LENGTH_SHORT).show();
            }
            getActivity().finish();
            return;
        }

        // Complete manage myGroupMember job
        Iterator<Map.Entry<Member, Boolean>> iterator = adapter.getActionQueue().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Member, Boolean> p = iterator.next();
            if (p.getValue()) oriMemberList.add(p.getKey());
        }
        adapter.clearActionQueue();
    }

    /**
     * Every fetched page and every picked contact passes through here. A batch smaller than
     * TAKE_LIMIT marks the list as having no more pages.
     */
    private void populateAdapter(List<Member> members) {
        mListView.hasMorePages(members.size() >= TAKE_LIMIT);
        mListView.onLoadMoreComplete();

        // First call only: the header is added before setAdapter, which older ListView versions
        // require, and the options menu is enabled once the list exists.
        if (adapter == null) {
            adapter = new MyGroupDetailAdapter(getActivity(), new ArrayList<Member>());
            addHeaderView();
            initFooterView();
            mListView.setAdapter(adapter);
            setHasOptionsMenu(true);
        }

        adapter.addAll(members);
        header.setMemberCount(adapter.getCount());
        mProgressbar.hide();
    }

    private void addHeaderView() {
        if (mListView.getHeaderViewsCount() == 0) {
            header = new MyGroupDetailHeaderView(getActivity());
            header.updateData(userGroup);
            mListView.addHeaderView(header, null, false);
        }
    }

    private void updateMemberCount() {
        // Counts member rows only, removing header and footer rows from the list's total.
        int size = mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        header.setMemberCount(size);
    }

    /**
     * The footer is inflated once and reused; edit mode attaches and detaches it.
     */
    private void initFooterView() {
        if (footer == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            footer = inflater.inflate(R.layout.list_item_my_group_member_edit_footer, mListView, false);
        }
    }

    /**
     * Done checks the name, resets the failure state and then either creates the group or sends
     * the rename and member changes. Cancel closes a new group or restores the old list for an
     * existing one.
     */
    private void initCustomActionBar() {
        LayoutInflater inflate = (LayoutInflater) getActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflate.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        View mDone = customView.findViewById(R.id.actionbar_done);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateGroupName()) {
                    pDialog = ProgressDialog.show(getActivity(), "",
                            getActivity().getString(R.string.updating), true, false);
                    jobFailedException = null;
                    failedActionQueue = new HashMap<>();

                    // Once the group is added (a member add may fail after it), Done updates it
                    // instead of adding another.
                    if (createGroup && userGroup == null) {
                        createNewGroup();
                    }
                    else {
                        updateGroupInfoIfRequired();
                        updateGroupMemberIfRequired();
                    }
                } else {
                    // Shown when validateGroupName finds another group with the same name.
                    Crouton.makeText(getActivity(), "Caller Group name already exists", Style.ALERT).show();
                }
            }
        });

        View mCancel = customView.findViewById(R.id.actionbar_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createGroup) {
                    getActivity().finish();
                } else {
                    exitEditMode(true);
                }
            }
        });

        ActionBar actionBar = getActionBar();
        // Turning on DISPLAY_SHOW_CUSTOM here is what makes inEditMode return true.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ab_solid_grey));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Names are compared after trimming. For example, "Family " in the list matches " Family"
     * typed here. That is rejected unless the match is this group's own ID. An empty name passes
     * here; createNewGroup rejects it.
     */
    private boolean validateGroupName() {
        String currentName = header.getCurrentGroupName();
        if (!TextUtils.isEmpty(currentName) && (userGroupList != null)) {
            // check whether the group exists
            for (UserGroup gp : userGroupList) {
                if (gp.getCallingName().trim().equals(currentName.trim())) {
                    if (userGroup == null || !userGroup.getCallingGrpID().equals(gp.getCallingGrpID())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Disables the options menu and makes the header and rows editable. It also shows the footer
     * for adding members, and for an existing group slides in the delete button.
     */
    private void enterEditMode() {
        setHasOptionsMenu(false);
        header.enterEditMode();
        adapter.enterEditMode();

        initCustomActionBar();

        // Footer animation
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        mListView.addFooterView(footer, null, true);
        footer.startAnimation(animation);

        if (!createGroup) {
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
            mDeleteGroup.setVisibility(View.VISIBLE);
            mDeleteGroup.startAnimation(slideIn);
        }
    }

    /**
     * With recover, the adapter is discarded and rebuilt from oriMemberList, which also drops its
     * pending action queue. The header and footer are reused because they already exist.
     */
    private void exitEditMode(boolean recover) {
        setHasOptionsMenu(true);
        header.exitEditMode(recover);

        // Recover deleted member
        if (recover) {
            adapter = null;
            populateAdapter(oriMemberList);
        }

        ActionBar actionBar = getActionBar();

        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ab_solid_digi));
        // Dropping DISPLAY_SHOW_CUSTOM ends edit mode as far as inEditMode is concerned.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mListView.removeFooterView(footer);
        if (!createGroup) {
            Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);
            mDeleteGroup.setVisibility(View.GONE);
            mDeleteGroup.startAnimation(slideOut);
        }
    }

    /**
     * The action bar's custom-view flag is the only record of edit mode.
     */
    private boolean inEditMode() {
        return (getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    /**
     * Only the name is sent; members follow after onGroupAdd supplies the created group. An empty
     * name dismisses the dialog, so Done can be pressed again.
     */
    private void createNewGroup() {
        String callingName = header.getCurrentGroupName();
        if (!TextUtils.isEmpty(callingName)) {
            UserGroup group = new UserGroup();
            group.setCallingName(callingName);

            MyApplication.getInstance().getJobManager().addJobInBackground(
                    new ManageMyGroupJob(getActivity(), group, AgmoEnum.GroupOperType.ADD));
        } else {
            if (pDialog != null) pDialog.dismiss();
            Crouton.makeText(getActivity(), R.string.a_group_name_is_required, Style.ALERT).show();
        }
    }

    /**
     * The group object is renamed before the job runs, and only when the name is non-empty and
     * differs from the current one.
     */
    private void updateGroupInfoIfRequired() {
        String callingName = header.getCurrentGroupName();
        if (!TextUtils.isEmpty(callingName) && !callingName.equals(userGroup.getCallingName())) {
            userGroup.setCallingName(callingName);

            MyApplication.getInstance().getJobManager().addJobInBackground(
                    new ManageMyGroupJob(getActivity(), userGroup, AgmoEnum.GroupOperType.MODIFY));
        }
    }

    /**
     * Done already shows a dialog, so a new one is opened only when none is showing, as in the
     * immediate add from the contact picker.
     */
    private void updateGroupMemberIfRequired() {
        if (pDialog == null || (pDialog != null && !pDialog.isShowing()))
            pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.updating), true, false);

        // Separate the delete/add action queue
        Map<Member, Boolean> queue = adapter.getActionQueue();
        List<Member> deleteQueue = new ArrayList<>();
        List<Member> addQueue = new ArrayList<>();
        // For example, a queue of {A: true, B: false} gives a delete job for [B] and an add job
        // for [A]; an empty queue gives one add job with an empty list.
        Iterator<Map.Entry<Member, Boolean>> iterator = queue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Member, Boolean> pair = iterator.next();
            if (pair.getValue()) {
                addQueue.add(pair.getKey());
            } else {
                deleteQueue.add(pair.getKey());
            }
        }

        JobManager jobManager = MyApplication.getInstance().getJobManager();
        // An empty list completes at once, so it is queued only when nothing else is; otherwise
        // it could end the update before the other job's requests are sent.
        if (!deleteQueue.isEmpty())
            jobManager.addJobInBackground(new ManageMyGroupMemberJob(
                    getActivity(), userGroup, AgmoEnum.GroupMemberOperType.DELETE, deleteQueue));
        if (!addQueue.isEmpty() || deleteQueue.isEmpty())
            jobManager.addJobInBackground(new ManageMyGroupMemberJob(
                    getActivity(), userGroup, AgmoEnum.GroupMemberOperType.ADD, addQueue));
    }

    /**
     * Opens the contact picker directly when READ_CONTACTS is granted; otherwise asks for it, and
     * onRequestPermissionsResult opens the picker after a grant.
     */
    private void launchContactPicker() {
        boolean granted = PermissionUtil.checkIsPermissionGranted(getActivity(), Manifest.permission.READ_CONTACTS);

        if(granted) {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    PICK_CONTACT);
        }
        else {
            String rationale = getString(R.string.read_contact_permission);
            PermissionUtil.requestPermissionIfRequired(this, Manifest.permission.READ_CONTACTS, rationale, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_PERMISSION){
            // On denial or an empty result nothing happens; the user must tap add again.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        PICK_CONTACT);
            }
        }
    }

    /**
     * Projects the member count after pending edits. For example, 18 fetched members, 1 pending
     * delete and 2 pending adds give 19, which is allowed; 20 is refused. With no fetched list, as
     * for a new group, counting starts at 0.
     */
    private boolean ifAllowAddMember(){
        List<Member> deleteQueue = new ArrayList<>();
        List<Member> addQueue = new ArrayList<>();
        Iterator<Map.Entry<Member, Boolean>> iterator = adapter.getActionQueue().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Member, Boolean> pair = iterator.next();
            if (pair.getValue()) {
                addQueue.add(pair.getKey());
            } else {
                deleteQueue.add(pair.getKey());
            }
        }

        int finalMemberCount = 0;
        if(oriMemberList != null){
            finalMemberCount = oriMemberList.size();
        }
        finalMemberCount -= deleteQueue.size();
        finalMemberCount += addQueue.size();
        return finalMemberCount < 20;
    }
}

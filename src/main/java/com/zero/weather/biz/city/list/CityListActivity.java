/*
 * Shows the saved cities as a draggable list with the current city pinned first, and lets the user
 * reorder, rename, delete or pick one. loadCities builds cityItems from the weather store, that
 * list feeds CityListAdapter, and the adapter calls back through CityItemActionListener. The title
 * bar edit button and the back key toggle edit mode. While it is on, drags, deletes and remark
 * edits set three flags, and leaving it saves the new order and posts one change event. Picking a
 * city returns its position as the activity result and closes the screen.
 */
package com.zero.weather.biz.city.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Continuation;
import bolts.Task;

import clean.ActivityUtils;
import clean.BusProvider;
import clean.ConfirmDialog;
import clean.GuideDialog;
import clean.CityListItem;
import clean.LogFacade;
import clean.WeatherEvent;
import clean.WeatherLogger;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.WeatherPrefs;
import com.taldario.lock.weather.ui.QueryCityActivity;
import com.taldario.lock.weather.ui.WeatherModel;
import com.ruicb.commonwithres.utils.log.LoggerBundle;
import com.ruicb.commonwithres.weight.dialog.InputDialogBuilder;
import com.ruicb.commonwithres.weight.dialog.OnDialogCancelListener;
import com.ruicb.commonwithres.weight.dialog.OnDialogConfirmListener;
import com.ruicb.commonwithres.weight.titlebar.CommonTitleBar;
import com.woxthebox.draglistview.DragListView;
import com.zero.weather.R;
import com.zero.weather.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends Activity implements View.OnClickListener, CityItemActionListener {


    /**
     * Holds the back action on the left and the edit/add pair as action views; updateTitleBarState
     * hides the back action during edit mode.
     */
    CommonTitleBar titleBar;

    private DragListView dragListView;

    private CityListAdapter adapter;

    private ImageView editButton;

    private ImageView addButton;

    /**
     * True while rows show drag handles and rename/delete icons; it gates onRestart's reload, the
     * back key handling and the add button.
     */
    private boolean editing;

    /**
     * Current city first, then the others in store order. It is created once, refilled in place by
     * loadCities and handed to the adapter by setupAdapter; positions in all callbacks index into
     * this list.
     */
    private List<CityListItem> cityItems;

    private GuideDialog guideDialog;


    /**
     * orderChanged, cityDeleted and remarkChanged collect the edits of one edit session;
     * toggleEditMode reads them when edit mode ends, posts a single change event if any is set,
     * and clears all three.
     */
    private boolean orderChanged;

    private boolean cityDeleted;

    private boolean remarkChanged;

    private final boolean debug = false;

    private final String tag = "";

    /**
     * The picked position comes back only through onCityClick's setResult, so a caller that needs
     * it has to start this activity for a result.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CityListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_city_list);
        // loadCities must run before initViews, which ends in updateTitleBarState and reads
        // cityItems.size(); with a null list that would throw. setupAdapter comes last because it
        // needs dragListView from initViews.
        loadCities();
        initViews();
        setupAdapter();
        LogFacade.logCode(1122);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the city search: a city added there is listed and the add button follows the
        // count. In edit mode the unsaved order stays.
        if (!editing) {
            loadCities();
            updateTitleBarState();
            setupAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but showEditGuide returns at once after its preference flag has
        // been set the first time.
        showEditGuide();
    }

    private void initViews() {
        titleBar = findViewById(R.id.city_list_title);
        titleBar.setLeftActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If edit mode is still on, it is ended first so a changed order is saved and the
                // event posted before the screen closes.
                if (editing){
                    toggleEditMode();
                }
                finish();
            }
        });

        // One inflated layout supplies both action images: the left one toggles edit mode, the
        // right one opens the city search, and both reach this activity's onClick, which tells
        // them apart by view id.
        LinearLayout leftActionView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.title_bar_action_two, null, false);
        editButton = leftActionView.findViewById(R.id.title_bar_action_left_image_view);
        editButton.setImageResource(R.drawable.city_list_enter_editor);
        editButton.setOnClickListener(this);

        addButton = leftActionView.findViewById(R.id.title_bar_action_right_image_view);
        addButton.setImageResource(R.drawable.city_list_add_city);
        addButton.setOnClickListener(this);

        titleBar.setActionViews(leftActionView, null);
        updateTitleBarState();

        //初始化RecyclerView
        dragListView = findViewById(R.id.weather_city_list_view);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.getRecyclerView().addItemDecoration(new CityListItemDecoration());

    }

    /**
     * Rebuilds cityItems from the stored city weathers. A city whose id equals
     * CityStore.getCurrentCityName() goes to index 0 and the others are appended in store order;
     * e.g. stored [A, B, C] with current B gives [B, A, C]. Row 0 then gets the location icon and
     * no delete icon, and nothing can be dragged above it. A null or empty store leaves the list
     * empty.
     */
    private void loadCities(){
        List<WeatherModel> models = WeatherManager.CityStore.loadCityWeathers(this);

        CityListItem info;
        // The list is refilled rather than replaced, so the object first passed to
        // adapter.setItemList stays the one that changes; later setupAdapter calls only notify.
        if (cityItems == null){
            cityItems = new ArrayList<>();
        } else {
            cityItems.clear();
        }

        if (models != null && models.size() > 0){
            for (WeatherModel model : models) {
                info = new CityListItem();
                info.valid = false;
                info.city = model.getCity();
                // Without weather data the item keeps its default temperatures and condition code.
                if (model.getWeather() != null){
                    int index = WeatherUtils.findTodayStartIndex(model.getWeather());
                    // A forecast with no day from today on keeps the default temperatures.
                    if (index < model.getWeather().getDailyForecasts().size()) {
                        info.lowTemp = model.getWeather().getDailyForecasts().get(index).getLowTemp();
                        info.highTemp = model.getWeather().getDailyForecasts().get(index).getHighTemp();
                    }
                    info.conditionCode = model.getWeather().getCurrent().getIconCode();
                }
                if (model.getCity().getId()
                        .equals(WeatherManager.CityStore.getCurrentCityName())){
                    cityItems.add(0, info);
                } else {
                    cityItems.add(info);
                }

            }
        }
    }

    /**
     * Shows the edit-button tip at most once: the preference is written before the tip is built,
     * so it is not retried even if the activity dies before the tip appears. Posting to editButton
     * runs the creation later on the main thread, and the alive check drops it if the activity has
     * gone by then.
     */
    private void showEditGuide(){
        if (isFinishing() || SpUtils.getBoolean(this, "sp_key_city_list_edit_guide_has_show", false)){
            return;
        }

        SpUtils.putBoolean(this, "sp_key_city_list_edit_guide_has_show", true);
        editButton.post(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isAlive(CityListActivity.this)) {
                    return;
                }

                guideDialog = new GuideDialog(CityListActivity.this,
                        editButton,
                        getResources().getString(R.string.city_list_edit_guide));

                // The tip closes itself after 5000 ms. The continuation runs on the UI thread
                // because it touches the dialog, and it is skipped if the activity is finishing.
                Task.delay(5000L).continueWith(
                        new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (!isFinishing()) {
                                    dismissGuide();
                                }
                                return null;
                            }
                        },
                        Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Does nothing when no tip is showing; nulling the field makes a later call, such as the timer
     * after a manual close, a no-op.
     */
    private void dismissGuide() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * Only the type is set on the event, so receivers have to read the new list from the store
     * themselves.
     */
    private void postCityListChanged() {
        final WeatherEvent event = new WeatherEvent();
        event.type = 2;
        BusProvider.getInstance(this).getBus().post(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing ends edit mode, saving the order and posting any change, and consumes
        // the key; a second back then leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && editing) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first call creates and configures the adapter. Later calls, from onRestart after
     * loadCities, only refresh the rows, and it returns early if loadCities never ran.
     */
    private void setupAdapter() {
        if (cityItems == null) {
            return;
        }

        if (adapter == null) {
            adapter = new CityListAdapter(this, this);
            adapter.setItemList(cityItems);
            adapter.setEditMode(false);
            // With item animations off, refreshes from notifyDataSetChanged redraw the rows
            // without animating them.
            dragListView.getRecyclerView().setItemAnimator(null);
            dragListView.setAdapter(adapter, false);
            // Keeps the current city on top: no row can be dropped above row 0.
            dragListView.setCanNotDragAboveTopItem(true);
            dragListView.setCanDragHorizontally(false);
            dragListView.setDragListListener(new DragListView.DragListListener() {
                @Override
                public void onItemDragStarted(int itemPosition) {

                }

                @Override
                public void onItemDragging(int itemPosition, float itemX, float itemY) {

                }

                @Override
                public void onItemDragEnded(int oldPosition, int newPosition) {
                    // Any drag that ends in another slot marks the order dirty, and the order
                    // itself is read from cityItems when edit mode ends. A drag that returns to
                    // its start changes nothing.
                    if (oldPosition != newPosition) {
                        orderChanged = true;
                    }
                }
            });

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // Both the edit tip and the adapter's rename tip are closed so that no dialog stays
        // attached to a destroyed window.
        dismissGuide();
        if (adapter!=null){
            adapter.dismissGuide();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_bar_action_left_image_view:
                // The edit toggle needs the adapter; a tap before setupAdapter has run is ignored.
                if (adapter != null){
                    toggleEditMode();
                }
                break;

            case R.id.title_bar_action_right_image_view:
                // Cities are added on the search screen; when this activity comes back, onRestart
                // reloads the list.
                dismissGuide();
                Intent intent = new Intent(this, QueryCityActivity.class);
                startActivity(intent);
                break;

        }

    }

    /**
     * Flips edit mode and redraws every row in the other layout. Entering closes the edit tip,
     * swaps the icon and logs. Leaving closes the rename tip, saves the city ids in list order if
     * a drag moved something, and posts one change event if anything changed in this session.
     * Deletes and renames are stored as soon as they are made, so only the order waits for this
     * step.
     */
    private void toggleEditMode() {
        editing = !editing;
        adapter.setEditMode(editing);
        adapter.notifyDataSetChanged();

        if (editing) {
            dismissGuide();
            editButton.setImageResource(R.drawable.city_list_complete_editor);
            LoggerBundle bundle = new LoggerBundle();
            bundle.putNameString("city_list_click");
            bundle.putFlagString("edit");
            bundle.putTypeString("type");
            WeatherLogger.logDefault(bundle);
            LogFacade.logCode(1132);
        } else { //编辑完成
            adapter.dismissGuide();
            editButton.setImageResource(R.drawable.city_list_enter_editor);
            if (orderChanged) { //排过序，那么保存一下排列好的城市名字
                // E.g. after [B, A, C] is dragged to [B, C, A], the ids of B, C and A are saved in
                // that order, with the current city still first.
                List<String> cityIds = new ArrayList<>();
                for (CityListItem cityItem : cityItems) {
                    cityIds.add(cityItem.city.getId());
                }
                WeatherManager.CityStore.saveCityNames(cityIds);
            }

            if (orderChanged || cityDeleted  || remarkChanged){
                postCityListChanged();
                remarkChanged = false;
                cityDeleted = false;
                orderChanged = false;
            }

        }
        // Hides the back action and the add button while editing and restores them afterwards.
        updateTitleBarState();
    }

    @Override
    public void onCityClick(int position) {
        // set select result and finish
        final Intent intent = new Intent();
        intent.putExtra("click_city_position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditRemark(final int position) {
        adapter.dismissGuide();
        new InputDialogBuilder(this)
                .setTitle(getResources().getString(R.string.city_list_add_custom_name))
                .setHint(getResources().getString(R.string.city_list_add_custom_name_dialog_hint))
                .setText(cityItems.get(position).city.getName())
                .setNegativeText(getResources().getString(R.string.confirm_cancel))
                .setPositiveText(getResources().getString(R.string.Done))
                .setOnCancelListener(new OnDialogCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        dialog.dismiss();
                        LogFacade.logCode(1134);
                    }
                })
                .setOnConfirmListener(new OnDialogConfirmListener() {
                    @Override
                    public void onConfirm(final DialogInterface dialog, final String remark) {
                        dialog.dismiss();
                        LoggerBundle bundle = new LoggerBundle();
                        bundle.putNameString("city_list_click");
                        bundle.putTypeString("remark_dialog");
                        bundle.putTextString(remark);
                        bundle.putFlagString("done");
                        WeatherLogger.logDefault(bundle);
                        LogFacade.logCode(1135);
                        if (remark != null && !remark.equals(cityItems.get(position).city.getName())) {
                            cityItems.get(position).city.setName(remark);
                            WeatherPrefs.putString(cityItems.get(position).city.getId(), remark);
                            adapter.notifyDataSetChanged();
                            remarkChanged = true;
                        }
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .build().show();
        // This tap log is written right after the dialog is shown, whichever way the dialog later
        // closes.
        LoggerBundle bundle = new LoggerBundle();
        bundle.putNameString("city_list_click");
        bundle.putTypeString("type");
        bundle.putFlagString("remark");
        bundle.putPositionInt(position);
        WeatherLogger.logDefault(bundle);
        LogFacade.logCode(1133);
    }

    @Override
    public void onDeleteCity(int position) {
        adapter.dismissGuide();
        showDeleteConfirm(position);
        adapter.notifyDataSetChanged();

    }

    /**
     * The position is captured when the dialog opens. On confirm the city is dropped from the
     * widget settings, the city store and the stored remark, then from the list. cityDeleted makes
     * the change event fire when edit mode ends.
     */
    private void showDeleteConfirm(final int position){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title)
                .setMessage(R.string.dialog_message).setPositiveButton(R.string.confirm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each store is cleared by id while the entry is still at this position; removing
                // it from cityItems first would shift a different city into the slot.
                WidgetSettings.removeCityName(CityListActivity.this, cityItems.get(position).city.getId());
                WeatherManager.CityStore.removeCity(cityItems.get(position).city.getId());
                WeatherPrefs.removeString(cityItems.get(position).city.getId());
                cityItems.remove(position);
                adapter.notifyDataSetChanged();
                // With one city fewer, e.g. 8 down to 7, the add button qualifies again, though it
                // stays hidden until edit mode ends.
                updateTitleBarState();
                cityDeleted = true;
            }
        }).setNegativeButton(R.string.confirm_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Add is offered only below eight cities and outside edit mode: 7 cities show it, 8 hide it.
     * INVISIBLE keeps the button's slot in the layout.
     */
    private void updateTitleBarState() {
        if (editing) {
            titleBar.setLeftActionViewVisible(false);
            titleBar.setLeftActionClickable(false);
        } else {
            titleBar.setLeftActionViewVisible(true);
            titleBar.setLeftActionClickable(true);
        }

        if (cityItems.size() < 8 && !editing) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }

    }


}

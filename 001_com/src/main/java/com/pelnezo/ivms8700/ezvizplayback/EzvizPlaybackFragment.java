/*
 * Holds the camera and day to play back, taken from the arguments or set later, and
 * refreshPlayback acts on each change. It stops any player, clears the list and starts SearchTask,
 * which looks up the day's recordings with two SDK searches behind a wait dialog. The results fill
 * records, the one list that both the RecordAdapter lines and item taps index. A tap creates a new
 * EZPlayer on the surface and wires playHandler to it, which keeps RootActivity.sPlaybackActive
 * current. Hiding or destroying the view stops playback, and a null statusText marks the view as
 * gone for the handler, the refresh and the search result.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.FileNameUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.resource.newinterface.fragment.RefreshableFragment;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZRecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Playback of a cloud camera: the day's recordings, cloud ones first, then those on the device, one list
 * section each. Tapping a section plays it on the surface; capture saves the frame shown and its thumbnail.
 */
public class EzvizPlaybackFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshableFragment {
    private static final String TAG = EzvizPlaybackFragment.class.getSimpleName();
    private static final String KEY_CAMERA = "Camera";
    private static final String KEY_TIME = "PlaybackTime";
    /**
     * Either field may be null: a null time means today, and a null camera ends refreshPlayback
     * with the failure text.
     */
    private Camera camera;
    private Date playbackTime;
    /**
     * The current player, if any; stopPlayback releases it before a new one is created.
     */
    private EZPlayer player;
    /**
     * Cloud recordings first, then device ones, in the order SearchTask adds them; list positions
     * map one to one onto this list.
     */
    private final List<EZRecordFile> records = new ArrayList<EZRecordFile>();
    private RecordAdapter adapter;
    private TextView dateText;
    private TextView statusText;
    private SurfaceView surfaceView;
    private WaitDialog waitDialog;
    /**
     * Non-null only while a search runs; cancelSearch and onPostExecute clear it and close the
     * wait dialog.
     */
    private SearchTask searchTask;

    /**
     * Bound to the main looper, so player messages are handled on the UI thread, where the views
     * may be touched.
     */
    private final Handler playHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroyView are ignored.
            if (statusText == null) {
                return;
            }
            // 102 is a play success, 103 a failure with the SDK code in arg1, 133 the end of the section.
            RootActivity.sPlaybackActive = msg.what == 102;
            // By this point the flag is true only for 102, so both an end of section and a failure
            // leave it false; only 103 changes the status text.
            if (msg.what == 103) {
                Logger2.warn(TAG, "playback failed: " + msg.arg1);
                statusText.setText(R.string.ezviz_playback_fail);
            }
        }
    };

    /**
     * Camera and time travel in the arguments bundle, which is kept when the fragment is
     * re-created; onCreate reads them back.
     */
    public static EzvizPlaybackFragment newInstance(Camera camera, Date playbackTime) {
        EzvizPlaybackFragment fragment = new EzvizPlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CAMERA, camera);
        args.putSerializable(KEY_TIME, playbackTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            camera = (Camera) getArguments().getSerializable(KEY_CAMERA);
            playbackTime = (Date) getArguments().getSerializable(KEY_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ezviz_playback_fragment, container, false);
        dateText = (TextView) view.findViewById(R.id.ezviz_playback_date);
        statusText = (TextView) view.findViewById(R.id.ezviz_playback_status);
        surfaceView = (SurfaceView) view.findViewById(R.id.ezviz_playback_surface);
        view.findViewById(R.id.ezviz_playback_capture).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.ezviz_playback_list);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search starts once the views exist, because refreshPlayback returns early
        // while statusText is null.
        refreshPlayback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment stops playing; when shown again it searches anew.
        if (hidden) {
            stopPlayback();
        } else {
            refreshPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        stopPlayback();
        cancelSearch();
        // Nulling statusText marks the view as gone; the handler, refreshPlayback and the search
        // result all check it.
        statusText = null;
        super.onDestroyView();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The setters only store the value; call refresh or refreshPlayback to act on it.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setPlaybackTime(Date playbackTime) {
        this.playbackTime = playbackTime;
    }

    @Override
    public void refresh() {
        refreshPlayback();
    }

    /** Stops what plays and searches the day of the playback time again. */
    public void refreshPlayback() {
        if (statusText == null) {
            return;
        }
        stopPlayback();
        records.clear();
        // The list is emptied on screen before searching, so old sections vanish at once.
        adapter.update();
        statusText.setText(camera == null ? "" : camera.getName());
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(playbackTime == null ? new Date() : playbackTime));
        if (camera == null || EZOpenSDK.getInstance() == null) {
            statusText.setText(R.string.ezviz_playback_fail);
            return;
        }
        // Any earlier search is cancelled and its dialog closed before a new dialog opens.
        cancelSearch();
        waitDialog = new WaitDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        waitDialog.show();
        searchTask = new SearchTask();
        searchTask.execute();
    }

    private void cancelSearch() {
        if (searchTask != null) {
            // cancel(true) interrupts the running search, and AsyncTask then skips its
            // onPostExecute, which is why the dialog is dismissed here instead.
            searchTask.cancel(true);
            searchTask = null;
            waitDialog.dismiss();
        }
    }

    private void stopPlayback() {
        if (player != null) {
            player.stopPlayback();
            player = null;
        }
        // Cleared whether or not a player existed.
        RootActivity.sPlaybackActive = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopPlayback();
        // The position indexes records directly, since the adapter has one line per record in the
        // same order.
        EZRecordFile record = records.get(position);
        // A new player for each tap, bound to the camera's cloud ID; a null player shows the
        // failure text and nothing plays.
        player = EZOpenSDK.getInstance().createPlayer(getActivity(), camera.getEzvizCameraId());
        if (player == null) {
            statusText.setText(R.string.ezviz_playback_fail);
            return;
        }
        statusText.setText(getString(R.string.ezviz_playback_playing, adapter.getItem(position)));
        player.setHandler(playHandler);
        player.setSurfaceHold(surfaceView.getHolder());
        player.startPlayback(record);
    }

    @Override
    public void onClick(View v) {
        // Capture needs a player; no player or no captured frame gives the failure toast.
        Bitmap bitmap = player == null ? null : player.capturePicture();
        if (bitmap == null) {
            ToastUtil.showShort(getActivity(), R.string.ezviz_playback_capture_fail);
            return;
        }
        // Picture and thumbnail paths are both derived from the same base name, which comes from
        // the camera name.
        String name = FileNameUtil.getBaseName(camera.getName());
        CaptureHelper.getInstance().saveBitmap(bitmap, FileNameUtil.getPicturePath(name, true), FileNameUtil.getThumbPath(name, true));
        ToastUtil.showShort(getActivity(), R.string.ezviz_playback_capture_ok);
    }

    private class SearchTask extends AsyncTask<Void, Void, List<EZRecordFile>> {
        @Override
        protected List<EZRecordFile> doInBackground(Void... params) {
            Calendar start = Calendar.getInstance();
            start.setTime(playbackTime == null ? new Date() : playbackTime);
            // The window runs from local midnight of the playback day to midnight of the next day;
            // a time of 15:30 gives 00:00 that day to 00:00 the day after.
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 1);
            List<EZRecordFile> found = new ArrayList<EZRecordFile>();
            try {
                // Cloud search first (true), then device (false); RecordAdapter sizes its sections
                // by counting cloud records, which matches the list only in this order.
                found.addAll(EZOpenSDK.getInstance().searchRecordFile(camera.getEzvizCameraId(), start, end, true));
                found.addAll(EZOpenSDK.getInstance().searchRecordFile(camera.getEzvizCameraId(), start, end, false));
            } catch (BaseException e) {
                Logger2.warn(TAG, "searchRecordFile: " + e.getErrorCode());
                return null;
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<EZRecordFile> found) {
            // Cleared first, so a later cancelSearch does not dismiss the dialog a second time.
            searchTask = null;
            waitDialog.dismiss();
            if (statusText == null) {
                return;
            }
            if (found == null) {
                statusText.setText(R.string.ezviz_playback_fail);
            } else if (found.isEmpty()) {
                statusText.setText(R.string.ezviz_playback_none);
            } else {
                records.addAll(found);
            }
            // Rebuilt even on failure, so the sections match the now empty list.
            adapter.update();
        }
    }

    /** One line a section ("08:00:00 00:20:00"), with a list section for the cloud and one for the device. */
    private class RecordAdapter extends ArrayAdapter<String> implements SectionIndexer {
        private PlaybackSectionIndexer indexer;

        RecordAdapter() {
            super(getActivity(), android.R.layout.simple_list_item_1);
            update();
        }

        /**
         * Rebuilds every line and the section index from records; it must run after each change to
         * records.
         */
        void update() {
            clear();
            int cloud = 0;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            for (EZRecordFile r : records) {
                cloud += r.isCloud() ? 1 : 0;
                // Duration in whole seconds: a section from 08:00:00 to 08:20:00 gives 1200, which
                // formatDuration turns into the second column.
                int seconds = (int) ((r.getEndTime().getTimeInMillis() - r.getStartTime().getTimeInMillis()) / 1000);
                add(format.format(r.getStartTime().getTime()) + "  " + PlaybackTimeUtil.formatDuration(seconds));
            }
            // Two sections sized by the cloud count and the rest: 3 cloud and 5 device records
            // give sections of 3 and 5 lines.
            indexer = new PlaybackSectionIndexer(new String[]{getString(R.string.ezviz_playback_cloud),
                    getString(R.string.ezviz_playback_device)}, new int[]{cloud, records.size() - cloud});
            notifyDataSetChanged();
        }

        @Override
        public Object[] getSections() {
            // Section lookups go to the indexer built by the latest update, which exists from the
            // constructor on.
            return indexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return indexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return indexer.getSectionForPosition(position);
        }
    }
}
